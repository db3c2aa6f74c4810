/*
 * Menu listener that asks its activity to show the about dialog and reports the click as handled.
 */
package com.zalvelin.android;

import android.view.MenuItem;

class AbstractCDSActivityAboutMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityAboutMenuItemListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Shows the about dialog.
		activity.showAboutDialog();
		// Returning true consumes the click, so Android does no further handling of the item.
		return true;
	}
}
