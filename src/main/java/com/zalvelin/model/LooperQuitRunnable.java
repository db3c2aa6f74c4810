/*
 * Runnable to post to a looper so that its loop stops. quit discards messages that are still
 * queued and not yet delivered.
 */
package com.zalvelin.model;

import android.os.Looper;

/**
 * Quits the looper it was given, so the thread blocked in its loop ends.
 */
public class LooperQuitRunnable implements Runnable {

	final Looper looper;

	public LooperQuitRunnable(Looper looper) {
		this.looper = looper;
	}

	@Override
	public void run() {
		looper.quit();
	}
}
