/*
 * Checks how the app starts in a fresh process: the launcher's hand-on to login or the map, its
 * offline message, upgrade of an older database that already holds a driver, and the map screen's
 * wake lock and bound services across its lifecycle. Each test starts from Host.reset, then sets
 * network state and opens screens through Robolectric, advancing the main looper so delayed
 * hand-ons run.
 */
package com.zalvelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.zalvelin.model.JobAction;

import java.time.Duration;
import java.util.Collections;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowDialog;

/** J1: the launcher opens with the app's Application and hands on to the login screen or the map (J3). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void newProcess() throws Exception {
		// Clears stored app state so each test starts as a new process would.
		Host.reset();
	}

	@Test
	public void splashOpensLoginWhenNoDriverIsStored() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CDSApplication);
		Host.network(true);
		CDSSplashActivity splash = Robolectric.setupActivity(CDSSplashActivity.class);
		// One second of looper time lets the launcher's delayed hand-on run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Activity login = Host.next();
		assertTrue(login instanceof LoginActivity);
		// With no stored driver, the user id field starts empty.
		assertEquals("", ((TextView) login.findViewById(R.id.userId)).getText().toString());
		assertTrue(splash.isFinishing());
	}

	/**
	 * An update of the app keeps the driver that version 14 of its database stored: the splash
	 * welcomes the driver, whose alert's thread ends with its toast, and opens the map.
	 */
	@Test
	public void splashWelcomesADriverStoredByAnOlderVersionAndOpensTheMap() throws Exception {
		Host.network(true);
		// Builds the old driverprofile table by hand with one stored, plotted driver and marks the
		// file as version 14, so opening it from the app goes through its upgrade path.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("cdsandroid.db"), null);
		old.execSQL("CREATE TABLE driverprofile(id integer primary key autoincrement, cell_id text not null, name text, driver_tag text,"
				+ " company_code text, userId text, password text, driver_status text, base_latitude text, base_longitude text, gcm_id text)");
		old.execSQL("INSERT INTO driverprofile(cell_id, name, driver_tag, userId, password, driver_status, base_latitude, base_longitude)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {"07700900001", "Dan", "D1", "ABC-d1", "pw", "PLOT", "51.5", "-0.1"});
		old.setVersion(14);
		old.close();
		// Threads alive now are set aside, so only the alert thread started by the splash is
		// waited for.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Robolectric.setupActivity(CDSSplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Host.next() instanceof MainActivity);
		assertTrue(Host.threadsEnd(before, "AlertThread", Duration.ofMillis(3500))); // a long toast's time
	}

	/**
	 * The main screen, opened while the heartbeat service runs, keeps the device awake while it is in
	 * front and lets it sleep when it leaves; stopped, it lets go of the services it bound.
	 */
	@Test
	public void mainScreenHoldsTheWakeLockAndServicesWhileInFront() {
		Host.login("ABC-d1", JobAction.PLOT);
		// The activity manager is made to list the heartbeat service as running, which is what the
		// map checks.
		ActivityManager.RunningServiceInfo heartbeat = new ActivityManager.RunningServiceInfo();
		heartbeat.service = new ComponentName(RuntimeEnvironment.getApplication(), CDSListenerService.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(heartbeat));
		ActivityController<MainActivity> map = Robolectric.buildActivity(MainActivity.class).setup();
		// The wake lock follows the foreground: held after resume, released on pause, held again
		// on resume.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		map.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		map.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		map.pause().stop();
		// After stop, no service connections remain bound.
		assertEquals(Collections.emptyList(), shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections());
	}

	@Test
	public void splashShowsMessageWhenOffline() {
		// With the network off, the splash shows a dialog instead of handing on.
		Host.network(false);
		Robolectric.setupActivity(CDSSplashActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please connect to the internet and try again!",
				shadowOf(dialog).getMessage().toString());
	}
}
