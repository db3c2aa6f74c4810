/*
 * Menu item listener that calls the current-job screen's cdsDriverStatus2 with a null argument,
 * and returns true so the menu treats the click as handled.
 */
package com.zalvelin.android;

import android.view.MenuItem;

class DriverStatusTwoMenuItemListener implements MenuItem.OnMenuItemClickListener {

	final CurrentJobActivity activity;
	
	DriverStatusTwoMenuItemListener(CurrentJobActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.cdsDriverStatus2(null);
		return true;
	}
}
