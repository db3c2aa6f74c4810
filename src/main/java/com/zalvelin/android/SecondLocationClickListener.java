package com.zalvelin.android;

import android.content.DialogInterface;

import com.google.android.gms.maps.model.LatLng;

class SecondLocationClickListener implements DialogInterface.OnClickListener {
	final NavigationDialogClickListener navigationListener;
	
	SecondLocationClickListener(NavigationDialogClickListener navigationListener) {
		this.navigationListener = navigationListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Starts navigation to the second drop point. dropLatLngs must hold at least two entries,
		// or get(1) throws.
		navigationListener.application.openMapsNavigation ((LatLng) CDSApplication.dropLatLngs.get(1));
	}
}
