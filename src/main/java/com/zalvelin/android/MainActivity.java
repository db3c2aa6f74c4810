/*
 * Home screen that shows over the lock screen and decides whether GCM must be registered. With no
 * network it only warns; otherwise, after a Play Services check, it registers with SYSTEMREFRESH
 * when there is no session time, and with REFRESHLOGIN when the GCM id is missing or empty or the
 * session is over two hours old. A wake lock is taken in onCreate and onResume and released in
 * onPause, onStop and onDestroy. Buttons go to listener classes, a geocoding thread starts for an
 * active job without coordinates, and logout asks for confirmation.
 */
package com.zalvelin.android;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.zalvelin.model.SyncType;
import com.google.android.gms.ads.AdSize;

public class MainActivity extends AbstractCDSActivity {
	private Button currentJobButton;
	private Button historyButton;
	private Button chattingButton;
	private Button alertButton;
	private Button flightScheduleButton;
	private Button zonesButton;
	private Button aboutButton;
	private Button barChartButton;
	PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	       try {
	    	   super.onCreate(savedInstanceState);
	    	   // dismiss keyguard, show when locked, turn screen on, fullscreen
	    	   getWindow().setFlags(SHOW_OVER_LOCK_SCREEN_FLAGS, SHOW_OVER_LOCK_SCREEN_FLAGS);
		       setContentView(R.layout.mainview);
		       // The network warning branch skips every registration step; button setup below runs
		       // in both cases.
		       if (this.getCdsApp() != null && !this.getCdsApp().isNetworkAvailable()) {
					showMessageDialog("Please connect to the internet and try again!", false);
		       }
		       else {
						if(this.getCdsApp().checkPlayServices()) {
							if(this.getCdsApp() != null) {
								if(this.getCdsApp().getSessionTime() == null) {
									// register
									this.getCdsApp().registerGcm(SyncType.SYSTEMREFRESH);
								}
								else {
									if(CDSApplication.getGcmId()== null ||
											CDSApplication.getGcmId().equals("")) {
											//	re-register
											this.getCdsApp().registerGcm(SyncType.REFRESHLOGIN);
									}
									else {
										// check time validity
										 long timeDiff =0;
										 if(this.getCdsApp().getSessionTime() != null) {
											 timeDiff = System.currentTimeMillis() - this.getCdsApp().getSessionTime();
											 // 2 hr validity
											 long sessionValidity = 2*60*60*1000;
											 // 2*60*60*1000 is 7,200,000 ms; a session started
											 // three hours ago gives 10,800,000 and re-registers,
											 // while one started an hour ago gives 3,600,000 and
											 // does nothing.
											 if(timeDiff > sessionValidity) {
												 this.getCdsApp().registerGcm(SyncType.REFRESHLOGIN);
											 }
										 }
									}
								}
							}
						}
				}
		       // The returned lock replaces the field; onResume takes it again the same way.
		       wakeLock = this.getCdsApp().acquireWakeLock(this, wakeLock, "MainActivity");
		       this.refreshCDS(savedInstanceState);
		       currentJobButton = (Button) findViewById(R.id.ButtonCurrentJob);
		       historyButton = (Button) findViewById(R.id.ButtonHistory);
		       chattingButton = (Button) findViewById(R.id.ButtonChatting);
		       alertButton = (Button) findViewById(R.id.ButtonAlert);
		       flightScheduleButton = (Button) findViewById(R.id.buttonFlightSchedule);
		       zonesButton = (Button) findViewById(R.id.ButtonZones);
		       barChartButton = (Button) findViewById(R.id.ButtonBarChart);
		       aboutButton = (Button) findViewById(R.id.ButtonAbout);
		       this.updateCurrentJobButton();
		       currentJobButton.setOnClickListener(new MainActivityCurrentJobClickListener(this));
		       historyButton.setOnClickListener(new MainActivityJobHistoryClickListener(this));
			   chattingButton.setOnClickListener(new MainActivityChattingClickListener(this));
			   alertButton.setOnClickListener(new MainActivityAlertClickListener(this));
			   flightScheduleButton.setOnClickListener(new MainActivityFlightScheduleClickListener(this));
			   barChartButton.setOnClickListener(new MainActivityBarchartClickListener(this));
			   zonesButton.setOnClickListener(new MainActivityViewZonesClickListener(this));
			   aboutButton.setOnClickListener(new MainActivityAboutClickListener(this));
			   // start navigation thread if there is an active job
			   if(CDSApplication.hasActiveJob()) {
				   // The thread starts only when there is no pickup point and the drop list is
				   // null or empty; geocoding runs off the UI thread.
				   if(CDSApplication.pickupLatLng == null &&
						   (CDSApplication.dropLatLngs == null ||
						   CDSApplication.dropLatLngs.size() == 0)) {
					   Thread geocodeThread = new Thread(new MainActivityGeocodeRunnable(this));
					   geocodeThread.start();
				   }
			   }
			   this.setupAdView(AdSize.BANNER, true);
	       } catch (Exception ex) {
	    	   if(ex.getMessage() != null) {
	    		   Log.e("MainActivity", ex.getMessage());
	    	   }
	    	   this.getCdsApp().logException("MainActivity", "onCreate", ex);
	       } catch (Throwable ex) {
	    	   if(ex.getMessage() != null) {
	    		   Log.e("MainActivity", ex.getMessage());
	    	   }
	       }
	}

	public void cdsLogout(View view) {
		try {
			// Logout is refused with a toast while a job is active.
			if(!CDSApplication.hasActiveJob()) {
				final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("Logout Confirmation!");
			    // Setting Dialog Message
				alertDialog.setMessage("Are you sure you want to logout?");
			    // Setting Positive "Yes" Button
				alertDialog.setButton("Yes", new MainActivityLogoutClickListener(this));
				alertDialog.setButton2("No", new MainActivityDismissDialogClickListener(this));
				// Showing Alert Message
				alertDialog.show();
				// The handler is created on the UI thread, and after 8000 ms the runnable closes
				// the dialog if the driver has not answered.
				final Handler handler = new Handler();
				final Runnable runnable = new MainActivityDismissDialogRunnable(this, alertDialog);
				// set delayed close
				handler.postDelayed(runnable, 8000);
				// The dismiss listener gets the same handler and runnable as the delayed close.
				alertDialog.setOnDismissListener(new MainActivityDialogDismissListener(this, handler, runnable));
			}
			else {
				this.getCdsApp().showToast("You have an active Job. Please clear the Job first");
			}
		} catch (Exception ex) {
			if(ex.getMessage() != null) {
				Log.e("MainActivity", ex.getMessage());
			}
			this.getCdsApp().logException("MainActivity", "cdsLogout", ex);
		} catch (Throwable ex) {
			if(ex.getMessage() != null) {
				Log.e("MainActivity", ex.getMessage());
			}
		}
	}

	protected synchronized boolean updateCurrentJobButton() {
		boolean status = false;
		// Returns whether the application reports the button as enabled; when it is, the button is
		// enabled only if a current job exists, and otherwise it is disabled.
		if(this.getCdsApp().isButtonEnabled()) {
			status = true;
			if(CDSApplication.getCurrentJob() != null) {
				currentJobButton.setEnabled(true);
			}
		}
		else {
			currentJobButton.setEnabled(false);
		}
		return status;
	}

	@Override
	public void onBackPressed() {
       // The back key is ignored on this screen.
       return;
	}

	@Override
	protected void onStop() {
		// Release happens at each of onPause, onStop and onDestroy, paired with the acquire in
		// onCreate and onResume.
		this.getCdsApp().releaseWakeLock(wakeLock);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		this.getCdsApp().releaseWakeLock(wakeLock);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		this.getCdsApp().releaseWakeLock(wakeLock);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Taken again each time the screen comes back, as onPause lets it go.
		wakeLock = this.getCdsApp().acquireWakeLock(this, wakeLock, "MainActivity");
	}
}
