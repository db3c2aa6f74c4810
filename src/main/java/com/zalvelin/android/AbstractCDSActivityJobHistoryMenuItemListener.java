/*
 * Menu listener of the shared activity menu that moves to the job history tabs, which it finds by
 * their action name in ActivityNames.
 */
package com.zalvelin.android;

import android.view.MenuItem;

class AbstractCDSActivityJobHistoryMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityJobHistoryMenuItemListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Opens the history tab and consumes the click.
		activity.getCdsApp().goToActivity(ActivityNames.historyTabActivityName);
		return true;
	}
}
