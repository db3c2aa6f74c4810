/*
 * View listener that leaves the alert screen for the map, handing navigation to the application.
 */
package com.zalvelin.android;

import android.view.View;

class AlertBackClickListener implements View.OnClickListener {

	final AlertActivity activity;

	AlertBackClickListener(AlertActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * The back button returns to the map; clicks are synchronized on this listener.
	 */
	@Override
	public synchronized void onClick(View v) {
		activity.getCdsApp().goToMap();
	}

}
