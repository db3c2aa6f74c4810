package com.zalvelin.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zalvelin.android.CDSApplication;

public class ToastThread extends Thread {
	private String		message;
	private Activity	activity;
	private int			duration;

	/**
	 * Constants representing the milliseconds for different durations
	 */
	public static int	timeout15Seconds	= 15000;
	public static int	timeout10Seconds	= 10000;
	public static int	timeout7Seconds		= 7000;
	public static int	timeout5Seconds		= 5000;
	public static int	timeout3Seconds		= 3000;
	public static int	timeout1Second		= 1000;
	public static int	timeout2Seconds		= 2000;

	/**
	 * activity starts null, so run falls back to the application's current activity.
	 */
	public ToastThread(String message, int duration) {
		this.message = message;
		this.duration = duration;

	}

	/**
	 * Make toast in background thread
	 */
	@Override
	public void run() {
		try {
			// Toast needs a Looper on the thread that creates it; prepare gives this worker thread
			// one.
			Looper.prepare();
			if (activity == null) {
				activity = getApplication().getCurrentActivity();
			}
			Toast.makeText(activity, message, duration).show();
			// loop() blocks until the looper is quit, once the toast's duration is over; then the
			// thread ends.
			new Handler().postDelayed(new LooperQuitRunnable(Looper.myLooper()), duration);
			Looper.loop();
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("CDSToastThread", e.getMessage());
			getApplication().logException("CDSToastThread", "run", e);
		}
	}

	/**
	 * Get Application instance, Can be overridden by Sub-classes
	 *
	 * @return
	 */
	public CDSApplication getApplication() {
		return CDSApplication.getInstance();
	}
}
