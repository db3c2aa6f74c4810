/*
 * Checks how the position tracker filters GPS fixes and stores accepted ones in the driver profile
 * and the application. It also checks how the tracker reconnects when the position stops changing,
 * and how the map reacts with GPS turned off. Each test starts with a reset host and a plotted
 * driver whose stored position is 51.5, -0.1. fix feeds the shadow LocationManager a fix after 30
 * s of looper time and lets the main looper handle it.
 */
package com.zalvelin.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.zalvelin.model.Driver;
import com.zalvelin.model.JobAction;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J19: position tracking through the fused location stand-in and the platform's LocationManager. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final CDSApplication app = CDSApplication.getInstance();
	private final LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void loggedInDriver() throws Exception {
		Host.reset();
		// AsyncTasks go to a paused executor, so background work queues there instead of running
		// on its own.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		// Stores a plotted driver at 51.5, -0.1 and reloads the profile, so any stored latitude
		// other than 51.5 must come from an accepted fix.
		app.saveDriverProfile(new Driver("07700900001", "ABC", "D7", "Dan"), JobAction.PLOT, "ABC-7", "pw",
				51.5, -0.1, 51.5, -0.1, "");
		app.refreshDriverProfile(true);
	}

	/** A GPS fix one update interval (25 s) after the last. */
	private void fix(double latitude, float accuracy, float speed) {
		// Thirty seconds, more than the 25 s interval, so each fix falls in a new update window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(-0.2);
		location.setAccuracy(accuracy);
		location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private double storedLatitude() {
		return Double.parseDouble(Host.stored("current_latitude"));
	}

	@Test
	public void fixesAreStoredAndPoorOnesDropped() {
		CDSPositionTracker tracker = Robolectric.buildService(CDSPositionTracker.class,
				new Intent(context, CDSPositionTracker.class)).create().get();

		// Accuracy of 200 m is rejected: both the stored and the in-memory latitude stay 51.5.
		fix(51.1, 200f, 1f);
		assertEquals(51.5, storedLatitude(), 1e-6);
		assertEquals(51.5, app.getCurrentLatitude(), 1e-6);

		// Accuracy of 20 m at speed 39.9 is accepted and stored.
		fix(51.2, 20f, 39.9f);
		assertEquals(51.2, storedLatitude(), 1e-4);
		assertEquals(51.2, app.getCurrentLatitude(), 1e-4);

		// The same accuracy at speed 39.95 is dropped, so the stored point and the tracker's own
		// fix stay at 51.2.
		fix(51.3, 20f, 39.95f);
		assertEquals(51.2, storedLatitude(), 1e-4);
		assertEquals(51.2, tracker.getMyGeoLocation().getLatitude(), 1e-4);
	}

	/** With no new fix the same point repeats: seven of them reconnect the client once, not every call after. */
	@Test
	public void unchangingPositionReconnectsOnce() {
		CDSPositionTracker tracker = Robolectric.buildService(CDSPositionTracker.class,
				new Intent(context, CDSPositionTracker.class)).create().get();
		// Uptime before the calls; ten calls costing exactly 500 ms show a single reconnect.
		long start = SystemClock.uptimeMillis();
		for (int i = 0; i < 10; i++) {
			tracker.getMyGeoLocation();
		}
		assertEquals(500, SystemClock.uptimeMillis() - start); // the reconnect holds the caller 500 ms
	}

	@Test
	public void mainScreenWithGpsOffOpensLocationSettings() {
		Host.network(true);
		// With the GPS provider off, the map shows a dialog at setup.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS is not enabled", shadowOf(dialog).getTitle());
		// Earlier started activities are cleared, so the next one read is the settings screen
		// opened by the positive button.
		shadowOf(context).clearNextStartedActivities();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(context).getNextStartedActivity().getAction());
	}
}
