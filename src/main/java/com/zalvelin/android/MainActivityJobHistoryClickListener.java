/*
 * Click listener that shows a loading progress indicator, refreshes the job list, and then opens
 * the history tab from the main activity. Exceptions are logged to both the Android log and the
 * app's exception log, and the activity's wake lock is released in finally.
 */
package com.zalvelin.android;

import android.util.Log;
import android.view.View;

import com.zalvelin.model.BusyState;

class MainActivityJobHistoryClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainActivityJobHistoryClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			// The progress indicator is shown first, before the jobs are refreshed and the history
			// tab is opened.
			activity.getCdsApp().showProgress(activity, BusyState.LOADING);
			activity.getCdsApp().refreshJobs();
			activity.getCdsApp().goToActivity(ActivityNames.historyTabActivityName);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("MainActivity", "jobHistory.setOnClickListener" + e.getMessage());
			}
			activity.getCdsApp().logException("MainActivity", "jobHistory.setOnClickListener", e);
		} catch (Throwable e) {
			if (e.getMessage() != null) {
				Log.e("MainActivity", "jobHistory.setOnClickListener" + e.getMessage());
			}
		} finally {
			activity.getCdsApp().releaseWakeLock(activity.wakeLock);
		}
	}
}
