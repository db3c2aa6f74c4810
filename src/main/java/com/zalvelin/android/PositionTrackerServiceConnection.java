/*
 * Keeps the cache's positionBound flag in step with the position tracker binding. Connecting only
 * sets the flag; the IBinder is never read. Errors in both callbacks are logged through the
 * cache's application.
 */
package com.zalvelin.android;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zalvelin.android.cleanup.NotificationSound;
import com.zalvelin.android.cleanup.SoundType;

class PositionTrackerServiceConnection implements ServiceConnection {

	final AbstractCDSActivityCache cache;

	PositionTrackerServiceConnection(AbstractCDSActivityCache cache) {
		super();
		this.cache = cache;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		try {
			// The sound plays first. If it throws, the catch skips the lines below, so the flag
			// and the static reference keep their old values.
			NotificationSound.play(SoundType.ENDOFSESSION, "Service is disconnected");
			// Disconnect clears positionBound and also nulls CDSApplication.positionTrackerService, the
			// only static reference this connection touches.
			cache.positionBound = false;

			CDSApplication.positionTrackerService = null;
		} catch (Exception ex) {
			Log.i("AbstractCDSActivityCache", "cdsLPositionTrackerServiceConnection.onServiceDisconnected");
			cache.getCdsApp().logException("AbstractCDSActivityCache", "cdsLPositionTrackerServiceConnection.onServiceDisconnected", ex);
		}

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			// Setting the flag is the whole connect step, so CDSApplication.positionTrackerService
			// keeps whatever value it had.
			cache.positionBound = true;
		} catch (Exception ex) {
			Log.i("AbstractCDSActivityCache", "onServiceConnected");
			cache.getCdsApp().logException("AbstractCDSActivityCache", "cdsLPositionTrackerServiceConnection.onServiceConnected", ex);
		} catch (Throwable thr) {
			Log.e("AbstractCDSActivityCache", "cdsLPositionTrackerServiceConnection.onServiceConnected", thr);
		}
	}

}
