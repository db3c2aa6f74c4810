/*
 * Dialog button listener that closes the dialog and, when built with finishOnClick set, also
 * finishes the owning activity.
 */
package com.zalvelin.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

class AbstractCDSActivityConfirmDialogListener implements DialogInterface.OnClickListener {
	final AbstractCDSActivity activity;
	final AlertDialog.Builder builder;
	/**
	 * When true, a click ends the whole activity, not only the dialog.
	 */
	final boolean finishOnClick;

	AbstractCDSActivityConfirmDialogListener(AbstractCDSActivity activity, AlertDialog.Builder builder, boolean finishOnClick) {
		this.activity = activity;
		this.builder = builder;
		this.finishOnClick = finishOnClick;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		try {
			// The dialog is dismissed only when a builder was supplied; a null builder skips the
			// dismiss.
			if (builder != null) {
				dialog.dismiss();
			}
			if (finishOnClick) {
				activity.finish();
			}
		} catch (Exception e) {
			// ignored
		}
	}
}
