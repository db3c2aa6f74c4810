/*
 * Home button listener of the job detail screen; navigation is left to the application's goToMap.
 */
package com.zalvelin.android;

import android.view.View;

class JobDetailHomeClickListener implements View.OnClickListener {
	final JobDetailActivity activity;

	JobDetailHomeClickListener(JobDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The home button navigates to the map screen.
		activity.getCdsApp().goToMap();
	}
}
