package com.zalvelin.android;

import android.content.DialogInterface;

/**
 * Starts maps navigation to CDSApplication.baseLatLng as it is when clicked.
 */
class OptionOneClickListener implements DialogInterface.OnClickListener {

	final CDSApplication application;

	OptionOneClickListener(CDSApplication application) {
		super();
		this.application = application;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		application.openMapsNavigation(CDSApplication.baseLatLng);
	}

}
