/*
 * Dialog button listener that starts maps navigation to a drop position taken from the static
 * dropLatLngs list of CDSApplication.
 */
package com.zalvelin.android;

import android.content.DialogInterface;


class DropNavigationClickListener  implements DialogInterface.OnClickListener {
	final CDSApplication application;

	DropNavigationClickListener(CDSApplication application) {
		this.application = application;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Navigates to the first drop point, so dropLatLngs must not be empty. This class holds
		// the application directly.
		application.openMapsNavigation(CDSApplication.dropLatLngs.get(0));
	}

}
