/*
 * Entry screen that shows the demo layout and moves on to DeezFragmentActivity when its next link
 * is tapped, or forwards to SplashScreen when relaunched from history.
 */
package com.galralia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galralia.android.util.Settings;

public class DemoActivity extends Activity implements View.OnClickListener {

	private TextView next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Rediriger vers la view suivante si l'application est dans le cache
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			// finish() does not end this method, so the layout below is still set up after the
			// redirect.
			Intent i = new Intent(this, SplashScreen.class);
			startActivity(i);
			finish();
		}

		// Initialisation des préférences
		new Settings(this);

		setContentView(R.layout.demo);

		next = (TextView) findViewById(R.id.demo_next);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.demo_next:
			Intent intent = new Intent(this, DeezFragmentActivity.class);
			startActivity(intent);
			// Finishing removes the demo screen, so back from the next screen does not return to
			// it.
			finish();
			break;
		default:
			break;
		}
	}
}
