package com.zalvelin.android;

import com.zalvelin.android.task.GetJobGeoCoordinatesTask;

class CurrentJobTaskRunnable implements Runnable {
	
	final CurrentJobActivity jobActivity;
	
	CurrentJobTaskRunnable(CurrentJobActivity jobActivity) {
		this.jobActivity = jobActivity;
	}
	
	@Override
	public void run() {
		// Creates a new task on every run, because an AsyncTask instance can execute only once.
		new GetJobGeoCoordinatesTask().execute(new String[0]);
	}
}
