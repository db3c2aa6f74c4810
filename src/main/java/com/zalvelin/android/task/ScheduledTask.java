package com.zalvelin.android.task;

import android.os.SystemClock;
import android.util.Log;

import com.zalvelin.android.AbstractCDSActivity;
import com.zalvelin.android.AbstractCDSActivityCache;
import com.zalvelin.android.CDSApplication;
import com.zalvelin.android.CDSSplashActivity;
import com.zalvelin.android.NewJobActivity;
import com.zalvelin.android.cleanup.NotificationSound;

/**
 * Heartbeat tick: wakes the screen, counts ticks without network, then either starts a worker
 * thread to send the heartbeat or shuts the client down when no driver is logged in.
 */
public class ScheduledTask implements Runnable {

	@Override
	public void run () {
		String TAG = "CDSScheduledTask";
		try {
			// Wake the screen and show the app over the lock screen
			try {
				// The mask equals the flags, so these four bits are set and all other window flags
				// stay as they were. A failure here is logged and the tick carries on.
				getApplication().getCurrentActivity().getWindow().setFlags(AbstractCDSActivity.SHOW_OVER_LOCK_SCREEN_FLAGS, AbstractCDSActivity.SHOW_OVER_LOCK_SCREEN_FLAGS);
			} catch (Exception e) {
				if (e.getMessage() != null)
					Log.e(TAG, e.getMessage());
				getApplication().logException(TAG, "onReceive", e);
			} catch (Throwable t) {
				if (t.getMessage() != null)
					Log.e(TAG, t.getMessage());
			}

			// After repeated heartbeats without network, show the internet error
			if (CDSApplication.getHeartbeatCount() >= 10) {
				AbstractCDSActivityCache.showInternetError();
			}

			// Only send heart beat if Network is available
			if (!getApplication().isNetworkAvailable()) {
				CDSApplication.incrementHeartbeatCount();
				return;
			}

			// Only send heart beat if Driver is logged in
			if (getApplication().isDriverLoggedIn()) {
				// Don't let too many session continue to run
				Long lastpoll = CDSApplication.getSessionId();
				long now = SystemClock.elapsedRealtime();
				// The session id holds the elapsedRealtime of the last heartbeat started. A tick
				// less than 3000 ms later is skipped: last 10000, now 12500 gives 2500, so it
				// returns.
				if ((lastpoll != null && ((now - lastpoll) < 3000))) {
					return;
				}

				// Send Status to Server and get Updates
				try {
					if (getApplication().getDriver() != null) {
						// Stamped before the thread starts, so a tick arriving meanwhile backs
						// off.
						CDSApplication.setSessionId(now);
						ScheduledTaskWorker worker = new ScheduledTaskWorker(this);
						// The network call runs on its own thread so this tick is not blocked.
						new Thread(worker).start();
					} else {
						// Server Task can't run if Driver Cache isn't initialized
						getApplication().logException(TAG, TAG, new Exception("CDSScheduled Task couldnt run as Cache was Null"));
					}
				} catch (Exception e) {
					Log.e(TAG, TAG, e);
					getApplication().logException(TAG, TAG, e);
				} catch (Throwable t) {
					Log.e(TAG, TAG, t);
				}
			} else {
				// shut down the client since the driver is no longer logged in

				try {
					getApplication().showNotification(getApplication().getCurrentActivity(), "Start CDS PDA", CDSSplashActivity.class, 1, true);
					if (CDSApplication.getHeartbeatExecutor() != null) {
						getApplication().stopHeartbeat();
					}

					// stop media player
					NewJobActivity.stopMediaPlayer();
					NotificationSound.stop();

					if (getApplication().getCurrentActivity() != null) {
						// The task goes to the background before the visible activity is finished.
						getApplication().getCurrentActivity().moveTaskToBack(true);
						getApplication().getCurrentActivity().finish();
					}

				} catch (Exception e) {
					if (e.getMessage() != null)
						Log.e(TAG, e.getMessage());
					getApplication().logException(TAG, TAG, e);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, TAG, e);
			getApplication().logException(TAG, TAG, e);
		} catch (Throwable t) {
			Log.e(TAG, TAG, t);
		}
	}

	public CDSApplication getApplication () {
		return AbstractCDSActivity.getCdsAppStatic();
	}
}
