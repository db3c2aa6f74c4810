/*
 * History tab menu item listener that builds an intent for the zones activity's action name and
 * starts it through CDSAndroidClient.startActivityWithData, returning true so the click counts as
 * consumed.
 */
package com.zalvelin.android;

import android.content.Intent;
import android.view.MenuItem;

import com.zalvelin.android.client.CDSAndroidClient;

class HistoryTabZonesMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final HistoryTabActivity activity;

	HistoryTabZonesMenuItemListener(HistoryTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = new Intent(ActivityNames.zonesActivityName);
		CDSAndroidClient.startActivityWithData(activity,intent);
		return true;
	}
}
