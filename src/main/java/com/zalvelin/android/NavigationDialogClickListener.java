/*
 * Handles a dialog button by opening a second dialog that offers navigation to up to three drop
 * waypoints from CDSApplication.dropLatLngs. Each button's listener is built around this object.
 */
package com.zalvelin.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

class NavigationDialogClickListener implements DialogInterface.OnClickListener {

	final CDSApplication application;
	final Activity activity;

	NavigationDialogClickListener(CDSApplication application, Activity activity) {
		super();
		this.application = application;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

		alertDialog.setTitle("Pick a Navigation Option");
		alertDialog.setMessage("Navigate to Drop Address: ");

		// The first button is added without checking dropLatLngs, unlike the second and third.
		alertDialog.setButton("WayPoint 1", new FirstLocationClickListener(this));

		// The size test runs first, so get(1) is reached only when index 1 exists. For example, a
		// list of size 2 with null at index 1 shows no second button.
		if (CDSApplication.dropLatLngs.size() > 1 && CDSApplication.dropLatLngs.get(1) != null)
			alertDialog.setButton2("WayPoint 2", new SecondLocationClickListener(this));

		if (CDSApplication.dropLatLngs.size() > 2 && CDSApplication.dropLatLngs.get(2) != null)
			alertDialog.setButton3("WayPoint 3", new ThirdLocationClickListener(this));

		alertDialog.show();
	}

}
