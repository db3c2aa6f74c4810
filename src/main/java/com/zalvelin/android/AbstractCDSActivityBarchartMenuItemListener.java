/*
 * Menu item listener that moves the app to the bar chart activity through the application object
 * and returns true so the click counts as handled.
 */
package com.zalvelin.android;

import android.view.MenuItem;

class AbstractCDSActivityBarchartMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityBarchartMenuItemListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.getCdsApp().goToActivity(ActivityNames.barChartActivityName);
		return true;
	}
}
