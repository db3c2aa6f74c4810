/*
 * Menu item listener that asks the application object to switch to the chat activity and returns
 * true so the click counts as consumed.
 */
package com.zalvelin.android;

import android.view.MenuItem;

class AbstractCDSActivityChatMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityChatMenuItemListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.getCdsApp().goToActivity(ActivityNames.chatActivityName);
		return true;
	}
}
