/*
 * Dialog button listener whose handler is empty, so a click on this button runs no app code.
 */
package com.zalvelin.android;

import android.content.DialogInterface;

class MainActivityDismissDialogClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainActivityDismissDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
