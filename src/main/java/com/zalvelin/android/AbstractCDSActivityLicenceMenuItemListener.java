/*
 * Menu listener that asks its activity to show the licence dialog and always reports the click as
 * handled.
 */
package com.zalvelin.android;

import android.view.MenuItem;

class AbstractCDSActivityLicenceMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityLicenceMenuItemListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Shows the licence dialog.
		activity.showLicenceDialog();
		return true;
	}
}
