/*
 * Drives the app heartbeat through AlarmManager. start installs an AlarmScheduledExecutor as the
 * application's heartbeat executor; its scheduleAtFixedRate stores the task here and arms an alarm
 * whose pending intent starts CDSListenerService. sendHeartbeat runs the stored task when a
 * non-splash, non-login activity is current. If no task is stored, it asks the application to
 * restart the heartbeat. The runnable, intent and request code are static, so all instances share
 * one heartbeat.
 */
package com.zalvelin.android.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.zalvelin.android.CDSApplication;
import com.zalvelin.android.CDSListenerService;
import com.zalvelin.android.CDSSplashActivity;
import com.zalvelin.android.LoginActivity;
import com.zalvelin.model.error.ServiceException;

public class CDSScheduler {
	public static double scaleFactor = 2.5;
	/**
	 * 20 * 2.5 * 1000 gives 50000 ms. The value is fixed once at class initialisation, so later
	 * changes to scaleFactor do not affect it.
	 */
	public static final int heartbeatIntervalMs = (int) (20 * scaleFactor * 1000);

	static Runnable heartbeatRunnable;
	private static PendingIntent heartbeatIntent;
	/**
	 * The code is incremented before each new pending intent is made, so the first one uses
	 * 123322.
	 */
	private static int requestCode = 123321;

	AlarmManager alarmManager;

	public synchronized void start() {
		CDSApplication.setHeartbeatExecutor(new AlarmScheduledExecutor(this));
	}

	public synchronized void setHeartbeatRunnable(Runnable heartbeatRunnable) {
		CDSScheduler.heartbeatRunnable = heartbeatRunnable;
	}

	public synchronized static void sendHeartbeat() 
	{
		try 
		{
			// Splash and login screens are skipped in both branches, and so is the case where no
			// activity is current.
			if (heartbeatRunnable != null && getApplication()!= null && getApplication().getCurrentActivity() != null 
					&& !(getApplication().getCurrentActivity() instanceof CDSSplashActivity)
					&& !(getApplication().getCurrentActivity() instanceof LoginActivity)) 
			{
				heartbeatRunnable.run();
			}
			else 
			{
				if (getApplication()!= null && getApplication().getCurrentActivity() != null 
						&& !(getApplication().getCurrentActivity() instanceof CDSSplashActivity)
						&& !(getApplication().getCurrentActivity() instanceof LoginActivity)) 
				{
					// Reached only when no runnable is stored on a normal screen. The restart
					// should go through scheduleAtFixedRate again, and the null runnable is logged
					// as a ServiceException.
					getApplication().startHeartbeat();
					getApplication().logException("CDSScheduler", "sendHeartbeat", new ServiceException("Runnable was null"));
				}
			}
		} catch (Exception ex) {
			Log.e("CDSScheduler", "sendHeartbeat", ex);
			getApplication().logException("CDSScheduler", "sendHeartbeat", ex);
		} catch (Throwable th) {
			Log.e("CDSScheduler", "sendHeartbeat", th);
		}
	}

	public PendingIntent getNewHeartbeatPendingIntent() {
		try {
			// A new request code makes this pending intent distinct from earlier ones, rather than
			// FLAG_UPDATE_CURRENT updating a matching earlier intent.
			requestCode++;
			heartbeatIntent = PendingIntent.getService(getApplication().getCurrentActivity(), requestCode,
					new Intent(getApplication().getCurrentActivity(), CDSListenerService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		} catch (Exception ex) {
			Log.e("CDSScheduler", "getNewHeartbeatPendingIntent", ex);
			getApplication().logException("CDSScheduler", "getNewHeartbeatPendingIntent", ex);
		} catch (Throwable th) {
			Log.e("CDSScheduler", "getNewHeartbeatPendingIntent", th);
		}
		// If creation failed, the intent from the previous call is returned. That value is null
		// when no intent was ever created.
		return heartbeatIntent;
	}

	public PendingIntent getHeartbeatPendingIntent() {
		return heartbeatIntent;
	}

	public static CDSApplication getApplication() {
		return CDSApplication.getInstance();
	}
}
