/*
 * A job-history list screen; both overrides just call HistoryListActivity, so the jobs listed come
 * from the status named in the launching intent.
 */
package com.zalvelin.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class HistoryRecallActivity extends HistoryListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * On selecting a single ListView item
	 * */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	
		super.onListItemClick(l, v, position, id);
	}
}
