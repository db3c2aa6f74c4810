/*
 * Dialog button listener that hands the base position to the application's openMapsNavigation. The
 * instance is used only for that call; the position itself comes from a static field.
 */
package com.zalvelin.android;

import android.content.DialogInterface;

/**
 * Starts maps navigation to CDSApplication.baseLatLng as it is when clicked.
 */
class BaseNavigationClickListener implements DialogInterface.OnClickListener {

	final CDSApplication application;

	BaseNavigationClickListener(CDSApplication application) {
		super();
		this.application = application;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		application.openMapsNavigation(CDSApplication.baseLatLng);
	}

}
