/*
 * Runnable for the main screen that starts a fresh GetJobGeoCoordinatesTask whenever it runs,
 * passing it nothing from the activity.
 */
package com.zalvelin.android;

import com.zalvelin.android.task.GetJobGeoCoordinatesTask;

class MainActivityGeocodeRunnable implements Runnable {
	final MainActivity activity;

	MainActivityGeocodeRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Each run creates a new task, because an AsyncTask instance can execute only once.
		new GetJobGeoCoordinatesTask().execute();
	}
}
