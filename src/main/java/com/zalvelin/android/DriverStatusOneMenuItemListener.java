/*
 * Menu item listener that calls the current-job screen's cdsDriverStatus1 with a null argument,
 * and returns true so the menu treats the click as handled.
 */
package com.zalvelin.android;

import android.view.MenuItem;

class DriverStatusOneMenuItemListener  implements MenuItem.OnMenuItemClickListener {
	final CurrentJobActivity activity;
	
	DriverStatusOneMenuItemListener(CurrentJobActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.cdsDriverStatus1(null);
		return true;
	}
}
