/*
 * Opens the splash screen in a new task whenever this receiver gets a broadcast, with a toast
 * naming the intent's action, and adds a start notification when the application instance exists.
 */
package com.zalvelin.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class StartCDSAtBootReceiver extends BroadcastReceiver {

	public StartCDSAtBootReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		try {

			Toast.makeText(context, "Loading CDS PDA - " + intent.getAction(),
					Toast.LENGTH_LONG).show();

			Intent splashIntent = new Intent(context, CDSSplashActivity.class);
			// A receiver's context is not an activity, so the new-task flag is required to start
			// one.
			splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(splashIntent);

			// The notification here, and exception reporting in the catch, run only when
			// getInstance returned an application.
			if (isAppAvailable()) {
				getCdsApplication().showNotification(context,
						"Start CDS PDA", CDSSplashActivity.class,
						1, true);
			}

		} catch (Exception e) {

			if (e.getMessage() != null)
				Log.e("StartCDSAtBootReceiver", e.getMessage());
			if (isAppAvailable())
				getCdsApplication().logException("StartCDSAtBootReceiver",
						"onReceive", e);

		} catch (Throwable e) {
			if (e.getMessage() != null)
				Log.e("StartCDSAtBootReceiver", e.getMessage());
		}
	}

	public boolean isAppAvailable() {
		return getCdsApplication() != null;
	}

	public CDSApplication getCdsApplication() {
		return CDSApplication.getInstance();
	}
}
