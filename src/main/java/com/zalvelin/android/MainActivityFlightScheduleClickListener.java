/*
 * Click listener that moves the main activity to the flight schedule screen through the
 * application object, logs any exception to the Android log and the app's exception log, and
 * releases the activity's wake lock in finally.
 */
package com.zalvelin.android;

import android.util.Log;
import android.view.View;

class MainActivityFlightScheduleClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainActivityFlightScheduleClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			activity.getCdsApp().goToActivity(ActivityNames.flightScheduleActivityName);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("MainActivity", "flightSchedule.setOnClickListener" + e.getMessage());
			}
			activity.getCdsApp().logException("MainActivity", "flightSchedule.setOnClickListener", e);
		} finally {
			activity.getCdsApp().releaseWakeLock(activity.wakeLock);
		}
	}
}
