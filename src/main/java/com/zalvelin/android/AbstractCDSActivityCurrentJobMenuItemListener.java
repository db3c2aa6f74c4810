/*
 * Menu listener that starts the current-job screen through the application's navigation. The
 * intent it builds carries the application's current job, so the screen opens on that job.
 */
package com.zalvelin.android;

import android.content.Intent;
import android.view.MenuItem;

import com.zalvelin.model.Job;

class AbstractCDSActivityCurrentJobMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityCurrentJobMenuItemListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Opens the current-job screen, passing the current job as an extra keyed by the Job class
		// name.
		Intent intent = new Intent(ActivityNames.currentJobActivityName);
		// The job is read from the application at click time, not when the listener is built, so
		// the screen gets the job as it is at that moment.
		intent.putExtra(Job.class.getName(), activity.getCdsApp().getCurrentJob());
		// goToActivity is given the prepared Intent here rather than a name, so the extra travels
		// with it.
		activity.getCdsApp().goToActivity(intent);
		return true;
	}
}
