/*
 * Logout menu listener of the history tabs. It follows the shared activity version but goes
 * through getCdsApplication, and it logs errors under the HistoryTabActivity tag rather than
 * throwing them.
 */
package com.zalvelin.android;

import android.util.Log;
import android.view.MenuItem;

import com.zalvelin.android.task.LogoutTask;

/**
 * This item logs the driver out. With an active job it asks for confirmation first; otherwise
 * logout starts at once.
 */
class HistoryTabLogoutMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final HistoryTabActivity activity;

	HistoryTabLogoutMenuItemListener(HistoryTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		try {
			if (activity.getCdsApplication().hasActiveJob()) {
				// The dialog appears only if the current activity is an AbstractCDSActivity;
				// otherwise the click does nothing.
				if (activity.getCdsApplication().getCurrentActivity() instanceof AbstractCDSActivity) {
					((AbstractCDSActivity) activity.getCdsApplication().getCurrentActivity()).showLogoutDialog();
				}
			} else {
				// With no active job, the task is given the application's current activity, not
				// this history tab.
				new LogoutTask(activity.getCdsApplication().getCurrentActivity()).execute();
			}

		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("HistoryTabActivity",e.getMessage());
			}
			// logException is given onCreateOptionsMenu as the method name, whichever branch
			// failed.
			activity.getCdsApplication().logException("HistoryTabActivity", "onCreateOptionsMenu",e);
		} catch (Throwable e) {
			if (e.getMessage() != null) {
				Log.e("HistoryTabActivity",e.getMessage());
			}
		}
		// True in every branch, including the one where no dialog appears.
		return true;
	}
}
