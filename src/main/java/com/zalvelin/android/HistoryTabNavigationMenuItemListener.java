/*
 * Menu item listener that has the history tab's application object start navigation from that
 * activity and returns true.
 */
package com.zalvelin.android;

import android.view.MenuItem;

class HistoryTabNavigationMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final HistoryTabActivity activity;

	HistoryTabNavigationMenuItemListener(HistoryTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.getCdsApplication().startNavigation(activity);
		return true;
	}
}
