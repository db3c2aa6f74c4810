/*
 * Click listener that moves the main activity to the alert screen through the application object,
 * logs any exception to the Android log and the app's exception log, and always releases the
 * activity's wake lock in finally.
 */
package com.zalvelin.android;

import android.util.Log;
import android.view.View;

class MainActivityAlertClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainActivityAlertClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			activity.getCdsApp().goToActivity(ActivityNames.alertActivityName);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("MainActivity", "alert.setOnClickListener" + e.getMessage());
			}
			activity.getCdsApp().logException("MainActivity", "alert.setOnClickListener", e);
		} finally {
			activity.getCdsApp().releaseWakeLock(activity.wakeLock);
		}
	}
}
