/*
 * Handles the confirming button of the failed-logout dialog by closing the app locally without a
 * server logout. It resets notifications, disconnects the position tracker and stops the listener,
 * tracker and GCM services. It then either finishes the activity and kills the process, or goes
 * home when the app is locked. This repeats the shutdown that LogoutTask runs after a confirmed
 * logout.
 */
package com.zalvelin.android.task;

import android.content.DialogInterface;
import android.os.Debug;

import com.zalvelin.android.CDSSplashActivity;

class LogoutClickListener implements DialogInterface.OnClickListener {
	final LogoutTask task;

    LogoutClickListener(LogoutTask task) {
       this.task=task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
		task.getApp().getNotificationManager().cancelAll();
		// Leaves a single notification that opens the splash screen.
		task.getApp().showNotification(task.getApp().getCurrentActivity(), "Start Fleet Dispatch", CDSSplashActivity.class, 1, true);
		
		// The tracker is set to null so later checks see none.
		if(task.getApp().positionTracker!=null) {
			task.getApp().positionTracker.disconnect();
			task.getApp().positionTracker=null;
		}
		task.getApp().stopService(task.getApp().listenerIntent);
		task.getApp().stopService(task.getApp().positionTrackerIntent);
		task.getApp().stopService(task.getApp().gcmIntent);

		// killProcess ends the process, so on success nothing in this branch runs after it.
		if(!task.getApp().isLocked()) {
			task.getApp().getCurrentActivity().finish();
			task.getApp().getCurrentActivity().moveTaskToBack(true);
			try {
				Debug.stopMethodTracing();
			}
			catch(Exception e) {
				task.getApp().showToast("Exception in stopMethodTracing");
			}
			try {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			catch(Exception e) {
				task.getApp().showToast("Exception in Process.killProcess");
			}
		}
		else {
			task.getApp().goToHome();
		}
	}
}
