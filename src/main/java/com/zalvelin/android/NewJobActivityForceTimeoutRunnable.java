/*
 * Forces a timeout on the job offered by NewJobActivity. This happens only when that screen is
 * still current, a driver is logged in, and at least two minutes have passed since the screen's
 * static startTime. In that case it stops the media player, marks the current job TIMEOUT, sets
 * the driver status to PLOT, returns to the map, and logs the event. In every other state it only
 * stops the media player.
 */
package com.zalvelin.android;

import java.util.Date;

import android.util.Log;

import com.zalvelin.model.JobAction;
import com.zalvelin.model.JobSendStatus;
import com.zalvelin.util.DateUtil;

class NewJobActivityForceTimeoutRunnable implements Runnable {
	final NewJobActivity activity;

	NewJobActivityForceTimeoutRunnable(NewJobActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String jobId = "";
		try {
			if (activity.getCdsApp().getCurrentActivity() instanceof NewJobActivity && activity.getCdsApp().isDriverLoggedIn()) {
				try {
					Date now = DateUtil.getCurrentDate();
					// 120000 ms is two minutes. A run 90 s after startTime returns here; a run 130
					// s after it goes on to the timeout.
					if (now.getTime() - NewJobActivity.startTime.getTime() < 120000L) {
						return;
					}
				} catch (Exception e) {
					// if something wrong with time then force the timeout
				}
				NewJobActivity.stopMediaPlayer();
				// The wake lock is released here and again in the finally block.
				activity.getCdsApp().releaseWakeLock(activity.wakeLock);
				Log.i("NewJobActivity", " forceTimeout");
				// With no current job, jobId stays empty and only the driver status, map and
				// logging steps run.
				if (activity.getCdsApp() != null && activity.getCdsApp().getCurrentJob() != null) {
					jobId = activity.getCdsApp().getCurrentJob().getJobId();
					activity.getCdsApp().updateJobStatus(activity.getCdsApp().getCurrentJob(), JobSendStatus.TIMEOUT);
				}
				activity.getCdsApp().updateDriverStatus(JobAction.PLOT);
				activity.getCdsApp().goToMap();
				activity.getCdsApp().logException("NewJobActivity", "Had to force timeout Job " + jobId,
						new Exception("Had to force timeout Job " + jobId));
			} else {
				NewJobActivity.stopMediaPlayer();
			}
		} catch (NullPointerException e) {
			if (e.getMessage() != null) {
				Log.e("NewJobActivity", "recallJob" + e.getMessage());
			}
			activity.getCdsApp().logException("NewJobActivity", "forceTimeout", e);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("NewJobActivity", "recallJob" + e.getMessage());
			}
			activity.getCdsApp().logException("NewJobActivity", "forceTimeout", e);
		} catch (Throwable e) {
			if (e.getMessage() != null) {
				Log.e("NewJobActivity", "recallJob" + e.getMessage());
			}
		} finally {
			activity.getCdsApp().releaseWakeLock(activity.wakeLock);
		}
		// This is skipped by the early two-minute return, although the finally block still runs;
		// it is reached after any caught failure.
		activity.overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
	}
}
