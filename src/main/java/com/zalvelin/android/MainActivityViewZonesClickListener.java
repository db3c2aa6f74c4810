/*
 * Click listener that moves the main activity to the zones screen through the application object,
 * logs any exception in both logs, and releases the activity's wake lock in finally on every path.
 */
package com.zalvelin.android;

import android.util.Log;
import android.view.View;

class MainActivityViewZonesClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainActivityViewZonesClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			activity.getCdsApp().goToActivity(ActivityNames.zonesActivityName);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("MainActivity", "viewZones.setOnClickListener" + e.getMessage());
			}
			activity.getCdsApp().logException("MainActivity", "viewZones.setOnClickListener", e);
		} finally {
			activity.getCdsApp().releaseWakeLock(activity.wakeLock);
		}
	}
}
