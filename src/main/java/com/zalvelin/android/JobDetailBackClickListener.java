/*
 * View listener for the job detail screen that calls the application's goToActivity with the
 * history tab's action name.
 */
package com.zalvelin.android;

import android.view.View;

class JobDetailBackClickListener implements View.OnClickListener {
	final JobDetailActivity activity;

	JobDetailBackClickListener(JobDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The back button leads back to the history tab.
		activity.getCdsApp().goToActivity(ActivityNames.historyTabActivityName);
	}
}
