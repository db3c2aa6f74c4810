/*
 * Dialog button listener that passes the pickup position, a static field of CDSApplication, to the
 * instance's openMapsNavigation. It has the same shape as the base and drop listeners.
 */
package com.zalvelin.android;

import android.content.DialogInterface;

/**
 * Starts maps navigation to CDSApplication.pickupLatLng as it is when clicked.
 */
class PickupNavigationClickListener implements DialogInterface.OnClickListener {

	final CDSApplication application;

	PickupNavigationClickListener(CDSApplication application) {
		super();
		this.application = application;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		application.openMapsNavigation(CDSApplication.pickupLatLng);
	}

}
