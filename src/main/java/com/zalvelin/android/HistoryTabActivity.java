/*
 * Builds a four-tab history screen, one tab per JobSendStatus (ACCEPTED, REJECTED, RECALL,
 * TIMEOUT), each backed by its own child activity. Every tab's Intent carries the status name as
 * an extra, and the selected tab index is kept in a static field so the screen reopens on the tab
 * last used. onCreate, onStart and onResume each check login first and leave for the splash screen
 * when no driver is logged in. Between onStart and onStop the activity holds a binding to
 * CDSListenerService. The back key, back button and options menu hand control to listener classes
 * or the main activity.
 */
package com.zalvelin.android;

import android.app.TabActivity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TabHost;

import com.zalvelin.android.client.CDSAndroidClient;
import com.zalvelin.model.JobSendStatus;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class HistoryTabActivity extends TabActivity implements	TabHost.OnTabChangeListener {
	private TabHost tabHost;
	/**
	 * Static, so it outlives this activity instance: onTabChanged writes it and onCreate restores
	 * it, keeping the last chosen tab for as long as the process lives.
	 */
	private static int currentTabIndex = 0;
	private Button backButton;
	public Intent serviceIntent;
	public boolean serviceBound;
	public WakefulIntentService intentService;
	/**
	 * The same connection object must be passed to bindService in onStart and to unbindService in
	 * onStop.
	 */
	ServiceConnection serviceConnection = new HistoryTabServiceConnection(this);
	protected AdView adView;

	@SuppressWarnings("deprecation")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			CDSApplication.setCurrentActivity(this);
			// make sure logged in
			ensureLoggedIn();
			setContentView(R.layout.historytabview);
			tabHost = getTabHost();
			TabHost.TabSpec acceptedSpec;
			Intent acceptedIntent;
			// The status name serves as tab id, tab label and Intent extra, keyed by the
			// JobSendStatus class name, so the child activity can tell which status it lists.
			acceptedSpec = tabHost.newTabSpec(JobSendStatus.ACCEPTED.name());
			acceptedIntent = new Intent(this, HistoryAcceptedActivity.class);
			acceptedIntent.putExtra(JobSendStatus.class.getName(), JobSendStatus.ACCEPTED.name());
			acceptedSpec.setIndicator(JobSendStatus.ACCEPTED.name());
			acceptedSpec.setContent(acceptedIntent);
			TabHost.TabSpec rejectedSpec = tabHost.newTabSpec(JobSendStatus.REJECTED.name());
			Intent rejectedIntent = new Intent(this, HistoryRejectedActivity.class);
			rejectedIntent.putExtra(JobSendStatus.class.getName(), JobSendStatus.REJECTED.name());
			rejectedSpec.setIndicator(JobSendStatus.REJECTED.name());
			rejectedSpec.setContent(rejectedIntent);
			TabHost.TabSpec recallSpec = tabHost.newTabSpec(JobSendStatus.RECALL.name());
			Intent recallIntent = new Intent(this, HistoryRecallActivity.class);
			recallIntent.putExtra(JobSendStatus.class.getName(), JobSendStatus.RECALL.name());
			recallSpec.setIndicator(JobSendStatus.RECALL.name());
			recallSpec.setContent(recallIntent);
			TabHost.TabSpec timeoutSpec = tabHost.newTabSpec(JobSendStatus.TIMEOUT.name());
			Intent timeoutIntent = new Intent(this, HistoryTimeoutActivity.class);
			timeoutIntent.putExtra(JobSendStatus.class.getName(), JobSendStatus.TIMEOUT.name());
			timeoutSpec.setIndicator(JobSendStatus.TIMEOUT.name());
			timeoutSpec.setContent(timeoutIntent);
			// Add tab to Activity
			tabHost.addTab(acceptedSpec);
			tabHost.addTab(rejectedSpec);
			tabHost.addTab(recallSpec);
			tabHost.addTab(timeoutSpec);
			// Registered only after all four addTab calls, so adding tabs does not overwrite the
			// saved index; setCurrentTab then restores it, and it is always 0 to 3.
			tabHost.setOnTabChangedListener(this);
			tabHost.setCurrentTab(currentTabIndex);
			backButton = (Button) findViewById(R.id.backHT);
			backButton.setOnClickListener(new HistoryTabBackClickListener(this));
			this.getCdsApplication().addAdvert(this, AdSize.BANNER, this.adView, true);
		} catch (Exception ex) {
			// Log.e is skipped for a null message; the failure still goes to logException, and the
			// activity stays open with whatever was built before the exception.
			if(ex.getMessage() != null) {
				Log.e("HistoryTabActivity", ex.getMessage());
			}
			this.getCdsApplication().logException("HistoryTabActivity", "onCreate", ex);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// The index follows add order: 0 accepted, 1 rejected, 2 recall, 3 timeout.
		currentTabIndex = tabHost.getCurrentTab();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Current Job is added only while a job is active; the ids are Menu.FIRST, then 3 to 8 and
		// 10, and all use order 0, so items show in the order they are added.
		if(CDSApplication.hasActiveJob()) {
			MenuItem menuCurrentJob = menu.add(0, Menu.FIRST, 0, "Current Job");
			menuCurrentJob.setIcon(android.R.drawable.ic_menu_today);
			menuCurrentJob.setOnMenuItemClickListener(new HistoryTabJobMenuItemListener(this));
		}
		MenuItem menuNavigation = menu.add(0, 3, 0, "Navigation");
		menuNavigation.setIcon(android.R.drawable.ic_menu_mylocation);
		menuNavigation.setOnMenuItemClickListener(new HistoryTabNavigationMenuItemListener(this));

		MenuItem menuZones = menu.add(0, 4, 0, "Zones View");
		menuZones.setIcon(android.R.drawable.ic_menu_mapmode);
		menuZones.setOnMenuItemClickListener(new HistoryTabZonesMenuItemListener(this));

		MenuItem menuChatting = menu.add(0, 5, 0, "Chatting");
		menuChatting.setIcon(android.R.drawable.ic_menu_send);
		menuChatting.setOnMenuItemClickListener(new HistoryTabChatMenuItemListener(this));
		MenuItem menuAlert = menu.add(0, 6, 0, "Alert");
		menuAlert.setIcon(android.R.drawable.ic_dialog_alert);
		menuAlert.setOnMenuItemClickListener(new HistoryTabAlertMenuItemListener(this));
		MenuItem menuFlightSchedule = menu.add(0, 7, 0, "Flight Schedule");
		menuFlightSchedule.setIcon(android.R.drawable.ic_menu_manage);
		menuFlightSchedule.setOnMenuItemClickListener(new HistoryTabFlightScheduleMenuItemListener(this));
		MenuItem menuBarChart = menu.add(0, 8, 0, "Jobs Bar Chart");
		menuBarChart.setIcon(android.R.drawable.ic_menu_recent_history);
		menuBarChart.setOnMenuItemClickListener(new HistoryTabBarChartMenuItemListener(this));
		MenuItem menuLogout = menu.add(0, 10, 0, "Logout");
		menuLogout.setIcon(android.R.drawable.ic_lock_power_off);
		menuLogout.setOnMenuItemClickListener(new HistoryTabLogoutMenuItemListener(this));
		return true;
	}

	@Override
	protected void onResume() {
		CDSApplication.setCurrentActivity(this);
		// Profile and job are refreshed before the login check, and super.onResume runs last.
		this.getCdsApplication().refreshDriverProfile(false);
		this.getCdsApplication().refreshJob(false);
		// make sure logged in
		ensureLoggedIn();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// return to main activity
		this.goToMainActivity();
	}

	public void goToMainActivity() {
		try {
			// Main activity is started by its action name; this activity is not finished here.
			Intent nextActivity = new Intent(ActivityNames.mainActivityName);
			CDSAndroidClient.startActivityWithData(this, nextActivity);
		} catch (Exception ex) {
			if(ex.getMessage() != null) {
				Log.e("HistoryTabActivity", ex.getMessage());
			}
			this.getCdsApplication().logException("HistoryTabActivity", "goToMainActivity", ex);
		}
	}

	@Override
	protected void onStart() {
        super.onStart();
        try {
        	// make sure logged in
    		ensureLoggedIn();
	        serviceIntent = new Intent(this, CDSListenerService.class);
	        // BIND_AUTO_CREATE creates CDSListenerService if it is not already running; a failure
	        // is logged and the screen works without the binding.
	        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        }
        catch (Exception ex) {
        	Log.i("HistoryTabActivity", "Exception in ServiceConnection");
        	this.getCdsApplication().logException("HistoryTabActivity", "onStart", ex);
        }
	}

	@Override
	protected void onStop() {
        super.onStop();
        // unbindService throws IllegalArgumentException for a connection that is not registered,
        // so it runs only while serviceBound is true; resetting the flag stops a later onStop from
        // unbinding twice.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
	}

	/**
	 * When no driver is logged in, this finishes the activity and opens the splash screen, but the
	 * caller keeps running after it returns.
	 */
	public void ensureLoggedIn() {
		if(!this.getCdsApplication().isDriverLoggedIn()) {
			Intent loginIntent = new Intent(this, CDSSplashActivity.class);
			this.finish();
			startActivity(loginIntent);
		}
	}

	/**
	 * Returns the current CDS Application instance
	 */
	public CDSApplication getCdsApplication() {
		// Every call returns the same process-wide application instance.
		return CDSApplication.getInstance();
	}
}
