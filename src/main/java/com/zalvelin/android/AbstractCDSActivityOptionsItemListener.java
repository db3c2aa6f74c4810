package com.zalvelin.android;

import android.view.MenuItem;

class AbstractCDSActivityOptionsItemListener implements MenuItem.OnMenuItemClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityOptionsItemListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// This options item opens the flight schedule screen and consumes the click.
		activity.getCdsApp().goToActivity(ActivityNames.flightScheduleActivityName);
		return true;
	}
}
