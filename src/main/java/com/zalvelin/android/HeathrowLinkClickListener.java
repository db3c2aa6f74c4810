/*
 * View click listener on the flight schedule screen that sends one fixed airport flight
 * information address to the activity's openUrl.
 */
package com.zalvelin.android;

import android.view.View;

class HeathrowLinkClickListener implements View.OnClickListener {
	final FlightScheduleActivity activity;
	
	HeathrowLinkClickListener(FlightScheduleActivity activity) {
		this.activity = activity;
	}


	@Override
	public synchronized void onClick(View v) {
		activity.openUrl("http://www.heathrowairport.com/flight-information");
	}
}
