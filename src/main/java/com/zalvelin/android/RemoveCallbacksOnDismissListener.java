/*
 * Dismiss listener that removes a pending runnable from its handler once the dialog closes, so a
 * delayed task posted for that dialog does not run after the dialog is gone.
 */
package com.zalvelin.android;

import android.content.DialogInterface;
import android.os.Handler;

class RemoveCallbacksOnDismissListener implements DialogInterface.OnDismissListener {
	final CurrentJobActivity activity;
	final Handler handler;
	final Runnable runnable;
	
	RemoveCallbacksOnDismissListener(CurrentJobActivity activity,Handler handler,Runnable runnable) {
		this.activity = activity;
		this.handler = handler;
		this.runnable = runnable;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		this.handler.removeCallbacks(this.runnable);
	}

}
