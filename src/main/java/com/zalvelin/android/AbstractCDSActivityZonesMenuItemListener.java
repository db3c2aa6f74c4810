/*
 * Menu item listener that asks the application object to switch to the zones activity and returns
 * true so the click counts as consumed.
 */
package com.zalvelin.android;

import android.view.MenuItem;

class AbstractCDSActivityZonesMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityZonesMenuItemListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.getCdsApp().goToActivity(ActivityNames.zonesActivityName);
		return true;
	}
}
