/*
 * Dialog button listener bound to the current-job screen; its click handler leaves both the dialog
 * and the activity untouched.
 */
package com.zalvelin.android;

import android.content.DialogInterface;

class CurrentJobDialogClickListener implements DialogInterface.OnClickListener {
	final CurrentJobActivity jobActivity;
	
	CurrentJobDialogClickListener(CurrentJobActivity jobActivity) {
		this.jobActivity = jobActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
