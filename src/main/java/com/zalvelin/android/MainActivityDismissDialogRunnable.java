/*
 * Runnable that dismisses its dialog when run; the isShowing check means it does nothing if the
 * dialog is already closed.
 */
package com.zalvelin.android;

import android.app.AlertDialog;

class MainActivityDismissDialogRunnable implements Runnable {
	final MainActivity activity;
	final AlertDialog dialog;

	MainActivityDismissDialogRunnable(MainActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
