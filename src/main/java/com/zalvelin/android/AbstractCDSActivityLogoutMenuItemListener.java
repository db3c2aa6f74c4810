/*
 * Logout menu listener shared by the CDS activities. With an active job it defers to a
 * confirmation dialog; otherwise it starts LogoutTask at once. Any error in either path is logged,
 * never thrown out of the click.
 */
package com.zalvelin.android;

import android.util.Log;
import android.view.MenuItem;

import com.zalvelin.android.task.LogoutTask;

class AbstractCDSActivityLogoutMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityLogoutMenuItemListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		try {
			// An active job needs the driver to confirm logout in a dialog. Otherwise logout runs
			// at once from the current activity.
			if (activity.getCdsApp().hasActiveJob()) {
				activity.showLogoutDialog();
			} else {
				new LogoutTask(activity.getCdsApp().getCurrentActivity()).execute();
			}

		} catch (Exception e) {
			// Only non-null messages go to Log.e.
			if (e.getMessage() != null) {
				Log.e("AbstractCDSActivity",e.getMessage());
			}
			// Exceptions are also reported through the application's logException, labelled with
			// the onCreateOptionsMenu method name.
			activity.getCdsApp().logException("AbstractCDSActivity", "onCreateOptionsMenu",e);
		} catch (Throwable e) {
			if (e.getMessage() != null) {
				Log.e("AbstractCDSActivity",e.getMessage());
			}
		}
		// The click counts as handled whether logout started, a dialog opened or an error was
		// caught.
		return true;
	}
}
