/*
 * Menu listener that sends the user to the flight schedule screen by its action name, going
 * through the application rather than the activity.
 */
package com.zalvelin.android;

import android.view.MenuItem;

class AbstractCDSActivityFlightScheduleMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityFlightScheduleMenuItemListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Opens the flight schedule screen and consumes the click.
		activity.getCdsApp().goToActivity(ActivityNames.flightScheduleActivityName);
		return true;
	}
}
