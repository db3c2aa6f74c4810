/*
 * Service that tracks the device position through the Google Play services fused location
 * provider. A single static GoogleApiClient is built and connected on create and on every start.
 * Once it is connected, onConnected requests high-accuracy updates every 25 seconds with this
 * service as listener, and onLocationChanged filters each fix before storing it in lastLocation
 * and the application's current position. getMyGeoLocation serves the best position it has and
 * records it for checkLocationIsUpdating, which reconnects the client when recent readings stop
 * moving. The location fields and the client are static, so all instances and the static accessors
 * share them.
 */
package com.zalvelin.android;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.zalvelin.model.GeoPoint;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

public class CDSPositionTracker extends Service implements ConnectionCallbacks,
		OnConnectionFailedListener, LocationListener
{
	public static final LocationRequest locationRequest = LocationRequest.create()
		.setInterval(25000)
		.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	//Holds the location client
	public static GoogleApiClient apiClient;
	
	/**
	 * Last fix accepted by onLocationChanged; null until the first one passes its filter.
	 */
	static Location lastLocation;
	
	/**
	 * Starts at (0.0, 0.0), so getMyGeoLocation falls back to this point whenever lastLocation is
	 * null, and reaches the application's position only if setLastKnownPoint has stored null.
	 */
	private static GeoPoint lastKnownPoint = new GeoPoint(0.0, 0.0);
	
	/**
	 * Static history of positions served by getMyGeoLocation, compared by checkLocationIsUpdating.
	 */
	private static ArrayList<GeoPoint> recentPoints = new ArrayList<GeoPoint>();
	
	//number of recent points collected before they are checked
	private int recentPointLimit = 6;
	
	/**
	 * Returned from onBind to every client; it is built with this service instance.
	 */
	IBinder binder = new PositionTrackerBinder(this);
	
	public CDSPositionTracker(){}
	
	public CDSPositionTracker(Context ctx)
	{
		this.context = ctx;
	}

	private Context context;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The current activity is a temporary context; connectToGoogleApiClient replaces it with
		// the application context when available.
		context = getCdsApp().getCurrentActivity();
		connectToGoogleApiClient(false);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId)
	{
		try
		{
			// Each start command connects the client if it is not already connected; an existing
			// client is reused.
			connectToGoogleApiClient(false);
			Log.i("LocalService", "Received start id " + startId + ": "
					+ intent);

		}
		catch (Exception e)
		{
			Log.e("CDSPositionTracker", "Error while starting CDSPositionTracker", e);
			getCdsApp().logException("CDSPositionTracker", "onStartCommand", e);
		}
		catch (Throwable e)
		{
			Log.e("CDSPositionTracker", "Error while starting CDSPositionTracker", e);
		}

		return START_STICKY;
	}

	private void connectToGoogleApiClient(final boolean restart)
	{
		try
	    {
			// The application context is preferred because the static client can outlive any
			// activity; when it is null, the earlier context is kept.
			Context ctx = getCdsApp().getApplicationContext();
			
	    	if(null != ctx)
	    	{
	    		context = ctx;
	    	}
	    	
	        // Built once and then shared; disconnect nulls it, which makes the next call build a
	        // fresh one.
	        if(null == apiClient)
			{
		        apiClient = new GoogleApiClient.Builder(context)
	            	.addApi(LocationServices.API)
	            	.addConnectionCallbacks(this)
	            	.addOnConnectionFailedListener(this)
	            .build();
			}
	        
	        if(restart)
	    	{
	    		// A restart forces a reconnect and then blocks the calling thread for 500 ms
	    		// before the connected check below.
	    		apiClient.reconnect();
	    		SystemClock.sleep(500);
	    	}
	        
	        if(!apiClient.isConnected())
	        {
	        	apiClient.connect();
	        }
	    }
	    catch (Exception e)
	    {
	    	Log.i("CDSPositionTracker", "connectToGoogleApiClient");
	    	getCdsApp().logException("CDSPositionTracker", "connectToGoogleApiClient", e);
	    }
	}
	
	/**
	 * Check to see if a recent list of its received positions has changed
	 * if the recent list builds up and does not change coordinates, it should reset the location service
	 */
	private void checkLocationIsUpdating(final GeoPoint geoPoint)
	{
		try
		{
	    	if (null == recentPoints) 
			{
				recentPoints = new ArrayList<GeoPoint>();
			}
	    	
			//if we have recieved the required amount of recent points
	    	if (recentPoints.size() > recentPointLimit)
	    	{
	    		//check to see if its recent points have changed
	    		for (GeoPoint point : recentPoints)
				{
					double latDiff = Math.abs(geoPoint.getLatitude()
							- point.getLatitude());

					double lonDiff = Math.abs(geoPoint.getLongitude()
							- point.getLongitude());

					//VERY SMALL DIFFERENCES essentially the same
	        		
					if (latDiff > .0000001 || lonDiff > .0000001)
			    	{
	        			recentPoints.clear();
	        			recentPoints.add(geoPoint);
	        			return;
			    	}
					
				}

	    		//if we make it here, system is not updating, lat lng is the same reset its coordinates
				try
				{
					// All stored points match the new one, so the client is reconnected, and the
					// points are collected anew.
					connectToGoogleApiClient(true);
					// A failed reconnect is caught inside connectToGoogleApiClient, so this clear
					// still runs.
					recentPoints.clear();
				}
				catch (Exception e)
				{
					Log.i("CDSPositionTracker", "connectToGoogleApiClient(true)");
					getCdsApp().logException("CDSPositionTracker", "connectToGoogleApiClient(true)", e);
				}
			}
	    	else
	    	{
	    		recentPoints.add(geoPoint);
	    	}
		}
		catch (Exception e)
	    {
	    	Log.i("CDSPositionTracker", "checkLocationIsUpdating");
	    	getCdsApp().logException("CDSPositionTracker", "checkLocationIsUpdating", e);
	    }
    }
	
	public GeoPoint getMyGeoLocation()
	{
		GeoPoint geoPoint = null;
    	
    	try
	    {
			connectToGoogleApiClient(false);
			
			//Using last known location
			if(null != lastLocation)
			{
				geoPoint = new GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
			}
			else if(null != lastKnownPoint)
			{
				geoPoint = lastKnownPoint;
			}
			
			//else use the application's current position
			if(null == geoPoint)
			{
				geoPoint = new GeoPoint(getCdsApp().getCurrentLatitude(), getCdsApp().getCurrentLongitude());
			}
			
			//now need to tell system to reset if not updating
			checkLocationIsUpdating(geoPoint);
	    }
	    catch (Exception e)
	    {
	    	Log.i("CDSPositionTracker", "getMyGeoLocation");
	    	getCdsApp().logException("CDSPositionTracker", "getMyGeoLocation", e);
	    	// On any failure the caller gets the application's base coordinates instead of null.
	    	geoPoint = new GeoPoint(getCdsApp().getBaseLatitude(), getCdsApp().getBaseLongitude());
	    }

    	return geoPoint;
    }
	
	public void disconnect()
	{
		try
		{
			if(apiClient != null)
			{
				// The client is nulled only when it was connected; a client that is not connected
				// is kept and reused by the next connect call.
				if(apiClient.isConnected())
				{
					apiClient.disconnect();
			    	apiClient = null;
				}
			}
		}
		catch (Exception e)
	    {
			apiClient = null;
			getCdsApp().logException("CDSPositionTracker", "disconnect", e);
	    }
	}
	
    @Override
    public void onConnected(Bundle dataBundle)
    {
    	try
	    {
    		// Updates go to this service's onLocationChanged; LocationResultCallback receives the
    		// status of the request.
    		PendingResult<Status> result = LocationServices.FusedLocationApi.requestLocationUpdates(
    				apiClient, locationRequest, this);

    		// Handle the result of the request
            result.setResultCallback(new LocationResultCallback(this));
	    }
	    catch (Exception e)
	    {
	    	getCdsApp().logException("CDSPositionTracker", "onConnected", e);
	    }
    }
    
    @Override
    public void onConnectionSuspended(int cause){ }
    
    @Override
    public void onConnectionFailed(ConnectionResult result){ }
    
    @Override
    public void onLocationChanged(Location location)
    {
    	try
    	{
    		// A fix is rejected when it is null, when its accuracy radius is 200 m or more, or
    		// when its speed is 39.95 m/s or more. The thrown exception is logged by the catch
    		// below, and lastLocation keeps its old value.
    		if(null == location || !(location.getAccuracy() < 200) || !(location.getSpeed() < 39.95))
    		{
    			throw new Exception("onLocationChanged OLD Location: " + lastLocation + " NEW Location: " + location);
    		}
    		
            lastLocation = location;

            // When the application instance is missing, the coordinates are written through
            // CDSApplication's static setters instead.
            if(getCdsApp() != null){
    			getCdsApp().updateCurrentPosition(location.getLatitude(), location.getLongitude());
            } else {
            	CDSApplication.setCurrentLatitude(location.getLatitude());
            	CDSApplication.setCurrentLongitude(location.getLongitude());
            }
    	}
    	catch(NullPointerException npe)
    	{
    		// A NullPointerException while updating the application still records the coordinates
    		// through the static setters when the fix itself is present.
    		if(null != location)
    		{
    			CDSApplication.setCurrentLatitude(location.getLatitude());
            	CDSApplication.setCurrentLongitude(location.getLongitude());
    		}
    		else
    		{
    			getCdsApp().logException("CDSPositionTracker", "onLocationChanged", npe);
    		}
    	}
    	catch (Exception e)
	    {
	    	getCdsApp().logException("CDSPositionTracker", "onLocationChanged", e);
	    }
    }

	@Override
	public void onDestroy()
	{
		// The client's updates stop with this service, which is their listener.
		disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
	
	public static Location getLastLocation()
	{
		return lastLocation;
	}
	
	/**
	 * Looks up the application singleton on each call rather than caching it.
	 */
	public CDSApplication getCdsApp()
	{
		return CDSApplication.getInstance();
	}

	public static GeoPoint getLastKnownPoint()
	{
		return lastKnownPoint;
	}

	public static void setLastKnownPoint(GeoPoint loc)
	{
		lastKnownPoint = loc;
	}
	
	public static void showGpsDialog(Context context)
	{
		// refreshCds calls this with the activity itself, which the dialog builder needs in order
		// to show a window.
		AlertDialog.Builder gpsAlertDialog = new AlertDialog.Builder(context);
        gpsAlertDialog.setTitle("GPS is not enabled");
        gpsAlertDialog.setMessage("Please turn on GPS from the settings menu.");
        gpsAlertDialog.setPositiveButton("Settings", new OpenLocationSettingsClickListener(context));
        gpsAlertDialog.setNegativeButton("Cancel", new CancelDialogClickListener());
        gpsAlertDialog.show();
	}
}
