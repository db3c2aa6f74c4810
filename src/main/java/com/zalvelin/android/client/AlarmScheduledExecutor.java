/*
 * Replaces thread-pool timing in scheduleAtFixedRate with a repeating AlarmManager alarm. The
 * command is stored on the CDSScheduler as the heartbeat runnable, and any earlier heartbeat alarm
 * is cancelled. A wakeup alarm is then armed with a fresh pending intent at the given period. The
 * returned AlarmScheduledFuture cancels that alarm, and this method never hands the command to the
 * pool thread created by super(1).
 */
package com.zalvelin.android.client;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AlarmScheduledExecutor extends ScheduledThreadPoolExecutor {

	final CDSScheduler scheduler;

	public AlarmScheduledExecutor(CDSScheduler scheduler) {
		super(1);
		this.scheduler = scheduler;
	}

	@Override
	public ScheduledFuture scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {

		try {
			scheduler.setHeartbeatRunnable(command);
			// AlarmManager takes milliseconds, so both values are converted from unit. For
			// example, a delay of 50 SECONDS becomes 50000.
			initialDelay = TimeUnit.MILLISECONDS.convert(initialDelay, unit);
			period = TimeUnit.MILLISECONDS.convert(period, unit);

			scheduler.alarmManager = (AlarmManager) CDSScheduler.getApplication().getSystemService(Context.ALARM_SERVICE);
			if (scheduler.getHeartbeatPendingIntent() != null) {
				scheduler.alarmManager.cancel(scheduler.getHeartbeatPendingIntent());
			}
			// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so the first trigger
			// comes initialDelay ms from now.
			scheduler.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, initialDelay + SystemClock.elapsedRealtime(), period,
					scheduler.getNewHeartbeatPendingIntent());
			return new AlarmScheduledFuture(this);
		} 
		
		catch (Exception ex) {
			Log.e("CDSScheduler", "scheduleAtFixedRate", ex);
			CDSScheduler.getApplication().logException("CDSScheduler", "scheduleAtFixedRate", ex);
		} catch (Throwable th) {
			Log.e("CDSScheduler", "scheduleAtFixedRate", th);
		}
		// Reached only after a failure above: it logs a marker exception and returns null, so the
		// caller gets no future to cancel.
		try 
		{
			CDSScheduler.getApplication().logException("CDSScheduler", "scheduleAtFixedRate", new Exception("Returning Null"));
		}
		catch (Exception ex1) {}
		return null;
	}



}
