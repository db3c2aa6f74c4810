package com.zalvelin.android;

import android.content.DialogInterface;

import com.google.android.gms.maps.model.LatLng;

class SecondLocationClickListener implements DialogInterface.OnClickListener {
	final NavigationDialogClickListener navigationDialog;
	
	SecondLocationClickListener(NavigationDialogClickListener navigationDialog) {
		this.navigationDialog = navigationDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Starts navigation to the second drop point. dropLatLngs must hold at least two entries,
		// or get(1) throws.
		navigationDialog.application.openMapsNavigation ((LatLng) CDSApplication.dropLatLngs.get(1));
	}
}
