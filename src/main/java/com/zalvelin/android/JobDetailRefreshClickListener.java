package com.zalvelin.android;

import android.view.View;

class JobDetailRefreshClickListener implements View.OnClickListener {
	final JobDetailActivity activity;

	JobDetailRefreshClickListener(JobDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The refresh button navigates to the map screen.
		activity.getCdsApp().goToMap();
	}
}
