/*
 * Base activity that keeps three services bound while a screen is visible (the listener service,
 * the position tracker and the GCM service) and sends a logged-out driver back to the splash
 * screen. Every lifecycle callback first refreshes the static application cache and reruns
 * redirectIfNeeded. onStart binds all three services and raises the bound flags, and onStop
 * unbinds whatever the flags mark. onResume calls refreshCds, which may tear everything down and
 * restart at the splash screen. The application object holds the shared state: service intents,
 * login status, heartbeat count and the current activity.
 */
package com.zalvelin.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.zalvelin.android.cleanup.NotificationSound;
import com.zalvelin.android.cleanup.SoundType;

public abstract class AbstractCDSActivityCache extends FragmentActivity
{
	/**
	 * These flags decide whether unbindService is called, because unbinding a connection that is
	 * not bound throws IllegalArgumentException. They are set in onStart and redirectIfNeeded and
	 * cleared in refreshCds, onStop and onDestroy.
	 */
	public boolean listenerBound = false;
	public boolean positionBound = false;
	public boolean gcmBound = false;

	/**
	 * Static, so every activity instance and the static helpers share one cached reference; each
	 * lifecycle callback reassigns it from CDSApplication.getInstance().
	 */
	private static CDSApplication cdsApplication = null;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		cdsApplication = CDSApplication.getInstance();
		// Registering this activity lets code that only has the application, such as
		// showInternetError and CDSPositionTracker.onCreate, reach the screen now in front.
		getCdsApp().setCurrentActivity(this);
		redirectIfNeeded(this);
	}
	
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		cdsApplication = CDSApplication.getInstance();
		// Runs after the launch, so if the driver has logged out, the calling activity finishes
		// and the splash screen is started as well.
		redirectIfNeeded(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		cdsApplication = CDSApplication.getInstance();
		
		redirectIfNeeded(this);
		
		// onStop has cleared the flags before a restart, so normally all three blocks bind here;
		// these binds leave the flags unchanged.
		if(!listenerBound)
		{
			getCdsApp().listenerIntent = new Intent(this,
					CDSListenerService.class);
			bindService(getCdsApp().listenerIntent,
					listenerConnection, Context.BIND_AUTO_CREATE);
		}

		if(!positionBound)
		{
			getCdsApp().positionTrackerIntent = new Intent(this,
					CDSPositionTracker.class);
			bindService(getCdsApp().positionTrackerIntent,
					positionConnection, Context.BIND_AUTO_CREATE);
		}
		
		if(!gcmBound)
		{
			getCdsApp().gcmIntent = new Intent(this,
					GcmIntentService.class);
			bindService(getCdsApp().gcmIntent, gcmConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Each activity holds its own connection objects, created with this activity; unbindService
	 * must receive the same object that was passed to bindService.
	 */
	ServiceConnection listenerConnection = new CDSListenerServiceConnection(this);
	
	ServiceConnection positionConnection = new PositionTrackerServiceConnection(this);
	
	ServiceConnection gcmConnection = new GcmServiceConnection(this);

	public static synchronized void showInternetError()
	{
		// Resetting the count means refreshCds, which calls this at ten or more, shows the error
		// again only once the count gets back to ten.
		getCdsAppStatic().heartbeatCount = 0;
		NotificationSound.play(SoundType.INTERNETERROR, "Internet service not available.. Please check your internet connection!");
		getCdsAppStatic().showNotification(
				getCdsAppStatic().getCurrentActivity(),
				"Internet service is down!",
				MainActivity.class, 
				2, false);
	}

	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		//Save URIs so they can be restored later
		savedInstanceState.putParcelable("vnd.android.cursor.item/driverProfile", getCdsApp().driverProfileUri);
		savedInstanceState.putParcelable("vnd.android.cursor.item/job", getCdsApp().jobUri);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		cdsApplication = CDSApplication.getInstance();
		redirectIfNeeded(this);

		// After onStart has set the flags these blocks are skipped; they bind only when a flag was
		// cleared, for example by refreshCds or onStop.
		if(!listenerBound)
		{
			getCdsApp().listenerIntent = new Intent(this,
					CDSListenerService.class);
			bindService(getCdsApp().listenerIntent,
					listenerConnection, Context.BIND_AUTO_CREATE);
		}

		if(!positionBound)
		{
			getCdsApp().positionTrackerIntent = new Intent(this,
					CDSPositionTracker.class);
			bindService(getCdsApp().positionTrackerIntent,
					positionConnection, Context.BIND_AUTO_CREATE);
		}
		
		if(!gcmBound)
		{
			getCdsApp().gcmIntent = new Intent(this,
					GcmIntentService.class);
			bindService(getCdsApp().gcmIntent, gcmConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Runs after the binds; if the driver has logged out, refreshCds unbinds the flagged
		// connections and leaves for the splash screen.
		refreshCds(this, null);
		getCdsApp().initPositionTracker();
	}

	@Override
	protected void onDestroy()
	{
		// Only the flags are reset here; the unbinding itself happens in onStop, which Android
		// runs before onDestroy in the normal lifecycle.
		listenerBound = false;
		positionBound = false;
		gcmBound = false;
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		try
		{
			cdsApplication = CDSApplication.getInstance();
			redirectIfNeeded(this);

			getCdsApp().listenerIntent = new Intent(this,
					CDSListenerService.class);
			bindService(getCdsApp().listenerIntent,
					listenerConnection, Context.BIND_AUTO_CREATE);

			getCdsApp().positionTrackerIntent = new Intent(this,
					CDSPositionTracker.class);
			bindService(getCdsApp().positionTrackerIntent,
					positionConnection, Context.BIND_AUTO_CREATE);

			getCdsApp().gcmIntent = new Intent(this,
					GcmIntentService.class);
			bindService(getCdsApp().gcmIntent,
					gcmConnection, Context.BIND_AUTO_CREATE);

			// Set after the binds, so onStop unbinds them.
			listenerBound = true;
			positionBound = true;
			gcmBound = true;
		}
		catch (Exception e)
		{
			Log.i("AbstractCDSActivityCache", "onStart");
			getCdsApp().logException("AbstractCDSActivityCache", "onStart", e);
		}
	}

	/*
	 * If activity is not CDSSplashActivity or LoginActivity:
	 * sends the user back to the splash screen if the driver is not logged in,
	 * otherwise binds the services if the listener service is not running
	 * */
	public void redirectIfNeeded(Activity activity)
	{
		// The splash and login screens are exempt because they are where a logged-out driver is
		// sent; redirecting from the splash screen would finish it and start it again.
		if (!(activity instanceof CDSSplashActivity) && !(activity instanceof LoginActivity))
		{
			if (!(getCdsApp().isDriverLoggedIn()))
			{
				activity.finish();
				Intent intent = new Intent(this, CDSSplashActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Calling super skips this class's startActivity override, which would run this
				// same check once more.
				super.startActivity(intent);
			}
			else if(!getCdsApp().isListenerServiceRunning())
			{
				// The driver is logged in but the listener service is down, so all three are bound
				// with BIND_AUTO_CREATE, which creates each service that is not already running,
				// and the flags are raised so onStop unbinds them.
				getCdsApp().listenerIntent = new Intent(this,
						CDSListenerService.class);
				bindService(getCdsApp().listenerIntent,
						listenerConnection, Context.BIND_AUTO_CREATE);

				getCdsApp().positionTrackerIntent = new Intent(this,
						CDSPositionTracker.class);
				bindService(getCdsApp().positionTrackerIntent,
						positionConnection, Context.BIND_AUTO_CREATE);

				getCdsApp().gcmIntent = new Intent(this,
						GcmIntentService.class);
				bindService(getCdsApp().gcmIntent,
						gcmConnection, Context.BIND_AUTO_CREATE);
				
				listenerBound = true;
				positionBound = true;
				gcmBound = true;
			}
		}
	}

	public void refreshCds(Activity activity, Bundle savedInstanceState)
	{
		Log.i("AbstractCDSActivityCache", "refreshCDS");
		getCdsApp().setResolver(getContentResolver());
		getCdsApp().restoreUris(activity, savedInstanceState);

		// LoginActivity still gets the onRefreshed hook; only the splash screen is excluded.
		if (!(activity instanceof CDSSplashActivity))
		{
			//hook for subclasses
			onRefreshed();
		}
		
		if (!(activity instanceof CDSSplashActivity) && !(activity instanceof LoginActivity))
		{
			//Not logged in, stop everything and return to the splash screen
			if (!(getCdsApp().isDriverLoggedIn()))
			{
				try
				{
					getCdsApp().stopHeartbeat();
					
					// Each unbind is guarded and followed by clearing its flag, so a later onStop
					// does not unbind the same connection a second time.
					if (listenerBound)
					{
						unbindService(listenerConnection);
						listenerBound = false;
					}

					if (positionBound)
					{
						unbindService(positionConnection);
						positionBound = false;
					}

					if (gcmBound)
					{
						unbindService(gcmConnection);
						gcmBound = false;
					}
					
					NewJobActivity.stopMediaPlayer();
					NotificationSound.stop();

					getCdsApp().showNotification(this, "Start CDS PDA", CDSSplashActivity.class, 1, true);

					// The task goes to the background and this activity finishes before the splash
					// screen is started in a new task.
					activity.moveTaskToBack(true);
					activity.finish();
					Intent intent = new Intent(this, CDSSplashActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// super.startActivity skips this class's override, whose redirectIfNeeded would
					// start the splash screen a second time.
					super.startActivity(intent);
				}
				catch (Exception e)
				{
					// If any teardown step fails, the error is logged and the activity still
					// finishes, but the splash screen is not started.
					if(e.getMessage() != null) Log.e("AbstractCDSActivityCache", e.getMessage());
					getCdsApp().logException("AbstractCDSActivityCache", "refreshCDS", e);
					activity.finish();
				}
			}
			else
			{
				if(activity instanceof MainActivity)
				{
					// Only the main screen prompts for GPS, and only when the GPS provider is
					// switched off.
					LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
					{
						CDSPositionTracker.showGpsDialog(this);
					}
				}

				if (getCdsApp().heartbeatCount >= 10) //check heartbeat count
				{
					showInternetError();
				}
			}
		}
	}
	
	/**
	 * Empty by default, so subclasses that do not override it get no extra work from refreshCds.
	 */
	public void onRefreshed() {}

	@Override
	protected void onStop()
	{
		super.onStop();
		// A flag is true only when onStart or redirectIfNeeded bound that connection, so this
		// skips connections that were never bound or were already unbound by refreshCds.
		if (listenerBound)
		{
			unbindService(listenerConnection);
			listenerBound = false;
		}

		if (positionBound)
		{
			unbindService(positionConnection);
			positionBound = false;
		}

		if (gcmBound)
		{
			unbindService(gcmConnection);
			gcmBound = false;
		}
	}

	
	/**
	 * Falls back twice: the cached field, then CDSApplication.getInstance(), then getCdsAppStatic,
	 * which makes the same lookup again; the result is null if the instance is not yet available.
	 */
	public CDSApplication getCdsApp()
	{
		if (cdsApplication == null)
		{
			cdsApplication = CDSApplication.getInstance();
		}

		if (cdsApplication == null)
		{
			cdsApplication = getCdsAppStatic();
		}

		return cdsApplication;
	}
	
	/**
	 * Lazily fills the shared static cache so static methods such as showInternetError can reach
	 * the application without an activity instance.
	 */
	public static CDSApplication getCdsAppStatic()
	{
		if (cdsApplication == null)
		{
			cdsApplication = CDSApplication.getInstance();
		}
		
		return cdsApplication;
	}
}
