/*
 * Deletes the job shown by JobDetailActivity, held in its static currentJob, unless it is the
 * application's active current job. After deleting, it shows a toast, calls restoreUris and
 * refreshJobs, and returns to the history tab.
 */
package com.zalvelin.android;

import android.util.Log;
import android.view.View;

import com.zalvelin.model.ToastThread;

class JobDetailDeleteClickListener implements View.OnClickListener {
	final JobDetailActivity activity;

	JobDetailDeleteClickListener(JobDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			// Deletion is refused only when an active job exists and its id matches the shown
			// job's id; if either job is null, this check is skipped.
			if (activity.getCdsApp().hasActiveJob()) {
				if (activity.getCdsApp().getCurrentJob() != null && JobDetailActivity.currentJob!=null) {
					if (activity.getCdsApp().getCurrentJob().getJobId().equals(JobDetailActivity.currentJob.getJobId())) {
						new ToastThread("Current Job " + JobDetailActivity.currentJob.getJobId() + " cannot be deleted.", ToastThread.timeout5Seconds)
							.start();
						return;
					}
				}
			}

			// delete job
			activity.getCdsApp().deleteJob(JobDetailActivity.currentJob);

			// The id goes into the message only when the job and its id are both non-null;
			// otherwise the message ends with an empty string.
			new ToastThread("Successfully deleted Job " + (JobDetailActivity.currentJob!=null && JobDetailActivity.currentJob.getJobId()!=null ? JobDetailActivity.currentJob.getJobId() : ""), ToastThread.timeout5Seconds).start();

			activity.getCdsApp().restoreUris(activity, null);
			activity.getCdsApp().refreshJobs();

			activity.getCdsApp().goToActivity(ActivityNames.historyTabActivityName);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("JobDetailActivity", e.getMessage());
			}
			activity.getCdsApp().logException("JobDetailActivity", "delete.setOnClickListener", e);

		} catch (Throwable e) {
			if (e.getMessage() != null) {
				Log.e("JobDetailActivity", e.getMessage());
			}
		}
	}
}
