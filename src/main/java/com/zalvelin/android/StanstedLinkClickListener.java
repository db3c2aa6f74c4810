/*
 * View click listener on the flight schedule screen that passes one fixed airport live arrivals
 * web address to the activity's openUrl.
 */
package com.zalvelin.android;

import android.view.View;

class StanstedLinkClickListener implements View.OnClickListener {
		final FlightScheduleActivity activity;
		
		StanstedLinkClickListener(FlightScheduleActivity activity) {
			this.activity = activity;
		}


		@Override
		public synchronized void onClick(View v) {
			activity.openUrl("http://www.stanstedairport.com/flight-information/live-flight-arrivals");
		}
}
