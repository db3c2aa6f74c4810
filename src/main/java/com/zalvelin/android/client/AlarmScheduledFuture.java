/*
 * A future whose only real behaviour is cancel. Cancel stops the scheduler's current heartbeat
 * alarm, clears the static heartbeat runnable and marks the future cancelled. The Delayed and
 * result methods return fixed values (zero delay, equal ordering, null result), so get never
 * blocks.
 */
package com.zalvelin.android.client;

import android.util.Log;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class AlarmScheduledFuture implements ScheduledFuture {

	final AlarmScheduledExecutor executor;
	private boolean cancelled;

	AlarmScheduledFuture(AlarmScheduledExecutor executor) {
		super();

		this.executor = executor;
		this.cancelled = false;

	}

	@Override
	public int compareTo(Object another) {
		return compareDelay((Delayed) another);
	}

	@Override
	public Object get() {
		return getResult();
	}

	@Override
	public Object get(long timeout, TimeUnit unit) {
		return getResultTimed(timeout, unit);
	}

	@Override
	public long getDelay(TimeUnit unit) {
		return 0;
	}

	public int compareDelay(Delayed delayed) {
		return 0;
	}

	public Integer getResult() {
		return null;
	}

	public Integer getResultTimed(long timeout, TimeUnit unit) {
		return null;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		try {
			// The intent is read at cancel time, so this stops whichever heartbeat intent was
			// created last, even if a later schedule call created it.
			executor.scheduler.alarmManager.cancel(executor.scheduler.getHeartbeatPendingIntent());
			// With the runnable null, sendHeartbeat takes its else branch and restarts the
			// heartbeat whenever a non-splash, non-login activity is current.
			CDSScheduler.heartbeatRunnable = null;
			this.cancelled = true;
		} catch (Exception ex) {
			Log.e("CDSScheduler", "scheduleAtFixedRate.cancel", ex);
			CDSScheduler.getApplication().logException("CDSScheduler", "scheduleAtFixedRate.cancel", ex);
		} catch (Throwable th) {
			Log.e("CDSScheduler", "scheduleAtFixedRate.cancel", th);
		}
		// The result is true even when the cancel above threw. In that case isCancelled and isDone
		// stay false.
		return true;
	}

	@Override
	public boolean isCancelled() {
		return this.cancelled;
	}

	@Override
	public boolean isDone() {
		return this.cancelled;
	}

	
}
