/*
 * Shared screen behaviour for the app's activities, built on AbstractCDSActivityCache and on the
 * application object from getCdsApp(), with dialogs and an error state kept as statics in
 * CDSApplication. It builds the options menu of links to other screens and leaves out the link to
 * the screen already showing. It shows logout, lost-connection, about and licence dialogs, whose
 * buttons are handled by listener classes that are given this activity. The optional adView
 * follows the lifecycle: it is resumed in onResume, and destroyed then cleared in onDestroy.
 * Failures are logged through Log and logException rather than thrown. Back goes to the map, and
 * Home is consumed while the application is locked.
 */
package com.zalvelin.android;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AbstractCDSActivity extends AbstractCDSActivityCache {

	/**
	 * Window flags that let a screen turn the device's screen on and show over the keyguard, full
	 * screen.
	 */
	public static final int SHOW_OVER_LOCK_SCREEN_FLAGS = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
			| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			| WindowManager.LayoutParams.FLAG_FULLSCREEN;

	/**
	 * Starts null and may stay null, so onResume and onDestroy check it before use; onDestroy sets
	 * it back to null after destroying it.
	 */
	protected AdView					adView;

	/**
	 * On Screen Orietation change of the Current Activity
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * In-App onCreate method
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Application Refresh Method
	 * @param savedInstanceState
	 */
	public void refreshCDS(Bundle savedInstanceState) {
		// Passes this activity to refreshCds. An Exception is logged and reported, while an Error
		// is only written to Log. The finally block hides the progress dialog and calls
		// killBackgroundApps in every case, even after a failure.
		try {
			refreshCds(this, savedInstanceState);
		} catch (Exception e) {
			// Log.e is skipped when the message is null, but logException still receives the
			// exception.
			if (e.getMessage() != null) {
				Log.e("AbstractCDSActivity", e.getMessage());
			}
			getCdsApp().logException("AbstractCDSActivity", "refreshCDS", e);
		} catch (Error e) {
			if (e.getMessage() != null) {
				Log.e("AbstractCDSActivity", e.getMessage());
			}

		} finally {
			getCdsApp().hideProgress();
			getCdsApp().killBackgroundApps();
		}
	}

	/**
	 * Dismiss open dialogs and release the Ad View
	 */
	@Override
	protected void onDestroy() {
		// Dismisses each shared dialog only if the application reports it as showing, and clears
		// both static references either way; any exception here is ignored.
		try {
			if (getCdsApp().isServerUpdateDialogShowing()) {
				CDSApplication.serverUpdateDialog.dismiss();
			}
			CDSApplication.serverUpdateDialog = null;
			if (getCdsApp().isProgressShowing()) {
				CDSApplication.progressDialog.dismiss();
			}
			CDSApplication.progressDialog = null;
		} catch (Exception ex) {

		}
		// Reset to 0 on every destroy, after the dialog step whatever its outcome.
		CDSApplication.errorState = 0;

		// The ad is destroyed in its own try block, so a failure is reported but still lets adView
		// be cleared and super.onDestroy run.
		try {
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AbstractCDSActivity", e.getMessage());
			}
			getCdsApp().logException("AbstractCDSActivity", "adView onDestroy", e);
		}
		adView = null;
		super.onDestroy();
	}

	/**
	 * Call Dialog box 'You have an Active Job! Are you sure you want to logout?'
	 */
	protected void showLogoutDialog() {
		// Uses this activity as the context, unlike showConnectionLostDialog, which uses the
		// application's current activity.
		AlertDialog logoutDialog = new AlertDialog.Builder(this).create();
		logoutDialog.setTitle("You have an Active Job");
		logoutDialog.setMessage("Are you sure you want to logout?");
		logoutDialog.setButton("Yes", new AbstractCDSActivityLogoutConfirmListener(this));
		logoutDialog.setButton2("No", new AbstractCDSActivityNeutralDialogListener(this));
		logoutDialog.show();
	}

	/**
	 * Call Dialog box 'You have Lost Intenet! Are you sure you want to exit?'
	 */
	public void showConnectionLostDialog() {
		try {
			// The dialog is attached to whatever activity the application reports as current. Any
			// failure is logged and sets errorState to 5 instead of propagating.
			AlertDialog connectionLostDialog = new AlertDialog.Builder(getCdsApp().getCurrentActivity()).create();
			connectionLostDialog.setTitle("You have lost intenet connection!");
			connectionLostDialog.setMessage("Are you sure you want to exit?");
			connectionLostDialog.setButton("Yes, Reject the Job.", new AbstractCDSActivityRejectJobDialogListener(this));
			connectionLostDialog.setButton2("No, Let me try again", new AbstractCDSActivityCancelDialogListener(this));
			connectionLostDialog.show();
		} catch (Exception ex) {
			Log.e("AbstractCDSActivity", "isServerUpdateDialogRunning " + ex.getMessage());
			getCdsApp().logException("AbstractCDSActivity", "isServerUpdateDialogRunning", ex);
			CDSApplication.errorState = 5;
		}
	}

	/**
	 * OnCreate Menu View
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		try {
			// Items are added in a fixed order. Each check looks at this activity's type, or for
			// history at the current activity, so the link to the screen already showing is
			// hidden. "Current Job" also needs an active job.
			if (getCdsApp().hasActiveJob() && !(this instanceof CurrentJobActivity)) {
				MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "Current Job");
				item.setIcon(android.R.drawable.ic_menu_today);
				item.setOnMenuItemClickListener(new AbstractCDSActivityCurrentJobMenuItemListener(this));
			}

			// Uses the application's current activity rather than this, and hides the entry on
			// both history screens.
			if (!(getCdsApp().getCurrentActivity() instanceof HistoryListActivity) && !(getCdsApp().getCurrentActivity() instanceof HistoryTabActivity)) {
				MenuItem item = menu.add(Menu.NONE, 2, Menu.NONE, "Job History");
				item.setIcon(android.R.drawable.ic_menu_recent_history);
				item.setOnMenuItemClickListener(new AbstractCDSActivityJobHistoryMenuItemListener(this));
			}

			// Navigation, About, the licence entry and Logout are added on every screen unless an
			// earlier step threw.
			MenuItem item = menu.add(Menu.NONE, 3, Menu.NONE, "Navigation");
			item.setIcon(android.R.drawable.ic_menu_mylocation);
			item.setOnMenuItemClickListener(new AbstractCDSActivityNavigationMenuItemListener(this));

			if (!(this instanceof ZonesActivity)) {
				item = menu.add(Menu.NONE, 4, Menu.NONE, "Zones View");
				item.setIcon(android.R.drawable.ic_menu_mylocation);
				item.setOnMenuItemClickListener(new AbstractCDSActivityZonesMenuItemListener(this));
			}
			if (!(this instanceof ChatActivity)) {
				item = menu.add(Menu.NONE, 5, Menu.NONE, "CDS Chatting");
				item.setIcon(android.R.drawable.ic_menu_send);
				item.setOnMenuItemClickListener(new AbstractCDSActivityChatMenuItemListener(this));
			}

			if (!(this instanceof AlertActivity)) {
				item = menu.add(Menu.NONE, 6, Menu.NONE, "CDS Alert");
				item.setIcon(android.R.drawable.ic_dialog_alert);
				item.setOnMenuItemClickListener(new AlertMenuItemListener(this));
			}

			if (!(this instanceof FlightScheduleActivity)) {
				item = menu.add(Menu.NONE, 7, Menu.NONE, "Flight Schedule");
				item.setIcon(android.R.drawable.ic_menu_mylocation);
				item.setOnMenuItemClickListener(new AbstractCDSActivityFlightScheduleMenuItemListener(this));
			}

			if (!(this instanceof BarChartActivity)) {
				item = menu.add(Menu.NONE, 8, Menu.NONE, "Jobs Bar Chart");
				item.setIcon(android.R.drawable.ic_menu_recent_history);
				item.setOnMenuItemClickListener(new AbstractCDSActivityBarchartMenuItemListener(this));
			}

			item = menu.add(Menu.NONE, 9, Menu.NONE, "About");
			item.setIcon(android.R.drawable.ic_dialog_info);
			item.setOnMenuItemClickListener(new AbstractCDSActivityAboutMenuItemListener(this));

			item = menu.add(Menu.NONE, 9, Menu.NONE, "Google Play Licence");
			item.setIcon(android.R.drawable.ic_dialog_info);
			item.setOnMenuItemClickListener(new AbstractCDSActivityLicenceMenuItemListener(this));

			item = menu.add(Menu.NONE, 10, Menu.NONE, "Logout");
			item.setIcon(android.R.drawable.ic_lock_power_off);
			item.setOnMenuItemClickListener(new AbstractCDSActivityLogoutMenuItemListener(this));

		} catch (Exception ex) {
			// An exception stops any further items from being added, but the ones already added
			// stay and the method still returns true, so the menu opens.
			Log.e("AbstractCDSActivity", "onCreateOptionsMenu " + ex.getMessage());
			getCdsApp().logException("AbstractCDSActivity", "onCreateOptionsMenu", ex);
			CDSApplication.errorState = 5;
		}
		return true;
	}

	/**
	 * Display About Dialog
	 */
	public void showAboutDialog() {

		showMessageDialog(
				"This is a CDS Android Client PDA application that enables CDS drivers interact and get integrated with the CDS - Cab Dispatch System installed at the Cab Office.\n CDS Cab Offices will be able to track drivers location and will be able to pass on Jobs using this application.\n Drivers and Cab Offices can also interchange Messages, Alerts and can also change their status and hence keep themselves in sync and connected with Cab Office.\n Maps and Navigation have also been added to help drivers navigate to the Base, PickUp and Drop locations.\n Job history and Bar chats are also added to help drivers see their archived Jobs.\n\nContact Details:\nAlex  @ 07700900123 & Sam @ 07700900456\nWeb: www.taxi-office.example",
				false);
	}

	/**
	 * Display Google Play Licences
	 */
	public void showLicenceDialog() {
		// The licence text comes from Google Play services and is shown with finish set to false.
		showMessageDialog(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this), false);
	}

	/**
	 * Display Message in a Dialog titled with the application version
	 * @param message
	 * @param finish
	 */
	protected void showMessageDialog(String message, final boolean finish) {

		// The title is "CDS Locked PDA v" while locked, otherwise "CDS PDA v", followed by the
		// client's app version. The dialog cannot be cancelled, so only OK closes it; its listener
		// gets the builder and the finish flag. If any step throws, nothing is shown.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle((CDSApplication.isLocked() ? "CDS Locked PDA v" : "CDS PDA v") + CDSApplication.getCdsClient().getAppVersion()).setMessage(message).setCancelable(false)
					.setNeutralButton(android.R.string.ok, new AbstractCDSActivityConfirmDialogListener(this, builder, finish));
			AlertDialog alert = builder.create();
			alert.setIcon(R.drawable.ic_launcher);
			alert.show();
		} catch (Exception e) {
		}
	}

	/**
	 * On Back Pressed
	 */
	@Override
	public void onBackPressed() {
		// super is never called, so Back does not run the default activity back handling; it sends
		// the user to the map.
		getCdsApp().goToMap();
	}

	/**
	 * Start Navigation
	 * @param view
	 */
	public void startNavigation(View view) {
		try {
			getCdsApp().startNavigation(this);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AbstractCDSActivity", e.getMessage());
			}
			getCdsApp().logException("AbstractCDSActivity", "startNavigation", e);
		} catch (Throwable e) {
			if (e.getMessage() != null) {
				Log.e("AbstractCDSActivity", e.getMessage());
			}
		}
	}

	/**
	 * On Hard Keys Pressed; the Home key is swallowed while locked
	 */
	@Override
	public boolean onKeyDown(int key, KeyEvent event) {

		// Checks both the key argument and the event's own code. Home is consumed only while the
		// application is locked; every other case gets the default handling.
		if (key == KeyEvent.KEYCODE_HOME || event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			if (CDSApplication.isLocked()) {
				return true;
			}
		}

		return super.onKeyDown(key, event);
	}

	/**
	 * Check Google Play Availability and resume the paused Ad Views
	 */
	@Override
	protected void onResume() {
		// Checks Play services after super.onResume. The ad resume has its own try block, so a
		// failure there is logged and reported without affecting the check.
		super.onResume();
		getCdsApp().checkPlayServices();
		try {
			if (adView != null) {
				adView.resume();
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("AbstractCDSActivity", e.getMessage());
			}

			getCdsApp().logException("AbstractCDSActivity", "adView onResume", e);
		}
	}

	/**
	 * Attach a particular Advertisement to this activity
	 * @param size	Size Of the Advert
	 * @param link
	 */
	protected void setupAdView(AdSize size, boolean link) {
		// Passes whatever adView currently holds, possibly null. Java passes the reference by
		// value, so addAdvert cannot assign this field through that argument.
		getCdsApp().addAdvert(this, size, adView, link);
	}

}
