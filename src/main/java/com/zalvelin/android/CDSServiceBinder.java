package com.zalvelin.android;

import android.os.Binder;

// we use binder just to get the IntentService
public class CDSServiceBinder extends Binder {

	/**
	 * The connection casts the received IBinder back to this class to reach the service.
	 */
	final WakefulIntentService service;

	public CDSServiceBinder(WakefulIntentService service) {
		super();
		this.service = service;
	}

	/**
	 * Returns the service given to the constructor.
	 */
	public WakefulIntentService getService() {
		return service;
	}

}
