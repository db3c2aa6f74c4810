/*
 * Dialog button listener whose handler is empty, so a click on this button runs no app code.
 */
package com.zalvelin.android;

import android.content.DialogInterface;

class AbstractCDSActivityNeutralDialogListener implements DialogInterface.OnClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityNeutralDialogListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
