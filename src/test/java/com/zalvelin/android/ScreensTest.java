/*
 * Screen tests for zones, the flight schedule, navigation, the About and licence dialogs and the
 * ad view, each starting from reset statics with Wi-Fi connected. Screens are built with
 * Robolectric or reached by a click and Host.next, and dialogs and started intents are read back
 * from Robolectric's shadows. The navigation tests add geocoder places and a simulated GPS fix
 * before tapping, so each expected directions query follows from those coordinates.
 */
package com.zalvelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalvelin.model.JobAction;
import com.zalvelin.model.JobSendStatus;
import com.zalvelin.model.ZoneEntry;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J14 zones, J15 flight schedule, J16 navigation, J21 About, Licence and the ad placeholder. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void newProcess() throws Exception {
		Host.reset();
		Host.network(true);
	}

	/** J14: the stored zones, one three-column row each, with their update time; or a note when none. */
	@Test
	public void zonesShowStoredZones() {
		CDSApplication app = Host.login("ABC-d1", JobAction.PLOT);
		// An empty list with a null time gives the no-data note.
		app.saveZones(new ArrayList<ZoneEntry>(), null);
		assertEquals("No Zones Data currently", text(zones(), R.id.updatedTime));

		// Two zones give two rows. Row 1 is the second zone, so rows keep list order, and its
		// columns show the third and fourth constructor values.
		app.saveZones(new ArrayList<ZoneEntry>(Arrays.asList(new ZoneEntry("Airport", "", "3", "1"),
				new ZoneEntry("Station", "", "0", "2"))), "2026-03-01 10:00:00");
		Activity zones = zones();
		assertEquals("Updated 2026-03-01 10:00:00", text(zones, R.id.updatedTime));
		ViewGroup table = zones.findViewById(R.id.zonesTable);
		assertEquals(2, table.getChildCount());
		TableRow row = (TableRow) table.getChildAt(1);
		assertEquals("Station 0 2", ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText()
				+ " " + ((TextView) row.getChildAt(2)).getText());
	}

	/** J15: each airport button opens its page; offline a dialog asks for the internet instead; Back to the map. */
	@Test
	public void flightScheduleOpensAirportPages() {
		Host.login("ABC-d1", JobAction.PLOT);
		Activity flights = Robolectric.setupActivity(FlightScheduleActivity.class);
		int[] buttons = {R.id.heathrow, R.id.gatwick, R.id.stansted, R.id.luton, R.id.city, R.id.southhead};
		String[] hosts = {"www.heathrowairport.com", "www.gatwickairport.com", "www.stanstedairport.com",
				"www.london-luton.co.uk", "www.londoncityairport.com", "www.southendairport.com"};
		// Buttons and hosts are paired by index. Each click must start a VIEW intent at once,
		// because getNextStartedActivity pops it before the next click.
		for (int i = 0; i < buttons.length; i++) {
			flights.findViewById(buttons[i]).performClick();
			Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(hosts[i], page.getData().getHost());
		}
		Host.network(false);
		// Offline, the click starts nothing and shows a dialog instead.
		flights.findViewById(R.id.luton).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("Please connect to the internet and try again!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		flights.findViewById(R.id.backFS).performClick();
		assertTrue(Host.next() instanceof MainActivity);
	}

	/** J16: from the last location to base, pickup or a drop waypoint, by the maps directions intent. */
	@Test
	public void navigationOffersBasePickupAndDrops() {
		Activity zones = activeJob("AB1 1AA");
		// Places are keyed by postcode. The app's query for the pickup or a drop contains the
		// postcode, so each one resolves to these coordinates.
		Host.Geocoding.place("AB1 1AA", 51.6, -0.2);
		Host.Geocoding.place("CD2 2BB", 51.7, -0.3);
		Host.Geocoding.place("EF3 3CC", 51.8, -0.4);
		Host.tap(zones, "Navigation");
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Base", options.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("PickUp Address", options.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertEquals("Drop Address", options.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		// saddr is the tracker's fix 51.4,-0.05. daddr is the base 51.5,-0.1 that Host.login
		// saved.
		assertEquals("saddr=51.4,-0.05&daddr=51.5,-0.1", directions(options, AlertDialog.BUTTON_POSITIVE));
		// The pickup AB1 1AA geocodes to 51.6,-0.2.
		assertEquals("saddr=51.4,-0.05&daddr=51.6,-0.2", directions(options, AlertDialog.BUTTON_NEGATIVE));
		options.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog drops = ShadowAlertDialog.getLatestAlertDialog();
		// The second drop, EF3 3CC, sits on the negative button, so its query ends in 51.8,-0.4.
		assertEquals("WayPoint 2", drops.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertEquals("saddr=51.4,-0.05&daddr=51.8,-0.4", directions(drops, AlertDialog.BUTTON_NEGATIVE));
	}

	/** J16: a pickup without a postcode is not geocoded, and the dialog offers no pickup. */
	@Test
	public void navigationWithoutPickupPostcode() {
		// With an empty pickup postcode no places are added. A toast appears, and the pickup
		// button is hidden.
		Activity zones = activeJob("");
		Host.tap(zones, "Navigation");
		assertEquals("Pickup PostCode is not available.", ShadowToast.getTextOfLatestToast());
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Base", options.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(View.GONE, options.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	/** J21: About and Licence dialogs, and the ad placeholder on the screen (none for company SAY). */
	@Test
	public void aboutLicenceAndAdvert() {
		Host.login("ABC-d1", JobAction.PLOT);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.ButtonAbout).performClick();
		assertEquals("CDS PDA v1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Host.tap(main, "Google Play Licence");
		assertEquals(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(main),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// For company ABC the ad view is the last child of fullView.
		assertTrue(last(main.findViewById(R.id.fullView)) instanceof AdView);

		// Only userId changes here, and the zones screen then ends with something other than an
		// AdView.
		Host.login("SAY-d1", JobAction.PLOT);
		assertFalse(last(zones().findViewById(R.id.fullView)) instanceof AdView);
	}

	private static Activity zones() {
		// The zones screen is reached through MainActivity's button, so Host.next pops
		// ZonesActivity.
		Robolectric.setupActivity(MainActivity.class).findViewById(R.id.ButtonZones).performClick();
		return Host.next();
	}

	/**
	 * A driver on an accepted job (drops CD2 2BB and EF3 3CC) with a last location 51.4,-0.05 from
	 * the position tracker, on the zones screen.
	 */
	private static Activity activeJob(String pickupPostcode) {
		CDSApplication app = Host.login("ABC-d1", JobAction.ACCEPTED);
		app.updateJob(Host.job("101", "05/01/2026 09:30", JobSendStatus.ACCEPTED, pickupPostcode,
				"2 : CD2 2BB : Low Rd", "3 : EF3 3CC : Mid Way"));
		Activity zones = Robolectric.setupActivity(ZonesActivity.class);
		// The host starts the bound tracker service; its client of an earlier test's application is dropped.
		CDSPositionTracker.apiClient = null;
		// Creating the service connects the tracker for this test's application before the fix is
		// simulated.
		Robolectric.buildService(CDSPositionTracker.class).create();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.4);
		fix.setLongitude(-0.05);
		fix.setAccuracy(10);
		// The fix goes to the location listeners, and idling runs the main-thread work that
		// follows. The navigation queries use it as saddr.
		shadowOf((LocationManager) zones.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		return zones;
	}

	/** Taps a dialog button and returns the query of the maps intent it started. */
	private static String directions(AlertDialog dialog, int button) {
		// Idling runs the click's posted work. The started intent is popped, so each call reads
		// only its own intent.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getQuery();
	}

	private static Object last(ViewGroup view) {
		// For an empty group this asks for index -1, and getChildAt returns null.
		return view.getChildAt(view.getChildCount() - 1);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
