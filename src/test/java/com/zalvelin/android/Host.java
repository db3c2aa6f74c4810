/*
 * Shared helpers the Robolectric tests call to set up the device and drive the app. reset restores
 * the app's static fields before each test, and network plus the Geocoding shadow fix what the app
 * sees of connectivity and place lookups. login and job write a driver and a job through the app's
 * own store. Robolectric queues the screens the app starts; next and awaitNext pop that queue and
 * build the activity, so each started screen must be taken before the following one can be read.
 * await, tap and threadsEnd pump the main looper, because work the app posts there runs only when
 * a test idles it.
 */
package com.zalvelin.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import cdsserver.CdsServer;

import com.android.internal.view.menu.MenuBuilder;
import com.zalvelin.android.client.CDSAndroidClient;
import com.zalvelin.android.client.CDSScheduler;
import com.zalvelin.android.db.CDSSQLiteDatabase;
import com.zalvelin.model.GeoPoint;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.zalvelin.model.Driver;
import com.zalvelin.model.Job;
import com.zalvelin.model.JobAction;
import com.zalvelin.model.JobSendStatus;
import com.zalvelin.model.PaymentType;

/**
 * The host's part in the tests: the device's networks, named as the app's network check reads them,
 * its geocoder, the screens it opens, and the stored driver and jobs a login and job offers leave.
 */
final class Host {

