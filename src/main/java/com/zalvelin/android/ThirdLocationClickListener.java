package com.zalvelin.android;

import android.content.DialogInterface;

import com.google.android.gms.maps.model.LatLng;

class ThirdLocationClickListener implements DialogInterface.OnClickListener {
	final NavigationDialogClickListener navigationDialog;
	
	ThirdLocationClickListener(NavigationDialogClickListener navigationDialog) {
		this.navigationDialog = navigationDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Starts navigation to the third drop point. dropLatLngs must hold at least three entries,
		// or get(2) throws.
		navigationDialog.application.openMapsNavigation ((LatLng) CDSApplication.dropLatLngs.get(2));
	}
}
