/*
 * Runnable that closes the given dialog when it runs, checking isShowing first so that running
 * after the dialog is already gone does nothing.
 */
package com.zalvelin.android;

import android.app.AlertDialog;

class DismissDialogRunnable implements Runnable {

	final AlertDialog dialog;
	final CurrentJobActivity activity;
	
	DismissDialogRunnable(CurrentJobActivity activity,AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void run() {
		if(dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
