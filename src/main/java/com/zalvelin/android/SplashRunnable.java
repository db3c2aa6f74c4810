/*
 * Runs when the splash screen is done. A logged-in user with a driver record gets a welcome
 * message naming their user id, a notification and the map, while anyone else gets a start
 * notification and the home screen. In both cases the splash transition is applied and the splash
 * activity is finished, so Back does not return to it.
 */
package com.zalvelin.android;

import com.zalvelin.android.cleanup.NotificationSound;

class SplashRunnable implements Runnable {

	final CDSSplashActivity splashActivity;
	
	SplashRunnable(CDSSplashActivity splashActivity) {
		this.splashActivity = splashActivity;
	}

	@Override
	public void run() {
		if (splashActivity.getCdsApp().isDriverLoggedIn() && splashActivity.getCdsApp().getDriver() != null) {
			NotificationSound.play(null,("Welcome " + splashActivity.getCdsApp().getCdsUserId() + " to Fleetline"));
			splashActivity.getCdsApp().showNotification(splashActivity, splashActivity.getCdsApp().getCdsUserId() + " is logged in",CDSSplashActivity.class,1,true);
			splashActivity.getCdsApp().goToMap();
		}
		else {
			splashActivity.getCdsApp().showNotification(splashActivity, "Start Fleetline",CDSSplashActivity.class,1,true);
			splashActivity.getCdsApp().goToHome();
		}
		
		/* Apply the splash exit and main entry animation transitions. */
		splashActivity.overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
		splashActivity.finish();
	}
	
}
