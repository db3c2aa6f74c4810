/*
 * Navigation dialog choice that opens maps navigation to entry 0 of the shared static dropLatLngs,
 * through the application held by the parent NavigationDialogClickListener; that entry must exist
 * when the choice is clicked.
 */
package com.zalvelin.android;

import android.content.DialogInterface;


class FirstLocationClickListener implements DialogInterface.OnClickListener {
	final NavigationDialogClickListener navigationListener;
	
	FirstLocationClickListener(NavigationDialogClickListener navigationListener) {
		this.navigationListener = navigationListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		navigationListener.application.openMapsNavigation(CDSApplication.dropLatLngs.get(0));
	}
}
