/*
 * Draws a speech-balloon background behind the layout's children: a translucent white rounded
 * rectangle over the top three quarters of the measured area, and a triangular tip in the bottom
 * quarter. The children are drawn afterwards, on top of it.
 */
package com.mv.mobie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BalaoLayout extends LinearLayout {

	public String descricao = "Descricao";

	public BalaoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		/*
		 * criar painel com balao
		 */

		// criar painel
		Paint panel = new Paint();
		panel.setARGB(0, 0, 0, 0);
		RectF text_background = new RectF();
		text_background.set(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
		canvas.drawRoundRect(text_background, 5, 5, panel);

		// Desenhar Balão com ponta
		RectF balao_rect = new RectF();
		// The balloon body ends at three quarters of the height, using integer division; for
		// example, a height of 100 gives 100 / 4 * 3 = 75, so the tip fills rows 75 to 100.
		balao_rect.set(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight() / 4 * 3);
		panel.setARGB(230, 255, 255, 255);
		canvas.drawRoundRect(balao_rect, 10, 10, panel);

		// desenhar ponta

		Path balao_path = new Path();
		// For a width of 80, the tip's base runs from x = 50 to x = 60 at the body's bottom edge,
		// and its point sits at x = 40 on the bottom edge.
		balao_path.moveTo(this.getMeasuredWidth() / 8 * 5, this.getMeasuredHeight() / 4 * 3);
		balao_path.lineTo(this.getMeasuredWidth() / 2, this.getMeasuredHeight());
		balao_path.lineTo(this.getMeasuredWidth() / 4 * 3, this.getMeasuredHeight() / 4 * 3);
		canvas.drawPath(balao_path, panel);

		// super dispatchDraw (desenha childs)
		super.dispatchDraw(canvas);

	}

}
