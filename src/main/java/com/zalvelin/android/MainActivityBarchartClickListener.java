/*
 * Click listener that opens the bar chart screen from the main activity, logs any exception to the
 * Android log and the app's exception log, and releases the activity's wake lock in finally on
 * every path.
 */
package com.zalvelin.android;

import android.util.Log;
import android.view.View;

class MainActivityBarchartClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainActivityBarchartClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			activity.getCdsApp().goToActivity(ActivityNames.barChartActivityName);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("MainActivity", "barchart.setOnClickListener" + e.getMessage());
			}
			activity.getCdsApp().logException("MainActivity", "barchart.setOnClickListener", e);
		} finally {
			activity.getCdsApp().releaseWakeLock(activity.wakeLock);
		}
	}
}
