/*
 * Dialog button listener on the main screen that ends the session. It releases the screen's wake
 * lock and only then starts LogoutTask with the main activity.
 */
package com.zalvelin.android;

import android.content.DialogInterface;

import com.zalvelin.android.task.LogoutTask;

class MainActivityLogoutClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainActivityLogoutClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// "Yes" starts a logout task from the main activity, which the driver leaves.
		activity.getCdsApp().releaseWakeLock(activity.wakeLock);
		// The task is given this activity itself, unlike the shared listeners that use the
		// application's current activity.
		new LogoutTask(activity).execute();
	}
}
