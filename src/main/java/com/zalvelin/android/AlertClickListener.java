package com.zalvelin.android;

import android.view.View;

class AlertClickListener implements View.OnClickListener {

	final AlertActivity activity;

	AlertClickListener(AlertActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Any click on the alert returns to the map; clicks are synchronized on this listener.
	 */
	@Override
	public synchronized void onClick(View v) {
		activity.getCdsApp().goToMap();
	}

}
