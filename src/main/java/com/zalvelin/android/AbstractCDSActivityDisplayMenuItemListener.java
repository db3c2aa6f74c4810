package com.zalvelin.android;

import android.view.MenuItem;

class AbstractCDSActivityDisplayMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityDisplayMenuItemListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The display item shows the licence dialog.
		activity.showLicenceDialog();
		return true;
	}
}
