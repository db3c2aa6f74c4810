/*
 * Menu listener of the history tabs that opens the bar chart screen, through the application
 * returned by getCdsApplication, and consumes the click.
 */
package com.zalvelin.android;

import android.view.MenuItem;

class HistoryTabBarChartMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final HistoryTabActivity activity;

	HistoryTabBarChartMenuItemListener(HistoryTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Opens the bar chart screen from the history tab.
		activity.getCdsApplication().goToActivity(ActivityNames.barChartActivityName);
		return true;
	}
}
