/*
 * View click listener on the flight schedule screen that opens one fixed airport flights web
 * address through the activity's openUrl.
 */
package com.zalvelin.android;

import android.view.View;

class LutonLinkClickListener implements View.OnClickListener {
	final FlightScheduleActivity activity;
	
	LutonLinkClickListener(FlightScheduleActivity activity) {
		this.activity = activity;
	}


	@Override
	public synchronized void onClick(View v) {
		activity.openUrl("http://www.london-luton.co.uk/en/flights/");
	}
}
