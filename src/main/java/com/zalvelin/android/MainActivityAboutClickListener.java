/*
 * Click listener that shows the main activity's about dialog and logs any exception both to the
 * Android log and to the app's exception log; the finally block releases the activity's wake lock
 * whether or not the dialog opened.
 */
package com.zalvelin.android;

import android.util.Log;
import android.view.View;

class MainActivityAboutClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainActivityAboutClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			activity.showAboutDialog();
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("MainActivity", "about.setOnClickListener" + e.getMessage());
			}
			activity.getCdsApp().logException("MainActivity", "about.setOnClickListener", e);
		} finally {
			activity.getCdsApp().releaseWakeLock(activity.wakeLock);
		}
	}
}
