/*
 * History tab menu item listener that builds an intent named by the alert activity's action and
 * starts it through CDSAndroidClient.startActivityWithData, then returns true so the click counts
 * as handled.
 */
package com.zalvelin.android;

import android.content.Intent;
import android.view.MenuItem;

import com.zalvelin.android.client.CDSAndroidClient;

class HistoryTabAlertMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final HistoryTabActivity activity;

	HistoryTabAlertMenuItemListener(HistoryTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = new Intent(ActivityNames.alertActivityName);
		CDSAndroidClient.startActivityWithData(activity,intent);
		return true;
	}
}
