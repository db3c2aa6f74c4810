/*
 * View click listener for the current-job screen that sends the user back to the map through the
 * application's goToMap.
 */
package com.zalvelin.android;

import android.view.View;

class CurrentJobCloseClickListener implements View.OnClickListener {

	final CurrentJobActivity jobActivity;
	
	CurrentJobCloseClickListener(CurrentJobActivity jobActivity) {
		this.jobActivity = jobActivity;
	}
	@Override
	public synchronized void onClick(View v) {
		jobActivity.getCdsApp().goToMap();
	}
}
