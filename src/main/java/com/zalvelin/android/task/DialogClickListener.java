package com.zalvelin.android.task;

import android.content.DialogInterface;

import com.zalvelin.android.CDSApplication;
import com.zalvelin.model.JobAction;

class DialogClickListener implements DialogInterface.OnClickListener {
    final LogoutTask activity;

    DialogClickListener(LogoutTask activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.getApp();
        // Only a driver with no active job is set back to PLOT; an active job keeps its current
        // status.
        if (!CDSApplication.hasActiveJob()) {
            this.activity.getApp().updateDriverStatus(JobAction.PLOT);
        }
        this.activity.getApp().startHeartbeat();
        this.activity.getApp().goToMap();
    }
}
