/*
 * History tab menu item listener that opens the current job screen, passing the application's
 * current job along in the intent.
 */
package com.zalvelin.android;

import android.content.Intent;
import android.view.MenuItem;

import com.zalvelin.android.client.CDSAndroidClient;
import com.zalvelin.model.Job;

class HistoryTabJobMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final HistoryTabActivity activity;

	HistoryTabJobMenuItemListener(HistoryTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = new Intent(ActivityNames.currentJobActivityName);
		// The job is stored under the Job class's fully qualified name, so the receiving activity
		// must read it back with that same key.
		intent.putExtra(Job.class.getName(), CDSApplication.getCurrentJob());
		CDSAndroidClient.startActivityWithData(activity,intent);
		return true;
	}
}
