package com.zalvelin.android;

import android.view.MenuItem;

class AbstractCDSActivityHomeMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityHomeMenuItemListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// In the shared menu, home opens the history tab and consumes the click.
		activity.getCdsApp().goToActivity(ActivityNames.historyTabActivityName);
		return true;
	}
}
