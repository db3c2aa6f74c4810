/*
 * Background task that gets a push messaging token from InstanceID when none is stored or when the
 * mode is LOGIN, saves it on the application, and then calls the application's sendRegistrationId
 * with the mode. doInBackground does this work off the main thread, and onPostExecute passes the
 * resulting message to showRegistrationResult on the main thread.
 */
package com.zalvelin.android;

import android.os.AsyncTask;
import android.util.Log;

import com.zalvelin.model.SyncType;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

class GcmRegistrationTask extends AsyncTask {
	
	final SyncType registrationMode;
	final CDSApplication application;
	
	GcmRegistrationTask(CDSApplication application, SyncType registrationMode) {
		this.application = application;
		this.registrationMode = registrationMode;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return registerInBackground((Void[]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showRegistrationResult((String)result);
	}
	
	protected String registerInBackground(Void... params) {
		String msg = "";
		try {
			// A LOGIN run always requests a new token, even when one is already stored.
			if (application.getGcmId() == null || application.getGcmId().equals("") || registrationMode == SyncType.LOGIN) {
				InstanceID instanceID = InstanceID.getInstance(application.getApplicationContext());
				String token = instanceID.getToken("YOUR_GCM_SENDER_ID","GCM",null);
				Log.i("CDSApplication","GCM Registration Token: " + token);

				// A null or empty token leaves the stored id unchanged.
				if (token != null && !token.equals("")) {
					application.setGcmId(token);
				}

			}
			application.sendRegistrationId(registrationMode);
			} catch (IOException ex) {
			msg = "Error :" + ex.getMessage();
			application.logException("CDSApplication","registerGCDRegIdInBackground",ex);
		}
		catch (Exception ex) {
			msg = "Error :" + ex.getMessage();
			application.logException("CDSApplication","registerGCDRegIdInBackground",ex);
		}
		// The message is empty on success; after any failure it is "Error :" plus the exception
		// message.
		return msg;
	}
	
	protected void showRegistrationResult(String msg) {}
}
