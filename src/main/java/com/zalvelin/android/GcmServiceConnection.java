/*
 * Follows the same pattern as the listener connection, but with no activity check and no
 * heartbeat. Every connect stores the binder's service in the static field and casts it to
 * GcmIntentService before passing it the intent.
 */
package com.zalvelin.android;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zalvelin.android.cleanup.NotificationSound;
import com.zalvelin.android.cleanup.SoundType;

/**
 * Keeps gcmBound and CDSApplication.gcmService in step with the binding, and on connect
 * hands CDSApplication.gcmIntent to the service.
 */
class GcmServiceConnection implements ServiceConnection {

	final AbstractCDSActivityCache cache;

	GcmServiceConnection(AbstractCDSActivityCache cache) {
		super();
		this.cache = cache;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		try {
			NotificationSound.play(SoundType.ENDOFSESSION, "Service is disconnected");
			cache.gcmBound = false;

			CDSApplication.gcmService = null;
		} catch (Exception ex) {
			Log.i("AbstractCDSActivityCache", "cdsLGCMServiceConnection.onServiceDisconnected");
			cache.getCdsApp().logException("AbstractCDSActivityCache", "cdsGCMServiceConnection.onServiceDisconnected", ex);
		}

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			cache.gcmBound = true;
			// Any IBinder that is not a CDSServiceBinder throws ClassCastException here. That
			// exception is logged, and gcmBound stays true while gcmService is left unchanged.
			CDSServiceBinder binder = (CDSServiceBinder) service;

			// The static field is replaced before the GcmIntentService cast on the next line. If
			// that cast fails, the new service is still stored but the intent is not handled.
			CDSApplication.gcmService = binder.getService();
			((GcmIntentService) CDSApplication.gcmService).onHandleIntent(CDSApplication.gcmIntent);
		} catch (Exception ex) {
			Log.i("AbstractCDSActivityCache", "onServiceConnected");
			cache.getCdsApp().logException("AbstractCDSActivityCache", "cdsGCMServiceConnection.onServiceConnected", ex);
		} catch (Throwable thr) {
			Log.e("AbstractCDSActivityCache", "cdsGCMServiceConnection.onServiceConnected", thr);
		}
	}

}
