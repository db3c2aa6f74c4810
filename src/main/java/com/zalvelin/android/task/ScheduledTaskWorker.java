/*
 * Performs one server update poll on its own thread. run asks the shared client to handle updates
 * for the current driver's tag, reaching the application through the ScheduledTask that started
 * it. ScheduledTask starts it only when a driver is present. Failures are logged and do not leave
 * the thread.
 */
package com.zalvelin.android.task;

import android.util.Log;

import com.zalvelin.android.CDSApplication;
import com.zalvelin.model.error.ServiceException;

class ScheduledTaskWorker implements Runnable {
	final ScheduledTask scheduledTask;

	ScheduledTaskWorker(final ScheduledTask scheduledTask) {
		this.scheduledTask = scheduledTask;
	}

	@Override
	public void run () {
		try {
			// If getDriver() returns null here, the NullPointerException is caught by the generic
			// Exception handler below.
			CDSApplication.getCdsClient().handleUpdates(this.scheduledTask.getApplication().getDriver().getDriverTag());
		} catch (final ServiceException ex) {
			Log.e("CDSScheduledTask", "CDSScheduledTask", ex);
			this.scheduledTask.getApplication().logException("CDSScheduledTask", "CDSScheduledTask", ex);
		} catch (Exception e) {
			Log.e("CDSScheduledTask", "CDSScheduledTask", e);
			this.scheduledTask.getApplication().logException("CDSScheduledTask", "CDSScheduledTask", e);
		} catch (Throwable t) {
			Log.e("CDSScheduledTask", "CDSScheduledTask", t);
		}
	}
}
