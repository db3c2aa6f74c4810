/*
 * Click listener that opens the current job screen from the main activity, passing the current job
 * as an intent extra keyed by the Job class's full name, and logs any exception to both logs.
 */
package com.zalvelin.android;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.zalvelin.model.Job;

class MainActivityCurrentJobClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainActivityCurrentJobClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// This boolean gates the whole handler: when it is false, nothing is opened and the wake
		// lock is not released here, since the finally block is inside this branch.
		if (activity.updateCurrentJobButton()) {
			try {
				Intent intent = new Intent(ActivityNames.currentJobActivityName);
				intent.putExtra(Job.class.getName(), activity.getCdsApp().getCurrentJob());
				activity.getCdsApp().goToActivity(intent);
			} catch (Exception e) {
				if (e.getMessage() != null) {
					Log.e("MainActivity", "currentJob.setOnClickListener" + e.getMessage());
				}
				activity.getCdsApp().logException("MainActivity", "currentJob.setOnClickListener", e);
			} finally {
				activity.getCdsApp().releaseWakeLock(activity.wakeLock);
			}
		}
	}
}
