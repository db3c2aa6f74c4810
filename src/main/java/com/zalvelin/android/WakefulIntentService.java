/*
 * Base IntentService that holds a partial wake lock while each queued intent is handled, so the
 * CPU stays awake during the subclass's handleIntent. onStartCommand queues the intent. The worker
 * thread then calls onHandleIntent, which acquires the lock, runs handleIntent and releases the
 * lock. Bound clients receive a CDSServiceBinder wrapping this service.
 */
package com.zalvelin.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public abstract class WakefulIntentService extends IntentService {


	/**
	 * A single lock serves every subclass and instance; it counts references, so each acquire
	 * needs its own release before the CPU may sleep.
	 */
	private static PowerManager.WakeLock wakeLock = null;
	IBinder binder = new CDSServiceBinder(this);
	
	public WakefulIntentService(String name) {
		super(name);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
		// Queues the intent for onHandleIntent on the worker thread.
		super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system recreate the service after killing it, and a restart may
        // pass a null intent through to handleIntent.
        return START_STICKY;
	}
	
	private static synchronized PowerManager.WakeLock getWakeLock(Context context) {

		try {
			if (wakeLock == null) {
				PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

				wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulIntentService");
				wakeLock.setReferenceCounted(true);

			}
		} catch (Exception ex) {
			Log.e("WakefulIntentService", "Exception in WakefulIntentService", ex);
			CDSApplication.getInstance().logException("WakefulIntentService","PowerManager.WakeLock getLock", ex);
			// A null result here makes acquireWakeLock fail, and that method catches and logs the
			// failure.
			return null;
		}
		return wakeLock;
	}
	
	public static void acquireWakeLock(Context context) {
		try {
			getWakeLock(context).acquire();
		} catch (Exception ex) {
			Log.e("WakefulIntentService", "Exception in WakefulIntentService", ex);
			CDSApplication.getInstance().logException("WakefulIntentService","acquireStaticLock",ex);
		}
	}
	
	@Override
	final protected void onHandleIntent(Intent intent) {
		try {
			acquireWakeLock(this);
			handleIntent(intent);
		} catch (Exception ex) {
			Log.e("WakefulIntentService", "Exception in WakefulIntentService", ex);
			getApp().logException("WakefulIntentService","onHandleIntent",ex);
		} finally {
			getWakeLock(this).release();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	abstract void handleIntent(Intent intent);
	
	/**
	 * Returns the current CDS Application instance
	 */
	public CDSApplication getApp() {
		return CDSApplication.getInstance();
	}
	
	@Override
	public void onDestroy () {
		getApp().releaseWakeLock(wakeLock);
		super.onDestroy();
	}
}
