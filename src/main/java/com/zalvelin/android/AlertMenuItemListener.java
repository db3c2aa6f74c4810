/*
 * Menu item listener that asks the application to open the alert screen by its class name, and
 * reports the click as handled.
 */
package com.zalvelin.android;

import android.view.MenuItem;

class AlertMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final AbstractCDSActivity activity;
	
	AlertMenuItemListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.getCdsApp().goToActivity(ActivityNames.alertActivityName);
		return true;
	}
}
