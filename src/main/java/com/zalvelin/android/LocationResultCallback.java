/*
 * Handles the status returned by a location registration for CDSPositionTracker in one of three
 * ways. On success it seeds the tracker's shared static last location if none is set yet. When the
 * platform offers a resolution, it starts that from the app's current activity. Otherwise it logs
 * the failure.
 */
package com.zalvelin.android;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

class LocationResultCallback implements ResultCallback<Status> {
	final CDSPositionTracker tracker;
	
	LocationResultCallback(CDSPositionTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void onResult(Status result) {
		handleStatus(result);
	}
	
	public void handleStatus(Status status) {
		if (status.isSuccess()) {
			// Successfully registered
			try {
				// Only an empty cached location is filled, so a fix already recorded is not
				// replaced by the fused provider's last known one.
				if (CDSPositionTracker.lastLocation==null) {
					CDSPositionTracker.lastLocation = LocationServices.FusedLocationApi.getLastLocation(
		                	CDSPositionTracker.apiClient);
				}
			}
			catch(Exception ex){
				 tracker.getCdsApp().logException("CDSPositionTracker","status.isSuccess",ex);
			}
		} else if (status.hasResolution()) {
			// Google provides a way to fix the issue
			try {
				// The outcome arrives in the current activity's onActivityResult with request code
				// 0.
				status.startResolutionForResult(tracker.getCdsApp().getCurrentActivity(),0);/*0 = request code*/
			}
			catch (IntentSender.SendIntentException ex) {
	            tracker.getCdsApp().logException("CDSPositionTracker","result.setResultCallback",ex);
			}
			catch (Exception e) {
				tracker.getCdsApp().logException("CDSPositionTracker","result.setResultCallback",e);
			}
		} else {
			// No recovery; log the failure.
			Log.e("CDSPositionTracker", "Registering failed: " + status.getStatusMessage());
			tracker.getCdsApp().logException("CDSPositionTracker","Connection couldnt be established.",new Exception("Connection couldnt be established."));
		}
	}
}
