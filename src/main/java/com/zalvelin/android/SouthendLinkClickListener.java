/*
 * View click listener on the flight schedule screen that gives one fixed airport arrivals web
 * address to the activity's openUrl.
 */
package com.zalvelin.android;

import android.view.View;

class SouthendLinkClickListener implements View.OnClickListener {
	final FlightScheduleActivity activity;
	
	SouthendLinkClickListener(FlightScheduleActivity activity) {
		this.activity = activity;
	}


	@Override
	public synchronized void onClick(View v) {
		activity.openUrl("http://www.southendairport.com/flight-information/arrivals/");
	}
}
