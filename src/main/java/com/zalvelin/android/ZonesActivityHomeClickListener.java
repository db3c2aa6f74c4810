/*
 * Home button listener of the zones screen that hands navigation to the application's goToMap.
 */
package com.zalvelin.android;

import android.view.View;

class ZonesActivityHomeClickListener implements View.OnClickListener {
	final ZonesActivity activity;

	ZonesActivityHomeClickListener(ZonesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Home on the zones screen navigates to the map.
		activity.getCdsApp().goToMap();
	}
}
