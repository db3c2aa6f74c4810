/*
 * View click listener on the flight schedule screen that hands one fixed airport arrivals web
 * address to the activity's openUrl.
 */
package com.zalvelin.android;

import android.view.View;

class LondonCityLinkClickListener implements View.OnClickListener {
	final FlightScheduleActivity activity;
	
	LondonCityLinkClickListener(FlightScheduleActivity activity) {
		this.activity = activity;
	}


	@Override
	public synchronized void onClick(View v) {
		activity.openUrl("http://www.londoncityairport.com/travelandbooking/arrivals");
	}
}
