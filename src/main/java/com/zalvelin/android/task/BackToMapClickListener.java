/*
 * Dialog button listener used by LogoutTask that takes the driver back to the map. It resets the
 * status when no job is active, restarts the heartbeat and then shows the map.
 */
package com.zalvelin.android.task;

import android.content.DialogInterface;

import com.zalvelin.android.CDSApplication;
import com.zalvelin.model.JobAction;

class BackToMapClickListener implements DialogInterface.OnClickListener {
    final LogoutTask task;

    BackToMapClickListener(LogoutTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a driver with no active job is set back to PLOT; an active job keeps its current
        // status.
        if (!CDSApplication.hasActiveJob()) {
            this.task.getApp().updateDriverStatus(JobAction.PLOT);
        }
        // The heartbeat restarts in both cases, after any status update, and only then does the
        // map open.
        this.task.getApp().startHeartbeat();
        this.task.getApp().goToMap();
    }
}