	/**
	 * Both the Wi-Fi and mobile entries are written on every call, and mobile is always
	 * disconnected. So wifiConnected alone decides whether either network reads as connected, and
	 * a later call replaces what an earlier one set.
	 */
	static void network(boolean wifiConnected) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				info(ConnectivityManager.TYPE_WIFI, "WIFI", wifiConnected));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				info(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
	}

	/** Opens the screen the app started last, as the host would, or returns null if it started none. */
	@SuppressWarnings("unchecked")
	static Activity next() {
		// getNextStartedActivity removes the intent from the shadow's queue. Each started screen
		// is therefore opened once, and a second call yields the one after it or null.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// The intent is resolved through the package manager, so an implicit intent also maps to a
		// manifest activity class. If nothing resolves, target is null and the next line throws.
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		try {
			// setup runs create, start, post-create, resume and visible. Passing the intent lets
			// the screen read the extras the app put in it.
			return Robolectric.buildActivity((Class<Activity>) Class.forName(target.activityInfo.name), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Robolectric makes a new Application for each test but keeps the app's static fields: sets the
	 * app's static state as a new process would have it.
	 */
	static void reset() throws IllegalAccessException {
		// Only these three classes are cleared. Fields named instance are skipped, so a singleton
		// set before this call survives. Final fields are skipped because Field.set throws on
		// static finals.
		for (Class<?> type : new Class<?>[] { CDSApplication.class, NewJobActivity.class, CDSPositionTracker.class }) {
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getName().equals("instance")) {
					field.setAccessible(true);
					Class<?> kind = field.getType();
					// The choice goes by the exact declared type. ArrayList, AtomicInteger and
					// GeoPoint fields get a new empty or zero object, and primitives their zero,
					// e.g. a double becomes 0.0 and a boolean false. Every other type, including a
					// field declared as List, becomes null.
					field.set(null, kind == ArrayList.class ? new ArrayList<>() : kind == AtomicInteger.class ? new AtomicInteger()
							: kind == GeoPoint.class ? new GeoPoint(0d, 0d)
							: kind == long.class ? 0L : kind == double.class ? 0d : kind == int.class ? 0
							: kind == boolean.class ? false : null);
				}
			}
		}
		// what CDSApplication.onCreate, which ran before this, keeps in a static field
		ReflectionHelpers.setStaticField(CDSApplication.class, "notificationManager",
				RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		// These two classes are outside the loop above, so their leftover heartbeat runnable and
		// request count are cleared here.
		ReflectionHelpers.setStaticField(CDSScheduler.class, "heartbeatRunnable", null);
		ReflectionHelpers.setStaticField(CDSAndroidClient.class, "requestCount", 0);
	}

	/** Starts the CDS server stand-in on loopback and points the app's three servers at it. */
	static CdsServer server() throws IOException {
		// Port 0 lets the server take a free port, which port() reads back. The CSV path is
		// relative, so it resolves against the working directory the tests run in.
		CdsServer server = new CdsServer(0, Paths.get("stubs/cds-server/drivers.csv"));
		String address = "127.0.0.1:" + server.port();
		// The same address is given three times, comma separated, so whichever of the three
		// servers the app uses reaches this one.
		System.setProperty("cds.servers", address + "," + address + "," + address);
		return server;
	}

	/** The stored driver profile's column, as the app's ContentProvider gives it. */
	static String stored(String column) {
		try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver()
				.query(CDSSQLiteDatabase.DRIVER_PROFILE_URI, new String[] { column }, null, null, null)) {
			// moveToLast picks the last row when the table holds several profiles. When it holds
			// none, moveToLast is false and null is returned.
			return row.moveToLast() ? row.getString(0) : null;
		}
	}

	/** Clicks the view that shows the given text, as a user would. */
	static void click(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches views whose text contains the given text, ignoring case. So a
		// short text can also match longer labels.
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// When nothing matches, get(0) throws IndexOutOfBoundsException. When several match, the
		// first found in the view tree is clicked.
		found.get(0).performClick();
	}

	/** Lets the app's background tasks and main-thread messages run until the condition holds (10 s at most). */
	static void await(BooleanSupplier condition) {
		// The deadline uses wall-clock time, not the shadow clock, so a condition that never holds
		// fails after 10 s instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling runs the messages posted to the main thread, such as AsyncTask onPostExecute
			// callbacks. The 20 ms sleep lets background threads progress between checks.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle delivers whatever the step that made the condition true posted to the main
		// thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the clock on by the given time, then gives the threads of the named class that are not in
	 * before a second to end: whether all of them have (join would wait on a thread that holds its
	 * own lock).
	 */
	static boolean threadsEnd(Set<Thread> before, String className, Duration time) throws InterruptedException {
		// idleFor advances the shadow clock by time and runs the main-thread messages that fall
		// due within it.
		shadowOf(Looper.getMainLooper()).idleFor(time);
		long end = System.currentTimeMillis() + 1000;
		// Threads listed in before are ignored. The simple class name must equal className
		// exactly, so an anonymous subclass, whose simple name is empty, is never waited on.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// A single one-second deadline covers all threads together, not each one. The first
			// thread still alive past it makes the result false.
			while (!before.contains(thread) && thread.getClass().getSimpleName().equals(className) && thread.isAlive()) {
				if (System.currentTimeMillis() > end) {
					return false;
				}
				Thread.sleep(20);
			}
		}
		return true;
	}

	/** Waits for the app to start a screen, then opens it. */
	static Activity awaitNext() {
		// peekNextStartedActivity leaves the intent queued, so next() can still pop it after the
		// wait.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next();
	}

	/** Stores the driver as a successful login does: profile, GCM token and session time. */
	static CDSApplication login(String userId, JobAction status) {
		CDSApplication app = CDSApplication.getInstance();
		// The same token is also passed as the last argument of saveDriverProfile, so the stored
		// id and the profile agree.
		CDSApplication.setGcmId("token-1");
		// The phone, company code, driver and base coordinates 51.5,-0.1 are fixed. Only userId
		// and status vary between calls, and ScreensTest's navigation expects 51.5,-0.1 as the
		// base.
		app.saveDriverProfile(new Driver("07700900001", "ABC", "D1", "Dan"), status, userId, "pw", 51.5, -0.1, 51.5, -0.1, "token-1");
		// The session time is set to now, so the session counts as just started.
		app.setSessionTime(System.currentTimeMillis());
		return app;
	}

	/** The titles of the screen's options menu. */
	static List<String> menu(Activity screen) {
		List<String> titles = new ArrayList<String>();
		Menu menu = shadowOf(screen).getOptionsMenu();
		// Titles come back in menu order, so tests can compare them with a list and tap can take
		// an item's index.
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	/** Taps the options menu item with this title as the menu does (its click listener first). */
	static void tap(Activity screen, String title) {
		// indexOf gives the item's position; an unknown title gives -1 and getItem fails. The cast
		// relies on the shadow's options menu being a MenuBuilder. performItemAction routes the
		// tap the way the framework does.
		Menu menu = shadowOf(screen).getOptionsMenu();
		((MenuBuilder) menu).performItemAction(menu.getItem(menu(screen).indexOf(title)), 0);
		// Idling runs what the selection posted to the main thread, so started screens and shown
		// dialogs are visible to the caller.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A job as a GCM offer builds it: from (1, High St, fromPostcode) to drops written as the offer's
	 * waypoints ("number : postcode : street"), for Ann on 07700900002, charged 12.50 in cash.
	 */
	static Job job(String id, String pickUpTime, JobSendStatus status, String fromPostcode, String... drops) {
		com.zalvelin.model.Address[] to = new com.zalvelin.model.Address[drops.length];
		for (int i = 0; i < drops.length; i++) {
			// Each drop goes to the Address constructor that takes the offer's single waypoint
			// string.
			to[i] = new com.zalvelin.model.Address(drops[i]);
		}
		// The pickup uses the three-part constructor with house number 1. The id, pickUpTime,
		// status and postcodes come from the caller; the second argument is null and the creation
		// time is fixed.
		return new Job(id, null, new com.zalvelin.model.Address("1", "High St", fromPostcode), to, "Ann", "07700900002",
				PaymentType.CASH, pickUpTime, "12.50", "ring", status, "2026-01-01 10:00:00");
	}

	/**
	 * The device's geocoder (robolectric.properties). Robolectric's ShadowGeocoder answers only the
	 * listener form of getFromLocationName; on SDK 35 the blocking form the app calls waits a minute
	 * for a location service that is not there, holding up every AsyncTask behind it. Here a name
	 * resolves at once to the places whose name it contains.
	 */
	@Implements(Geocoder.class)
	public static class Geocoding {
		/**
		 * The field is static so tests can add places before or after the app creates its
		 * Geocoder. LinkedHashMap keeps insertion order, so when maxResults cuts the list the
		 * earliest-added matches are kept.
		 */
		private static final Map<String, double[]> places = new LinkedHashMap<String, double[]>();

		static void place(String name, double latitude, double longitude) {
			places.put(name, new double[] {latitude, longitude});
		}

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			for (Map.Entry<String, double[]> place : places.entrySet()) {
				// A place matches when the queried name contains its key. For example, a query
				// holding CD2 2BB matches the key CD2 2BB. A name with no key in it gives an empty
				// list.
				if (found.size() < maxResults && locationName.contains(place.getKey())) {
					// Only the feature name and coordinates are set, and the locale is always UK.
					Address address = new Address(Locale.UK);
					address.setFeatureName(place.getKey());
					address.setLatitude(place.getValue()[0]);
					address.setLongitude(place.getValue()[1]);
					found.add(address);
				}
			}
			return found;
		}

		/**
		 * Robolectric calls this between tests, so places added in one test are gone in the next.
		 */
		@Resetter
		public static void reset() {
			places.clear();
		}
	}

	private static NetworkInfo info(int type, String typeName, boolean connected) {
		// The info is built with subtype 0 and available true. Both the state and the detailed
		// state follow connected.
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// mTypeName is set so that getTypeName returns typeName, the name the app's check
		// compares.
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}
}
