package com.zalvelin.android;

import android.view.View;

class JobDetailSelectClickListener implements View.OnClickListener {
	final JobDetailActivity activity;

	JobDetailSelectClickListener(JobDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The select button leads back to the history tab.
		activity.getCdsApp().goToActivity(ActivityNames.historyTabActivityName);
	}
}
