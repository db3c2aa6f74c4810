/*
 * Builds screens for a logged-in driver, reads their options-menu titles through Host.menu and
 * taps items through Host.tap, checking which screen each starts. A job stored with updateJob
 * turns the menus into their active-job form. Every test starts from reset statics with Wi-Fi
 * connected.
 */
package com.zalvelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalvelin.model.JobAction;
import com.zalvelin.model.JobSendStatus;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J4: the options menus of the screens, and the status steps of the current job's menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void newProcess() throws Exception {
		// reset must run before any login, or it would wipe the state the test sets up.
		Host.reset();
		Host.network(true);
	}

	/** Each item opens its screen; a screen does not list itself; Current Job only with an active job. */
	@Test
	public void screenMenuOpensEachScreen() {
		Host.login("ABC-d1", JobAction.PLOT);
		Activity zones = Robolectric.setupActivity(ZonesActivity.class);
		assertEquals(Arrays.asList("Job History", "Navigation", "CDS Chatting", "CDS Alert", "Flight Schedule",
				"Jobs Bar Chart", "About", "Google Play Licence", "Logout"), Host.menu(zones));
		Class<?>[] screens = {HistoryTabActivity.class, ChatActivity.class, AlertActivity.class, FlightScheduleActivity.class, BarChartActivity.class};
		String[] items = {"Job History", "CDS Chatting", "CDS Alert", "Flight Schedule", "Jobs Bar Chart"};
		// Items and expected screens are paired by index. Host.next pops one started screen per
		// tap, so an item that started nothing would fail on the null getClass().
		for (int i = 0; i < items.length; i++) {
			Host.tap(zones, items[i]);
			assertEquals(items[i], screens[i], Host.next().getClass());
		}

		// Logging in again with ACCEPTED and storing an accepted job gives the active-job menu,
		// which starts with Current Job.
		CDSApplication app = Host.login("ABC-d1", JobAction.ACCEPTED);
		app.updateJob(Host.job("101", "05/01/2026 09:30", JobSendStatus.ACCEPTED, "AB1 1AA", "2 : CD2 2BB : Low Rd"));
		Activity chart = Robolectric.setupActivity(BarChartActivity.class);
		// Only the first four titles are checked; the rest of the order is not.
		assertEquals(Arrays.asList("Current Job", "Job History", "Navigation", "Zones View"), Host.menu(chart).subList(0, 4));
		Host.tap(chart, "Current Job");
		assertTrue(Host.next() instanceof CurrentJobActivity);
		// With a job active, Logout shows a warning dialog instead of leaving.
		Host.tap(chart, "Logout");
		assertEquals("You have an Active Job", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** The history's own menu opens the same screens. */
	@Test
	public void historyMenuOpensEachScreen() {
		CDSApplication app = Host.login("ABC-d1", JobAction.ACCEPTED);
		app.updateJob(Host.job("101", "05/01/2026 09:30", JobSendStatus.ACCEPTED, "AB1 1AA", "2 : CD2 2BB : Low Rd"));
		Activity history = Robolectric.setupActivity(HistoryTabActivity.class);
		assertEquals(Arrays.asList("Current Job", "Navigation", "Zones View", "Chatting", "Alert", "Flight Schedule",
				"Jobs Bar Chart", "Logout"), Host.menu(history));
		Class<?>[] screens = {CurrentJobActivity.class, ZonesActivity.class, ChatActivity.class, AlertActivity.class, FlightScheduleActivity.class, BarChartActivity.class};
		String[] items = {"Current Job", "Zones View", "Chatting", "Alert", "Flight Schedule", "Jobs Bar Chart"};
		// The same index pairing as above, here over the history screen's own labels, such as
		// Chatting instead of CDS Chatting.
		for (int i = 0; i < items.length; i++) {
			Host.tap(history, items[i]);
			assertEquals(items[i], screens[i], Host.next().getClass());
		}
	}

	/** The current job's menu offers both next steps of its status (the second stands at statuses[1]). */
	@Test
	public void currentJobMenuOffersBothSteps() {
		// At pickup, the menu must list both POB and NOPICKUP, in any order.
		CDSApplication app = Host.login("ABC-d1", JobAction.ATPICKUP);
		app.updateJob(Host.job("101", "05/01/2026 09:30", JobSendStatus.ACCEPTED, "AB1 1AA", "2 : CD2 2BB : Low Rd"));
		Activity job = Robolectric.setupActivity(CurrentJobActivity.class);
		assertTrue(Host.menu(job).containsAll(Arrays.asList("POB", "NOPICKUP")));
	}
}
