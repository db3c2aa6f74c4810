/*
 * Button listener of the history tabs that leaves navigation to the activity's own
 * goToMainActivity. Its click handler is synchronized on this listener instance.
 */
package com.zalvelin.android;

import android.view.View;

class HistoryTabBackClickListener implements View.OnClickListener {
	final HistoryTabActivity historyTabActivity;
	
	HistoryTabBackClickListener(HistoryTabActivity historyTabActivity) {
		this.historyTabActivity = historyTabActivity;
	}
	
	@Override
	public synchronized void onClick(View v) {
		// The history tab's button leaves for the main activity.
		historyTabActivity.goToMainActivity();
	}
}
