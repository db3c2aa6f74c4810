/*
 * View click listener on the flight schedule screen that passes one fixed airport flights web
 * address to the activity's openUrl.
 */
package com.zalvelin.android;

import android.view.View;

class GatwickLinkClickListener implements View.OnClickListener {
	final FlightScheduleActivity activity;
	
	GatwickLinkClickListener(FlightScheduleActivity activity) {
		this.activity = activity;
	}


	@Override
	public synchronized void onClick(View v) {
		activity.openUrl("http://www.gatwickairport.com/flights/");
	}
}
