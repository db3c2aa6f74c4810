package com.zalvelin.android;

import android.content.DialogInterface;

import com.zalvelin.android.task.LogoutTask;

class MainActivityRetryDialogClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainActivityRetryDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The retry choice starts a logout task from the main activity, which the driver leaves.
		activity.getCdsApp().releaseWakeLock(activity.wakeLock);
		new LogoutTask(activity).execute();
	}
}
