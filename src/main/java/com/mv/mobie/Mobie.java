/*
 * Launcher screen: shows the main layout, whose root MobieTest finds to be a BalaoLayout, and an
 * options menu whose opcoes item starts the Opcoes activity.
 */
package com.mv.mobie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class Mobie extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.opcoes) {
			startActivity(new Intent(Mobie.this, Opcoes.class));
			return true;
		}
		// Any other item falls through to the Activity default handling.
		return super.onOptionsItemSelected(item);
	}
}
