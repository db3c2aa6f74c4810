/*
 * Sticky service that starts the app's heartbeat and handles the start intent only when the
 * activity the application finds is a CDS activity other than the login screen. handleIntent sends
 * one heartbeat through CDSScheduler. Exceptions are logged to the application, and other
 * Throwables only to logcat, so a failure never escapes the start call.
 */
package com.zalvelin.android;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zalvelin.android.client.CDSScheduler;

public class CDSListenerService extends WakefulIntentService
{
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	public CDSListenerService()
	{
		super("CDSListenerService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			Log.i("LocalService", "Received start id " + startId + ": " + intent);

			// make sure we are linked to a running cds activity
			if (getApp() != null
					&& null != getApp().findActivity(false) 
					&& getApp().findActivity(false) instanceof AbstractCDSActivityCache 
					&& !(getApp().findActivity(false) instanceof LoginActivity))
			{
				getApp().startHeartbeat();

				onHandleIntent(intent);
			}
		}
		catch (Exception e)
		{
			Log.e("CDSListenerService", "Error while starting CDSListenerService", e);
			getApp().logException("CDSListenerService", "onStartCommand", e);
		}
		catch (Throwable e)
		{
			Log.e("CDSListenerService", "Error while starting CDSListenerService", e);
		}

		// START_STICKY asks Android to recreate the service after it is killed, so the activity
		// check above runs again on each restart.
		return START_STICKY;
	}

	@Override
	protected void handleIntent(Intent intent)
	{
		try
		{
			CDSScheduler.sendHeartbeat();
		}
		catch (Exception e)
		{
			Log.e("CDSListenerService", "Error while starting CDSListenerService", e);
			getApp().logException("CDSListenerService", "doWakefulWork", e);
		}
		catch (Throwable e)
		{
			Log.e("CDSListenerService", "Error while starting CDSListenerService", e);
		}
	}

	@Override
	public void onDestroy()
	{
		Toast.makeText(this, "local_service_stopped", Toast.LENGTH_SHORT).show();
		super.onDestroy();
	}
}
