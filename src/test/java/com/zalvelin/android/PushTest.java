/*
 * Sends push bundles through the app's two receiving paths and checks the stored jobs, driver
 * status, notification 2 and the screens that follow. Most tests loop over BOTH: the receiver path
 * broadcasts RECEIVE and runs the started GcmIntentService on its own looper, and the listener
 * path starts MyGcmListenerService directly. Passes use different job ids or texts so a check
 * cannot pass on the earlier pass's result, and state a pass leaves is reset by the next. The
 * PausedExecutorService holds AsyncTasks until runAll, so stored state is read back from the app,
 * not from server replies.
 */
package com.zalvelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.zalvelin.model.Driver;
import com.zalvelin.model.Job;
import com.zalvelin.model.JobAction;
import com.zalvelin.model.JobSendStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * J17 GCM push, delivered as the host does: a RECEIVE broadcast to the manifest's receiver (which
 * starts GcmIntentService) and the same extras to MyGcmListenerService; J18 token refresh.
 * AsyncTasks are held, so no server registration goes out.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * true means the broadcast receiver path and false the listener service. The order matters
	 * where the second pass relies on state the first left.
	 */
	private static final boolean[] BOTH = {true, false};
	private final Application context = RuntimeEnvironment.getApplication();
	private final CDSApplication app = CDSApplication.getInstance();
	/**
	 * AsyncTask work waits here until runAll, which only the token test calls.
	 */
	private final PausedExecutorService tasks = new PausedExecutorService();

	@Before
	public void loggedInDriver() throws Exception {
		Host.reset();
		// The executor must be set before anything in the test starts an AsyncTask.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		CDSApplication.setCurrentActivity(null);
		// Company ABC and driver D7 match the companycode and driverid that job() puts in every
		// offer.
		app.saveDriverProfile(new Driver("07700900001", "ABC", "D7", "Dan"), JobAction.PLOT, "ABC-7", "pw",
				51.5, -0.1, 51.5, -0.1, "");
		// Clearing the current job lets the first offer be taken.
		app.updateJobStatus(null, null);
	}

	/**
	 * pairs are read two at a time, key then value, so an odd count throws on the last key. A null
	 * key stores a null collapseKey.
	 */
	static Bundle push(String key, String... pairs) {
		Bundle data = new Bundle();
		data.putString("collapseKey", key);
		for (int i = 0; i < pairs.length; i += 2) {
			data.putString(pairs[i], pairs[i + 1]);
		}
		return data;
	}

	/**
	 * A complete new-job offer with one waypoint, addressed to the driver saved in loggedInDriver.
	 * Callers vary only the collapse key and job id, or edit the bundle afterwards.
	 */
	static Bundle job(String key, String id) {
		return push(key, "cellid", "07700900001", "companycode", "ABC", "driverid", "D7", "name", "Dan", "jobid", id,
				"fromHouse", "12", "fromStreet", "High St", "fromPostCode", "AB1 2CD", "noToLocations", "1",
				"wayPoint1", "3 : EF3 4GH : Low Rd", "customername", "Ann", "customerphone", "0123", "jobtype", "CASH",
				"pickuptime", "2024-01-02 10:00:00", "charges", "12.50", "status", "NEW");
	}

	/** Delivers the message through GcmBroadcastReceiver and GcmIntentService, or MyGcmListenerService. */
	private void deliver(boolean receiver, Bundle data) {
		// Screens started by earlier deliveries are cleared, so nextScreen and Host.next see only
		// what this message starts.
		shadowOf(context).clearNextStartedActivities();
		if (receiver) {
			shadowOf(context).clearStartedServices();
			// The package category lets the broadcast reach the manifest's receiver. Idling
			// delivers it, after which the receiver must have started GcmIntentService.
			context.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
					.addCategory(context.getPackageName()).putExtras(data), null);
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(context).getNextStartedService();
			assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
			// The intent service is built from the started intent and run by hand. Its
			// mServiceLooper is then idled, because it handles the intent on that looper, which
			// Robolectric does not run by itself.
			GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create()
					.startCommand(0, 1).get();
			shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		} else {
			// On this path no started service is checked; the extras go straight to the listener
			// service's startCommand.
			Robolectric.buildService(MyGcmListenerService.class,
					new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data)).create().startCommand(0, 1);
		}
		// This idle runs what either path posted to the main thread, such as started screens and
		// dialogs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String notification(int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the latest content text for the id, so each call sees the last message posted
		// under it.
		return shadowOf(shadowOf(manager).getNotification(id)).getContentText().toString();
	}

	private String nextScreen() {
		Intent intent = shadowOf(context).peekNextStartedActivity();
		// Peeking leaves the intent queued, so Host.next can still open it; null means nothing was
		// started.
		return intent == null ? null : context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	private Activity mainScreenInFront() {
		Host.network(true);
		// Wi-Fi is connected first, then MainActivity is built with setup so it is the screen in
		// front.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void newJobIsStoredAndOffered() {
		for (boolean receiver : BOTH) {
			app.updateJobStatus(null, null);
			// Ids differ per pass (101 by receiver, 102 by listener), so the second pass cannot
			// pass on the first pass's job.
			deliver(receiver, job("gcmNewJob", receiver ? "101" : "102"));
			assertEquals(receiver ? "Received a new Job" : "New Job 102 Received", notification(2));
			// refreshJob(true) reloads the current job before it is read.
			app.refreshJob(true);
			assertEquals(receiver ? "101" : "102", CDSApplication.getCurrentJob().getJobId());
			assertEquals(JobSendStatus.SENTGCM, CDSApplication.getCurrentJob().getStatus());
			Activity offer = Host.next();
			assertTrue(offer instanceof NewJobActivity);
			assertEquals(receiver ? "101" : "102", ((Job) offer.getIntent().getSerializableExtra(Job.class.getName())).getJobId());
		}
	}

	@Test
	public void newJobIsDroppedWithoutDriverIdOrWhileAJobIsCurrent() {
		for (boolean receiver : BOTH) {
			app.updateJobStatus(null, null);
			Bundle noDriver = job("gcmNewJob", "201");
			// Without driverid the offer is dropped: no current job and no screen.
			noDriver.remove("driverid");
			deliver(receiver, noDriver);
			assertNull(CDSApplication.getCurrentJob());
			assertNull(nextScreen());

			// 202 becomes current and 203 arrives while it is. deliver clears 202's offer screen
			// first, so the null screen and the id 202 show that 203 was dropped.
			deliver(receiver, job("gcmNewJob", "202"));
			deliver(receiver, job("gcmNewJob", "203"));
			assertEquals("202", CDSApplication.getCurrentJob().getJobId());
			assertNull(nextScreen());
		}
	}

	@Test
	public void editedJobReplacesTheStoredJobAndOpensCurrentJob() {
		mainScreenInFront();
		deliver(false, job("gcmNewJob", "301"));
		// With the driver ACCEPTED, an edit under the same job id replaces the stored job. Exactly
		// one SENTGCM job remains, carrying the edited customer name.
		app.updateDriverStatus(JobAction.ACCEPTED);
		Bundle edit = job("gcmEditJob", "301");
		edit.putString("customername", "Bob");
		deliver(false, edit);
		app.refreshJobs();
		assertEquals(1, CDSApplication.getJobsByStatus(JobSendStatus.SENTGCM).size());
		assertEquals("Bob", CDSApplication.getJobsByStatus(JobSendStatus.SENTGCM).get(0).getCustomerName());
		Activity screen = Host.next();
		assertTrue(screen instanceof CurrentJobActivity);
		assertEquals("YES", screen.getIntent().getStringExtra("JobEdited"));
		assertEquals("You Job has been Updated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void statusAlertEndsTheJobAndOpensTheMainScreen() {
		mainScreenInFront();
		for (boolean receiver : BOTH) {
			deliver(receiver, job("gcmNewJob", receiver ? "401" : "402"));
			app.updateDriverStatus(JobAction.ACCEPTED);
			// RECALL clears the current job, puts the driver back to PLOT and opens the main
			// screen.
			deliver(receiver, push("gcmNewAlert", "driverStatus", "RECALL"));
			assertNull(CDSApplication.getCurrentJob());
			app.refreshDriverProfile(true);
			assertEquals(JobAction.PLOT, app.getDriverStatus());
			assertEquals(MainActivity.class.getName(), nextScreen());
			assertEquals("Driver Status : PLOT", notification(2));

			// TIMEOUT is stored as the driver status but opens no screen.
			deliver(receiver, push("gcmNewAlert", "driverStatus", "TIMEOUT"));
			app.refreshDriverProfile(true);
			assertEquals(JobAction.TIMEOUT, app.getDriverStatus());
			assertNull(nextScreen());
			// Back to PLOT, so the second pass starts in the same driver status as the first.
			app.updateDriverStatus(JobAction.PLOT);
		}
	}

	@Test
	public void statusAlertRecallsTheOfferInFront() {
		for (boolean receiver : BOTH) {
			app.updateJobStatus(null, null);
			deliver(receiver, job("gcmNewJob", receiver ? "501" : "502"));
			// The offer screen is opened first, so the PLOT alert has a screen to finish. The job
			// then reads as RECALL.
			Activity offer = Host.next();
			deliver(receiver, push("gcmNewAlert", "driverStatus", "PLOT"));
			assertTrue(offer.isFinishing());
			assertEquals(MainActivity.class.getName(), nextScreen());
			app.refreshJobs();
			assertEquals(receiver ? "501" : "502", CDSApplication.getJobsByStatus(JobSendStatus.RECALL).get(0).getJobId());
		}
	}

	@Test
	public void messageAlertIsAddedToTheChat() {
		for (boolean receiver : BOTH) {
			mainScreenInFront();
			// The text includes the pass, so each pass checks its own line at position 0.
			deliver(receiver, push("gcmNewAlert", "message", "Call the office " + receiver));
			Activity chat = Host.next();
			assertTrue(chat instanceof ChatActivity);
			ListView messages = chat.findViewById(R.id.messagesListView);
			assertEquals("CabOffice: Call the office " + receiver, messages.getAdapter().getItem(0));
		}
	}

	@Test
	public void timeoutOpensTheMainScreen() {
		mainScreenInFront();
		for (boolean receiver : BOTH) {
			// Only a job id is sent, and the main screen still opens on both paths.
			deliver(receiver, push("gcmTimeoutJob", "jobid", "601"));
			assertEquals(MainActivity.class.getName(), nextScreen());
		}
	}

	@Test
	public void wakeUpRestartsTheHeartbeat() {
		mainScreenInFront();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (boolean receiver : BOTH) {
			// The heartbeat is stopped first, so the alarm read after delivery can only come from
			// the wake-up message.
			app.stopHeartbeat();
			assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
			deliver(receiver, push("gcmWakeUp"));
			// The alarm's PendingIntent must target CDSListenerService, and the main screen opens
			// as well.
			Intent heartbeat = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
			assertEquals(CDSListenerService.class.getName(), heartbeat.getComponent().getClassName());
			assertEquals(MainActivity.class.getName(), nextScreen());
		}
	}

	@Test
	public void zonesAreStoredAndListed() {
		for (boolean receiver : BOTH) {
			// Three zones in name:value:value form, with spaces optional. zone2 has an empty last
			// field and is not listed, leaving two rows. zone3's last value differs per pass, so
			// the second pass shows its values replaced the first's.
			deliver(receiver, push("gcmZones", "noOfZones", "3", "zone1", "A1 : 2 : 5", "zone2", "B2:1:",
					"zone3", "C3:0:" + (receiver ? 1 : 2)));
			assertEquals("CDS PDA Zones Updated", notification(2));
			// The app's zones are nulled before the screen is built, so the rows shown come from
			// what the push stored.
			CDSApplication.setZones(null, null);
			TableLayout table = Robolectric.setupActivity(ZonesActivity.class).findViewById(R.id.zonesTable);
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < table.getChildCount(); i++) {
				TableRow row = (TableRow) table.getChildAt(i);
				// Each row is read as its three cells joined by slashes, e.g. A1 : 2 : 5 shows as
				// A1/2/5.
				rows.add(((TextView) row.getChildAt(0)).getText() + "/" + ((TextView) row.getChildAt(1)).getText()
						+ "/" + ((TextView) row.getChildAt(2)).getText());
			}
			assertEquals(2, rows.size());
			assertTrue(rows.toString(), rows.contains("A1/2/5") && rows.contains("C3/0/" + (receiver ? 1 : 2)));
		}
	}

	@Test
	public void otherKeyIsNotified() {
		for (boolean receiver : BOTH) {
			deliver(receiver, push("gcmPing" + receiver));
			// An unknown key is notified as GCM- followed by the key. With a null key only GCM- is
			// shown.
			assertEquals("GCM-gcmPing" + receiver, notification(2));
			deliver(receiver, push(null, "message", "Hello"));
			assertEquals("GCM-", notification(2));
		}
	}

	/**
	 * J18: the host starts MyInstanceIDListenerService; the app's RegistrationIntentService is run as
	 * started. The driver is logged out, so the LOGIN registration sends nothing to the server.
	 */
	private boolean refreshToken() {
		app.updateDriverStatus(JobAction.LOGOUT);
		// An array lets the anonymous receiver set the flag. The local broadcast is delivered on
		// the main looper, which is idled before the flag is read.
		final boolean[] completed = {false};
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				completed[0] = true;
			}
		}, new IntentFilter("registrationComplete"));
		Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
				.create().startCommand(0, 1);
		// The listener must have started RegistrationIntentService. It is run by hand and its
		// worker looper idled, as in deliver.
		Intent started = shadowOf(context).getNextStartedService();
		RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, started).create()
				.startCommand(0, 1).get();
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		shadowOf(Looper.getMainLooper()).idle();
		return completed[0];
	}

	@Test
	public void tokenRefreshRegistersAndSubscribes() throws Exception {
		assertTrue(refreshToken());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false));
		// Asking with the same sender id and scope gives back the token the app received.
		String token = InstanceID.getInstance(context).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
		assertTrue(GcmPubSub.getSubscribedTopics(token).contains("/topics/global"));
		// runAll releases the held AsyncTask; only after that is the token stored as the GCM id.
		tasks.runAll();
		assertEquals(token, CDSApplication.getGcmId());
	}

	@Test
	public void tokenRefreshFailureIsRecordedAndStillBroadcast() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the registration fails. The flag is read with default true, so
		// only a stored false passes, yet the completion broadcast is still sent.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertTrue(refreshToken());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", true));
	}
}
