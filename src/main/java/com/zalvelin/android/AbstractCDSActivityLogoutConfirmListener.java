/*
 * Positive-button listener of the logout confirmation dialog that starts a LogoutTask when the
 * driver confirms.
 */
package com.zalvelin.android;

import android.content.DialogInterface;

import com.zalvelin.android.task.LogoutTask;

class AbstractCDSActivityLogoutConfirmListener implements DialogInterface.OnClickListener {
	final AbstractCDSActivity activity;
	
	/**
	 * The activity is kept only to reach the application. The task is given the application's
	 * current activity, which may not be this one.
	 */
	AbstractCDSActivityLogoutConfirmListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Logs out by running LogoutTask against whichever activity the application reports as
		// current.
		new LogoutTask(activity.getCdsApp().getCurrentActivity()).execute();
	}
}
