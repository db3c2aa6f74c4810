/*
 * Drives the app's server-facing flows end to end under Robolectric against a CdsServer on
 * loopback. Each test logs a driver in through the login screen, then triggers heartbeats, offers,
 * clicks or dialogs. It checks what the server received, what the app stored and which screen came
 * next. Host resets app state, starts the server, and reports stored profile fields and the next
 * started activity, while the server logs each driver's requests per service. The helpers build on
 * each other: loggedIn uses login, poll repeats heartbeat and offered uses both, so a test can
 * start from any of these points.
 */
package com.zalvelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cdsserver.CdsServer;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zalvelin.android.db.CDSSQLiteDatabase;
import com.zalvelin.model.JobAction;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The jobs that talk to the CDS server (J2, J3, J5-J10), against its stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	/**
	 * Started fresh for every test by startServer and stopped in stopServer; tests read its
	 * per-driver request logs and script offers, messages and status changes through it.
	 */
	private CdsServer server;
	/**
	 * The cds.servers value read when the test instance is built, put back after each test because
	 * some tests point the app at other ports.
	 */
	private final String noServers = System.getProperty("cds.servers");

	@Before
	public void startServer() throws Exception {
		// Order matters: Host.reset clears app state before the server starts and the network is
		// switched on, so no test sees another test's driver or session.
		Host.reset();
		server = Host.server();
		Host.network(true);
	}

	@After
	public void stopServer() {
		server.stop();
		System.setProperty("cds.servers", noServers);
	}

	private Activity login(String user, String password) {
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.userId)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// Only clicks; callers wait for the outcome themselves, since success finishes the screen
		// while failure writes into its message view.
		Host.click(login, "Login");
		return login;
	}

	/** Logs abc-101 in through the login screen and returns the map it opens. */
	private MainActivity loggedIn() {
		Activity login = login("abc-101", "secret101");
		// The login screen finishes only once the server accepted the credentials; Host.next then
		// gives the activity it started.
		Host.await(() -> login.isFinishing());
		return (MainActivity) Host.next();
	}

	/** Fires the heartbeat alarm as the host would: 20 s on, CDSListenerService started with the alarm's intent. */
	private void heartbeat() {
		// Advancing the main looper 20 s lets the scheduled heartbeat alarm come due before its
		// PendingIntent is read back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The service is started with the very intent the alarm would deliver, read from the
		// PendingIntent's saved intent.
		Intent alarm = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
		// Counts are taken before the start so the wait below ends on this heartbeat's own output,
		// either a GCM upstream message or an HTTP request the server logged.
		int sent = GoogleCloudMessaging.sent.size();
		int heard = server.driver("abc-101").received.size();
		Robolectric.buildService(CDSListenerService.class, alarm).create().startCommand(0, 1);
		Host.await(() -> GoogleCloudMessaging.sent.size() > sent || server.driver("abc-101").received.size() > heard);
	}

	/** Runs heartbeats until one reaches the server's listener, then lets the app handle the answer. */
	private void poll() {
		CdsServer.Driver driver = server.driver("abc-101");
		// Counts only driverlistener requests, the HTTP polls; the loop stops on the first
		// heartbeat that raises this count, so earlier heartbeats may go out by GCM alone.
		long polls = driver.received.stream().filter(r -> r.get("service").equals("driverlistener")).count();
		do {
			heartbeat();
		} while (driver.received.stream().filter(r -> r.get("service").equals("driverlistener")).count() == polls);
	}

	/** Logs in, has the office offer job 7001 and runs heartbeats until the offer shows. */
	private NewJobActivity offered() {
		loggedIn();
		// The offer is queued on the server and reaches the app only on an HTTP poll, hence poll()
		// before waiting for the offer screen.
		server.offerJob("abc-101", "7001", "Ann Rider", "07700900999", "16/12/2026 10:30", "25.50",
				"12:High Street:AB1 2CD", "3:Station Road:EF3 4GH");
		poll();
		return (NewJobActivity) Host.awaitNext();
	}

	/** What the driver last sent to driverupdatelocation under the given field, or null. */
	private String lastUpdate(String field) {
		// last gives the newest request the server logged for that service, or null when the
		// driver sent none.
		Map<String, String> update = server.driver("abc-101").last("driverupdatelocation");
		return update == null ? null : update.get(field);
	}

	private String jobStatus(String jobId) {
		// Reads the jobs table through the app's content provider and scans every row; returns
		// null when the job was never stored.
		try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(CDSSQLiteDatabase.JOBS_URI,
				new String[] { "job_id", "status" }, null, null, null)) {
			while (rows.moveToNext()) {
				if (rows.getString(0).equals(jobId)) {
					return rows.getString(1);
				}
			}
			return null;
		}
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private String loginMessage(String user, String password) {
		TextView message = login(user, password).findViewById(R.id.idTextView);
		// The message view stays empty until the login attempt ends, so any text marks a result.
		Host.await(() -> message.getText().length() > 0);
		return message.getText().toString();
	}

	/** A loopback port that no server listens on. */
	private static int closedPort() throws Exception {
		// Binding port 0 gets a free ephemeral port; closing the socket on return leaves nothing
		// listening there, so connections to it are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			return closed.getLocalPort();
		}
	}

	@Test
	public void loginOpensTheMapAndStoresTheDriverThroughTheThirdServer() throws Exception {
		// Both first entries use the closed port, so the login must fail over twice and succeed
		// only through the third entry, the real server.
		int down = closedPort();
		System.setProperty("cds.servers", "127.0.0.1:" + down + ",127.0.0.1:" + down + ",127.0.0.1:" + server.port());
		Activity login = login("abc-101", "secret101");
		Host.await(() -> login.isFinishing());
		assertTrue(Host.next() instanceof MainActivity);
		// The stored profile holds a plotted driver with the base latitude 51.5074 from the login,
		// and the server logged the request as LOGIN.
		assertEquals("PLOT", Host.stored("driver_status"));
		assertEquals(51.5074, Double.parseDouble(Host.stored("base_latitude")), 1e-9);
		assertEquals("LOGIN", server.driver("abc-101").last("androidlogin").get("loginType"));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 carries the logged-in text under the standard android.text extra.
		assertEquals("abc-101 is logged in",
				shadowOf(notifications).getNotification(1).extras.getCharSequence("android.text").toString());
	}

	@Test
	public void mapWithoutSessionRegistersWithGcmAndRefreshesTheLogin() throws Exception {
		loggedIn();
		Host.reset(); // a new process: the driver stays stored, the session time is gone
		// With the driver stored but no session time, the map refreshes the login itself, which
		// the server sees as SYSTEMREFRESH rather than LOGIN.
		Robolectric.setupActivity(MainActivity.class);
		CdsServer.Driver driver = server.driver("abc-101");
		Host.await(() -> "SYSTEMREFRESH".equals(driver.last("androidlogin").get("loginType")));
		// The token InstanceID hands out must be the GCM registration id sent with the refresh.
		String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
		assertEquals(token, driver.last("androidlogin").get("gcmRegId"));
	}

	@Test
	public void logoutTellsTheServerAndUnplots() {
		MainActivity map = loggedIn();
		Host.click(map, "Logout");
		// The positive button of the logout confirmation sends LOGOUT through
		// driverupdatelocation.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await(() -> "LOGOUT".equals(lastUpdate("action")));
		assertEquals("UNPLOT", Host.stored("driver_status"));
	}

	@Test
	public void logoutWithTheServerDownOffersTheMapBack() {
		MainActivity map = loggedIn();
		// Stopping the server first makes the logout request fail, which the app reports in a new
		// dialog.
		server.stop();
		Host.click(map, "Logout");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await(() -> "Logout Unsuccessful due to Signal Problem".equals(shadowOf(dialog()).getTitle().toString()));
		// Declining the retry keeps the driver plotted and starts the map again.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("PLOT", Host.stored("driver_status"));
		assertTrue(Host.next() instanceof MainActivity);
	}

	@Test
	public void heartbeatPollsTheServerEveryTenthTimeAndOpensAnOffer() {
		// Cleared so the count covers only the heartbeats that offered runs.
		GoogleCloudMessaging.sent.clear();
		offered();
		// Nine GCM sends and one driverlistener poll: the tenth heartbeat goes over HTTP and
		// fetches the offer.
		assertEquals(9, GoogleCloudMessaging.sent.size());
		assertEquals(1, server.driver("abc-101").received.stream().filter(r -> r.get("service").equals("driverlistener")).count());
		// SENTHTTP marks a job that arrived through the HTTP poll.
		assertEquals("SENTHTTP", jobStatus("7001"));
		assertEquals("7001", CDSApplication.getCurrentJob().getJobId());
	}

	@Test
	public void heartbeatTriesTheNextServerOverHttpWhenTheFirstIsDown() throws Exception {
		// First server closed and the other two the real one, so the tenth heartbeat's poll must
		// move on to the second entry and still arrive exactly once.
		System.setProperty("cds.servers", "127.0.0.1:" + closedPort() + ",127.0.0.1:" + server.port() + ",127.0.0.1:" + server.port());
		loggedIn();
		GoogleCloudMessaging.sent.clear();
		for (int i = 0; i < 10; i++) {
			heartbeat();
		}
		assertEquals(9, GoogleCloudMessaging.sent.size());
		assertEquals(1, server.driver("abc-101").received.stream().filter(r -> r.get("service").equals("driverlistener")).count());
	}

	@Test
	public void heartbeatDeliversMessagesAndStatusAndLogsOutWhenRefused() {
		loggedIn();
		server.sendMessage("abc-101", "Please call the office");
		// A server message arrives on the next poll and opens the chat screen with it as the first
		// line.
		poll();
		ChatActivity chat = (ChatActivity) Host.awaitNext();
		assertEquals("CabOffice: Please call the office", ((ListView) chat.findViewById(R.id.messagesListView)).getItemAtPosition(0));
		// Moving the driver to ATPICKUP first means the server's CLEAR must change something
		// visible: back to PLOT, with the map opened again.
		CDSApplication.getInstance().updateDriverStatus(JobAction.ATPICKUP);
		server.changeStatus("abc-101", "CLEAR");
		poll();
		Host.await(() -> "PLOT".equals(Host.stored("driver_status")));
		assertTrue(Host.awaitNext() instanceof MainActivity);
		// Changing the password on the server makes the next poll be refused, which logs the
		// driver out.
		server.driver("abc-101").password = "changed by the office";
		poll();
		Host.await(() -> "UNPLOT".equals(Host.stored("driver_status")));
		// The map starts the login screen, then, as the driver is logged out, the splash screen on top.
		Host.await(() -> new Intent(RuntimeEnvironment.getApplication(), CDSSplashActivity.class).filterEquals(
				shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()));
		assertTrue(Host.next() instanceof CDSSplashActivity);
		assertTrue(Host.awaitNext() instanceof LoginActivity);
	}

	@Test
	public void offerRejectedRecalledTimedOutOrWithdrawnEndsOnTheMap() {
		// Reject reports REJECTED, clears the current job and returns to the map.
		Host.click(offered(), "Reject");
		Host.await(() -> "REJECTED".equals(lastUpdate("action")));
		assertTrue(Host.awaitNext() instanceof MainActivity);
		assertEquals("REJECTED", jobStatus("7001"));
		assertEquals(null, CDSApplication.getCurrentJob());

		server.offerJob("abc-101", "7002", "Bob Rider", "07700900998", "16/12/2026 11:00", "9.00", "1:Mill Lane:AB1 3CD",
				"2:Park Road:EF3 5GH");
		poll();
		Host.awaitNext();
		// RECALL ends the second offer from the server side, and the job keeps RECALL as its
		// status.
		server.endOffer("abc-101", "RECALL");
		poll();
		assertTrue(Host.awaitNext() instanceof MainActivity);
		assertEquals("RECALL", jobStatus("7002"));

		server.offerJob("abc-101", "7003", "Cy Rider", "07700900997", "16/12/2026 12:00", "9.00", "1:Mill Lane:AB1 3CD",
				"2:Park Road:EF3 5GH");
		poll();
		Host.awaitNext();
		// Backdating the offer's start by 120000 ms (two minutes) and running two minutes of
		// looper time lets the offer screen's timer find the offer expired, storing TIMEOUT while
		// the driver stays plotted.
		NewJobActivity.startTime = new Date(System.currentTimeMillis() - 120000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertTrue(Host.awaitNext() instanceof MainActivity);
		assertEquals("TIMEOUT", jobStatus("7003"));
		assertEquals("PLOT", Host.stored("driver_status"));

		server.offerJob("abc-101", "7004", "Di Rider", "07700900996", "16/12/2026 13:00", "9.00", "1:Mill Lane:AB1 3CD",
				"2:Park Road:EF3 5GH");
		poll();
		Host.awaitNext();
		// A withdrawn offer is stored as NOJOB.
		server.withdrawOffer("abc-101");
		poll();
		assertTrue(Host.awaitNext() instanceof MainActivity);
		assertEquals("NOJOB", jobStatus("7004"));
	}

	@Test
	public void acceptedJobMovesOnToClear() {
		NewJobActivity offer = offered();
		Host.click(offer, "Accept");
		CdsServer.Driver driver = server.driver("abc-101");
		// Acceptance goes out as action ACCEPTED with the job id in note.
		Host.await(() -> "ACCEPTED".equals(lastUpdate("action")));
		assertEquals("7001", lastUpdate("note"));
		CurrentJobActivity current = (CurrentJobActivity) Host.awaitNext();
		assertEquals("7001", ((TextView) current.findViewById(R.id.jobid)).getText().toString());
		assertEquals("ACCEPTED", jobStatus("7001"));
		assertEquals("ACCEPTED", Host.stored("driver_status"));
		// Each step is sent through driverupdatelocation; every step but CLEAR reopens the
		// current-job screen with that status stored, while CLEAR ends the job and returns to the
		// map.
		for (String step : new String[] { "ATPICKUP", "POB", "CLEAR" }) {
			Activity screen = current;
			Host.click(screen, step);
			Host.await(() -> step.equals(lastUpdate("action")));
			if (!step.equals("CLEAR")) {
				current = (CurrentJobActivity) Host.awaitNext();
				assertEquals(step, Host.stored("driver_status"));
			}
			if (step.equals("POB")) {
				// WAITRETURN is tried once the passenger is on board; it sends a message text
				// rather than an action.
				Host.click(current, "WAITRETURN");
				Host.await(() -> lastUpdate("message") != null);
				assertTrue(lastUpdate("message").startsWith("Job 7001 has become a WAIT and RETURN."));
				// Call starts an ACTION_CALL intent to the number given with the offer.
				Host.click(current, "Call");
				Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				assertEquals(Intent.ACTION_CALL, call.getAction());
				assertEquals("tel:07700900999", call.getDataString());
			}
		}
		assertTrue(Host.awaitNext() instanceof MainActivity);
		assertEquals("PLOT", Host.stored("driver_status"));
		assertEquals(null, CDSApplication.getCurrentJob());
	}

	@Test
	public void noPickupEndsTheJob() {
		Host.click(offered(), "Accept");
		// ATPICKUP must come first, because NOPICKUP is clicked on the screen it opens.
		Host.click(Host.awaitNext(), "ATPICKUP");
		Host.click(Host.awaitNext(), "NOPICKUP");
		Host.await(() -> "NOPICKUP".equals(lastUpdate("action")));
		assertTrue(Host.awaitNext() instanceof MainActivity);
		assertEquals("PLOT", Host.stored("driver_status"));
	}

	@Test
	public void chatSendsTypedTextAndNothingWhenBlank() {
		Host.click(loggedIn(), "Chat");
		ChatActivity chat = (ChatActivity) Host.awaitNext();
		EditText input = chat.findViewById(R.id.edit);
		// Whitespace-only text is not sent: the count below proves that only the second Send
		// reached the server.
		input.setText("   ");
		Host.click(chat, "Send");
		input.setText("Stuck in traffic");
		Host.click(chat, "Send");
		Host.await(() -> "Stuck in traffic".equals(lastUpdate("message")));
		assertEquals(1, server.driver("abc-101").received.stream().filter(r -> r.containsKey("message")).count());
		// The sent line appears in the chat list, prefixed with the driver's name.
		Host.await(() -> ((ListView) chat.findViewById(R.id.messagesListView)).getCount() == 1);
		assertEquals("Alan Driver: Stuck in traffic", ((ListView) chat.findViewById(R.id.messagesListView)).getItemAtPosition(0));
	}

	@Test
	public void alertSendsTheChosenReason() {
		Host.click(loggedIn(), "Alert");
		AlertActivity alert = (AlertActivity) Host.awaitNext();
		Spinner reasons = alert.findViewById(R.id.alertspinner);
		// Index 2 picks a reason, and the server must get exactly that spinner item's text.
		reasons.setSelection(2);
		Host.click(alert, "Send");
		Host.await(() -> lastUpdate("reason") != null);
		assertEquals(reasons.getItemAtPosition(2), lastUpdate("reason"));
	}

	@Test
	public void loginRefusesMissingAndWrongCredentials() {
		// A password of one space counts as missing and is refused before any request.
		assertEquals("Please enter User Name and Password!", loginMessage("abc-101", " "));
		assertEquals("Login Failed due to Server Authentication Failure due to wrong UserId/Password or Expired "
				+ "Caboffice Licence. Please try again!", loginMessage("abc-101", "wrong"));
		// The server records wrong credentials as known false on the androidlogin request.
		assertEquals("false", server.driver("abc-101").last("androidlogin").get("known"));
	}
}
