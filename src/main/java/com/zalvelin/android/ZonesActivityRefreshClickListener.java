package com.zalvelin.android;

import android.view.View;

class ZonesActivityRefreshClickListener implements View.OnClickListener {
	final ZonesActivity activity;

	ZonesActivityRefreshClickListener(ZonesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Refresh on the zones screen navigates to the map.
		activity.getCdsApp().goToMap();
	}
}
