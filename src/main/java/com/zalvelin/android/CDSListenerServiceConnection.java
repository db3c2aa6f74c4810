/*
 * Tracks the binding to the listener service. On disconnect it plays the end-of-session sound,
 * clears listenerBound and nulls CDSApplication.listenerService. On connect it sets listenerBound,
 * starts the heartbeat, publishes the bound service if it is a CDSListenerService, and hands that
 * service CDSApplication.listenerIntent. Exceptions in either callback are logged through the
 * cache's application and do not propagate to the caller.
 */
package com.zalvelin.android;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zalvelin.android.cleanup.NotificationSound;
import com.zalvelin.android.cleanup.SoundType;

/**
 * Keeps the cache's listenerBound flag and the static CDSApplication.listenerService reference in
 * step with the listener service binding.
 */
class CDSListenerServiceConnection implements ServiceConnection {

	final AbstractCDSActivityCache cache;

	CDSListenerServiceConnection(AbstractCDSActivityCache cache) {
		super();
		this.cache = cache;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		try {
			NotificationSound.play(SoundType.ENDOFSESSION, "Service is disconnected");
			cache.listenerBound = false;

			CDSApplication.listenerService = null;
		} catch (Exception ex) {
			Log.i("AbstractCDSActivityCache", "cdsListenerServiceConnection.onServiceDisconnected");
			cache.getCdsApp().logException("AbstractCDSActivityCache", "cdsListenerServiceConnection.onServiceDisconnected", ex);
		}

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			// The flag is set before the activity check, so it reads true even when the early
			// return below skips the heartbeat and the intent handling.
			cache.listenerBound = true;
			// When the current activity is a LoginActivity and not a CDSSplashActivity, a connect
			// only marks the binding. The heartbeat start and the intent handoff are left for a
			// later connect.
			if (cache.getCdsApp().getCurrentActivity() instanceof LoginActivity && !(cache.getCdsApp().getCurrentActivity() instanceof CDSSplashActivity))
				return;

			CDSServiceBinder binder = (CDSServiceBinder) service;
			cache.getCdsApp().startHeartbeat();

			if (binder.getService() instanceof CDSListenerService) {
				CDSApplication.listenerService = binder.getService();
			}

			// Reads the static field, not the binder, so a non-matching binder leaves the earlier
			// service to handle listenerIntent.
			CDSListenerService cdsListenerService = ((CDSListenerService) CDSApplication.listenerService);
			// If no CDSListenerService was ever stored, the cast yields null and this call throws.
			// The Exception catch below then logs it.
			cdsListenerService.onHandleIntent(CDSApplication.listenerIntent);
		} catch (Exception ex) {
			Log.i("AbstractCDSActivityCache", "cdsListenerServiceConnection.onServiceConnected");
			cache.getCdsApp().logException("AbstractCDSActivityCache", "cdsListenerServiceConnection.onServiceConnected", ex);
		} catch (Throwable thr) {
			Log.e("AbstractCDSActivityCache", "cdsListenerServiceConnection.onServiceConnected", thr);
		}
	}

}
