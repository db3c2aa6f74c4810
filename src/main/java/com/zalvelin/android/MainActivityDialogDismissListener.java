/*
 * Dismiss listener that removes a pending runnable from its handler when the dialog closes, so a
 * callback queued for that dialog does not run after it is gone.
 */
package com.zalvelin.android;

import android.content.DialogInterface;
import android.os.Handler;

class MainActivityDialogDismissListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;
	final Handler handler;
	final Runnable runnable;

	MainActivityDialogDismissListener(MainActivity activity, Handler handler, Runnable runnable) {
		this.activity = activity;
		this.handler = handler;
		this.runnable = runnable;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		handler.removeCallbacks(runnable); // cancel the pending runnable
	}
}
