/*
 * Click listener for the zones screen's back control that acts like the system back key by calling
 * the activity's onBackPressed.
 */
package com.zalvelin.android;

import android.view.View;

class ZonesActivityBackClickListener implements View.OnClickListener {
	final ZonesActivity activity;

	ZonesActivityBackClickListener(ZonesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.onBackPressed();
	}
}
