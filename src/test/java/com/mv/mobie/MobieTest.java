/*
 * Robolectric test that the main screen draws its balloon layout and that the options menu opens
 * Opcoes. Native graphics mode makes balao.draw paint real pixels into the bitmap, which is then
 * sampled at the body, at a corner beside the tip and at the tip.
 */
package com.mv.mobie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobieTest {

	@Test
	public void abreNoBalaoEOMenuAbreAsOpcoes() {
		Mobie mobie = Robolectric.buildActivity(Mobie.class).setup().get();

		BalaoLayout balao = (BalaoLayout) ((ViewGroup) mobie.findViewById(android.R.id.content)).getChildAt(0);
		int w = balao.getWidth(), h = balao.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		balao.draw(new Canvas(bitmap));
		assertEquals(Color.argb(230, 255, 255, 255), bitmap.getPixel(w / 2, 2)); // corpo
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, h - 1)); // canto ao lado da ponta
		// At 21/32 of the width and just below three quarters of the height lies the tip, drawn
		// with the same 230 alpha as the body.
		assertEquals(230, Color.alpha(bitmap.getPixel(w * 21 / 32, h / 4 * 3 + 1))); // ponta

		RoboMenu menu = new RoboMenu(mobie);
		mobie.onCreateOptionsMenu(menu);
		assertEquals("Opções", menu.findItem(R.id.opcoes).getTitle());
		mobie.onOptionsItemSelected(menu.findItem(R.id.opcoes));
		assertEquals(Opcoes.class.getName(), shadowOf(mobie).getNextStartedActivity().getComponent().getClassName());
	}
}
