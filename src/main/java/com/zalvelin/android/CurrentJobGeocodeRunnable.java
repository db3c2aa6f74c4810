/*
 * Runnable that starts a GetJobGeoCoordinatesTask each time it runs. The task gets no arguments
 * from this runnable or its activity.
 */
package com.zalvelin.android;

import com.zalvelin.android.task.GetJobGeoCoordinatesTask;

class CurrentJobGeocodeRunnable implements Runnable {
	
	final CurrentJobActivity jobActivity;
	
	CurrentJobGeocodeRunnable(CurrentJobActivity jobActivity) {
		this.jobActivity = jobActivity;
	}
	
	@Override
	public void run() {
		// Creates a new task on every run, because an AsyncTask instance can execute only once.
		new GetJobGeoCoordinatesTask().execute();
	}
}
