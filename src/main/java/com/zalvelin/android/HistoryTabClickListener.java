package com.zalvelin.android;

import android.view.View;

class HistoryTabClickListener implements View.OnClickListener {
	final HistoryTabActivity historyTabActivity;
	
	HistoryTabClickListener(HistoryTabActivity historyTabActivity) {
		this.historyTabActivity = historyTabActivity;
	}
	
	@Override
	public synchronized void onClick(View v) {
		// The history tab's button leaves for the main activity.
		historyTabActivity.goToMainActivity();
	}
}
