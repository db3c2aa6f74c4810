package com.zalvelin.android;

import android.view.MenuItem;

class AbstractCDSActivityOptionsMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityOptionsMenuItemListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The options item shows the about dialog.
		activity.showAboutDialog();
		return true;
	}
}
