/*
 * Tracks the history tab activity's binding to the background service and keeps the activity's
 * serviceBound and intentService fields in step with it. On connect it takes the service from the
 * CDSServiceBinder and, unless the login screen is current, starts the heartbeat and, for a
 * CDSListenerService, runs its intent handler directly with the activity's serviceIntent. On
 * disconnect it plays the end-of-session sound and clears both fields. Failures in either callback
 * are logged and not thrown.
 */
package com.zalvelin.android;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zalvelin.android.cleanup.NotificationSound;
import com.zalvelin.android.cleanup.SoundType;

class HistoryTabServiceConnection implements ServiceConnection {
	final HistoryTabActivity activity;

	HistoryTabServiceConnection(HistoryTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		try {
			NotificationSound.play(SoundType.ENDOFSESSION, "Service is disconnected");
			// Both fields are cleared so the activity holds no service reference until the next
			// connect.
			activity.serviceBound = false;
			activity.intentService = null;
		} catch (Exception e) {
			Log.i("HistoryTabActivity", "Exception in ServiceConnection");
			activity.getCdsApplication().logException("HistoryTabActivity", "ServiceConnection.onServiceDisconnected",
					e);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		try {
			activity.serviceBound = true;
			// cast the IBinder and get the service instance
			CDSServiceBinder serviceBinder = (CDSServiceBinder) binder;
			// The cast above expects a CDSServiceBinder; any other binder raises
			// ClassCastException, which the Exception catch logs, with serviceBound already set to
			// true.
			activity.intentService = serviceBinder.getService();

			// On the login screen the binding is kept, but neither the heartbeat nor the intent
			// handling starts.
			if (activity.getCdsApplication().getCurrentActivity() instanceof LoginActivity) {
				return;
			}
			activity.getCdsApplication().startHeartbeat();
			if (activity.intentService instanceof CDSListenerService) {
				((CDSListenerService) activity.intentService).onHandleIntent(activity.serviceIntent);
			}
		} catch (Exception e) {
			Log.i("HistoryTabActivity", "Exception in ServiceConnection");
			activity.getCdsApplication().logException("HistoryTabActivity", "ServiceConnection.onServiceConnected", e);
		} catch (Throwable e) {
			// Throwables that are not Exceptions are written only to the Android log, not to the
			// app's exception log.
			Log.e("HistoryTabActivity", "Error while starting CDSHeartbeatScheduledListenerService", e);
		}
	}
}
