package com.zalvelin.android;

import android.view.MenuItem;

class HistoryTabHomeMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final HistoryTabActivity activity;

	HistoryTabHomeMenuItemListener(HistoryTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// From the history tab, the home item opens the bar chart screen.
		activity.getCdsApplication().goToActivity(ActivityNames.barChartActivityName);
		return true;
	}
}
