/*
 * Dialog button listener that rejects the job on offer by recalling it with REJECTED status.
 */
package com.zalvelin.android;

import android.content.DialogInterface;

import com.zalvelin.model.JobSendStatus;

class AbstractCDSActivityRejectJobDialogListener implements DialogInterface.OnClickListener {
	final AbstractCDSActivity activity;

	AbstractCDSActivityRejectJobDialogListener(AbstractCDSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// reject the job
		if (activity.getCdsApp().getCurrentActivity() instanceof NewJobActivity) {
			// The exception is created only so the rejection is written to the app's exception log
			// before the job is recalled.
			activity.getCdsApp().logException("AbstractCDSActivity", "recallJob",
					new Exception("Job is Rejected due to internet Problems."));
			((NewJobActivity) activity.getCdsApp().getCurrentActivity()).recallJob(JobSendStatus.REJECTED);
		}
	}
}
