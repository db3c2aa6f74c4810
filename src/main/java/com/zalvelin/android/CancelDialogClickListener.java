/*
 * Dialog button listener that cancels the dialog whose button was pressed.
 */
package com.zalvelin.android;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {

	@Override 
	public void onClick(DialogInterface dialog, int which) { 
	  dialog.cancel();
	}
}
