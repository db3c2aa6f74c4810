/*
 * Content for the TIMEOUT tab; both overrides only call HistoryListActivity, so list loading and
 * click handling come from that class.
 */
package com.zalvelin.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class HistoryTimeoutActivity extends HistoryListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}
}
