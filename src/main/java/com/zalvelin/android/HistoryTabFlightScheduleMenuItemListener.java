/*
 * History tab menu item listener that builds an intent for the flight schedule activity's action
 * name and launches it with CDSAndroidClient.startActivityWithData, returning true so the click
 * counts as consumed.
 */
package com.zalvelin.android;

import android.content.Intent;
import android.view.MenuItem;

import com.zalvelin.android.client.CDSAndroidClient;

class HistoryTabFlightScheduleMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final HistoryTabActivity activity;

	HistoryTabFlightScheduleMenuItemListener(HistoryTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = new Intent(ActivityNames.flightScheduleActivityName);
		CDSAndroidClient.startActivityWithData(activity,intent);
		return true;
	}
}
