/*
 * Binding callbacks for the history screen's connection to the app's service. On connect they
 * store the bound flag and the service on the activity, start the heartbeat and, for a listener
 * service, run the activity's service intent. On disconnect they play an end-of-session sound and
 * clear both fields.
 */
package com.zalvelin.android;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zalvelin.android.cleanup.NotificationSound;
import com.zalvelin.android.cleanup.SoundType;

class HistoryServiceConnection implements ServiceConnection {
	final HistoryListActivity historyActivity;
	
	HistoryServiceConnection(HistoryListActivity historyActivity) {
		this.historyActivity = historyActivity;
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		try {
			NotificationSound.play(SoundType.ENDOFSESSION,"Service is disconnected");
			historyActivity.bound = false;
			historyActivity.wakefulService = null;
		}
		catch (Exception ex) {
			Log.i("HistoryListActivity","onServiceDisconnected");
			historyActivity.getCdsApplication().logException("HistoryListActivity","onServiceDisconnected",ex);
		}
		
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		try {
			historyActivity.bound = true;
			// Bound to the service: cast the IBinder and get the service instance.
			CDSServiceBinder binder = (CDSServiceBinder)service;
			historyActivity.wakefulService = binder.getService();
			
			// Skipped while the login screen is current, so neither the heartbeat nor the intent
			// handling starts from there.
			if (!(historyActivity.getCdsApplication().getCurrentActivity() instanceof LoginActivity)) {	
				historyActivity.getCdsApplication().startHeartbeat();
				// onHandleIntent is called directly, so the intent runs on this callback's main
				// thread instead of the service's worker queue.
				if (historyActivity.wakefulService instanceof CDSListenerService) {
					((CDSListenerService)historyActivity.wakefulService).onHandleIntent(historyActivity.serviceIntent);	
				} 
			}
		} catch (Exception ex) {
			Log.i("HistoryListActivity", "onServiceConnected");
			historyActivity.getCdsApplication().logException("HistoryListActivity","onServiceConnected",ex);			
		} catch (Throwable ex) {
			Log.e("HistoryListActivity", "onServiceConnected", ex);
		}
		
	}
}
