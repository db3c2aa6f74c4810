/*
 * Click listener that moves the main activity to the chat screen through the application object,
 * logs any exception in both logs, and releases the main activity's wake lock in finally on every
 * path.
 */
package com.zalvelin.android;

import android.util.Log;
import android.view.View;

class MainActivityChattingClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainActivityChattingClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			activity.getCdsApp().goToActivity(ActivityNames.chatActivityName);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("MainActivity", "chatting.setOnClickListener" + e.getMessage());
			}
			activity.getCdsApp().logException("MainActivity", "chatting.setOnClickListener", e);
		} finally {
			activity.getCdsApp().releaseWakeLock(activity.wakeLock);
		}
	}
}
