/*
 * View click listener for the flight schedule screen that returns the user to the map through the
 * application's goToMap.
 */
package com.zalvelin.android;

import android.view.View;

class FlightScheduleCloseClickListener implements View.OnClickListener {
	final FlightScheduleActivity activity;
	
	FlightScheduleCloseClickListener(FlightScheduleActivity activity) {
		this.activity = activity;
	}


	@Override
	public synchronized void onClick(View v) {
		activity.getCdsApp().goToMap();
	}
}
