/*
 * Menu item listener that has the application object start navigation, passing the owning
 * activity, then returns true so the click counts as handled.
 */
package com.zalvelin.android;

import android.view.MenuItem;

class AbstractCDSActivityNavigationMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityNavigationMenuItemListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.getCdsApp().startNavigation(activity);
		return true;
	}
}
