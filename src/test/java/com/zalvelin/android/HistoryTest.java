/*
 * Robolectric tests of the job history screens against the real job store. Helpers log a driver in
 * through Host, store jobs with updateJob, open the main screen and tap History, Bar Chart or
 * rows, then read the views back. Host.next gives the activity each navigation started. The list
 * helper starts each tab's activity from its intent, because the shadow TabHost starts none. Each
 * test begins with Host reset and its network on.
 */
package com.zalvelin.android;

import static com.zalvelin.model.JobSendStatus.ACCEPTED;
import static com.zalvelin.model.JobSendStatus.REJECTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvelin.android.db.CDSSQLiteDatabase;
import com.zalvelin.model.JobAction;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J11-J13: job history, job detail and the bar chart, on jobs stored as offers store them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Before
	public void newProcess() throws Exception {
		Host.reset();
		Host.network(true);
	}

	/** J11: the History button lists each status's jobs; a row and View Job open the job; Back goes to the map. */
	@Test
	public void historyListsStoredJobsByStatus() throws Exception {
		open(JobAction.PLOT);
		TabActivity history = history();
		// Each tab's tag is also its label.
		for (String status : new String[] {"ACCEPTED", "REJECTED", "RECALL", "TIMEOUT"}) {
			assertEquals(status, shadowOf(shadowOf(history.getTabHost()).getSpecByTag(status)).getIndicatorLabel());
		}
		ListView accepted = list(history, "ACCEPTED");
		// The two accepted jobs, 101 and 102, give two rows.
		assertEquals(2, accepted.getChildCount());
		// The drop street of a stored job read back (the Address parameters follow their callers).
		assertEquals("101 - High St - Low Rd", text(accepted.getChildAt(1), R.id.title));
		// The duration field shows the stored pickup text. 102, stored last and picked up later,
		// is row 0, so 101 is row 1.
		assertEquals("05/01/2026 09:30", text(accepted.getChildAt(1), R.id.duration));
		assertEquals("102 - High St - End Ln", text(accepted.getChildAt(0), R.id.title));
		// 103 is the only rejected job, with its single drop.
		assertEquals("103 - High St - Low Rd", text(list(history, "REJECTED").getChildAt(0), R.id.title));
		// No job was stored as RECALL, so that tab is empty.
		assertEquals(0, list(history, "RECALL").getChildCount());

		accepted.performItemClick(accepted.getChildAt(0), 0, 0);
		// Host.next returns the detail activity the tap started, and its jobid field names the
		// job.
		assertEquals("102", text(Host.next(), R.id.jobid));
		contextItem(accepted, 1, 0); // View Job
		assertEquals("101", text(Host.next(), R.id.jobid));
		// backHT on the tab host leads to MainActivity.
		history.findViewById(R.id.backHT).performClick();
		assertTrue(Host.next() instanceof MainActivity);
	}

	/** J11: Delete Job deletes a stored job but refuses the current one. */
	@Test
	public void deleteJobKeepsTheCurrentJob() throws Exception {
		// Threads alive before the test, so threadsEnd waits only for the ones this test started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// The driver logs in as ACCEPTED here, unlike PLOT in the other list tests, and the first
		// delete below is on the current job.
		open(JobAction.ACCEPTED);
		TabActivity history = history();
		ListView accepted = list(history, "ACCEPTED");
		contextItem(accepted, 0, 1); // Delete Job on 102, the current job
		assertTrue(toasted("Current Job 102 cannot be deleted."));
		contextItem(accepted, 1, 1); // Delete Job on 101
		assertTrue(toasted("Successfully deleted Job 101"));
		// After the two deletes, a fresh read of the tab leaves only 102.
		assertEquals(1, list(history, "ACCEPTED").getChildCount());
		// Waits for the ToastThread workers started in this test to end, so they do not run into
		// the next test.
		assertTrue(Host.threadsEnd(before, "ToastThread", Duration.ofSeconds(5))); // the toasts' time
	}

	/** J11's store: a jobs query takes the caller's selection and order; a row's delete keeps the selection to its row. */
	@Test
	public void jobStoreKeepsTheCallersSelection() {
		open(JobAction.PLOT);
		ContentResolver store = RuntimeEnvironment.getApplication().getContentResolver();
		// Projection, selection, selection arguments and sort order are passed through. Sorting by
		// job_id puts 101 first of the two accepted jobs.
		try (Cursor accepted = store.query(CDSSQLiteDatabase.JOBS_URI, new String[] {"job_id"}, "status=?", new String[] {"ACCEPTED"}, "job_id")) {
			assertEquals(2, accepted.getCount());
			accepted.moveToFirst();
			assertEquals("101", accepted.getString(0));
		}
		// The URI names row 101, while the selection alone would match 101, 102 and 103. A count
		// of 1 shows the delete also limits itself to the named row.
		assertEquals(1, store.delete(Uri.withAppendedPath(CDSSQLiteDatabase.JOBS_URI, "101"), "status=? or status=?",
				new String[] {"ACCEPTED", "REJECTED"}));
	}

	/** J12: the detail of a job; Back to the history, Home to the map, Delete removes it (the last one too). */
	@Test
	public void jobDetailShowsDeletesAndLeaves() throws Exception {
		// Only 102 is stored here, so the delete at the end empties the accepted tab.
		CDSApplication app = Host.login("ABC-d1", JobAction.PLOT);
		app.updateJob(Host.job("102", "06/03/2026 10:00", ACCEPTED, "AB1 1AA", "3 : EF3 3CC : Mid Way", "4 : GH4 4DD : End Ln"));
		Robolectric.setupActivity(MainActivity.class).findViewById(R.id.ButtonHistory).performClick();
		ListView accepted = list((TabActivity) Host.next(), "ACCEPTED");
		accepted.performItemClick(accepted.getChildAt(0), 0, 0);
		JobDetailActivity detail = (JobDetailActivity) Host.next();
		// Ann, the from street and the charges are not among the arguments, so Host.job supplies
		// them.
		assertEquals("Ann", text(detail, R.id.customername));
		assertEquals("1 AB1 1AA, High St", text(detail, R.id.fromaddress));
		// Each drop "n : postcode : street" appears as "i. n postcode, street" followed by a
		// newline, numbered from 1.
		assertEquals("1. 3 EF3 3CC, Mid Way\n2. 4 GH4 4DD, End Ln\n", text(detail, R.id.toaddress));
		assertEquals("06/03/2026 10:00", text(detail, R.id.pickuptime));
		assertEquals("\u00a312.50 [CASH]", text(detail, R.id.charges));
		detail.findViewById(R.id.back).performClick();
		assertTrue(Host.next() instanceof HistoryTabActivity);
		// Back, Home and Delete all act on the same detail activity object; Host.next reports
		// where each click went.
		detail.findViewById(R.id.home).performClick();
		assertTrue(Host.next() instanceof MainActivity);
		// Delete returns to the history tabs, and the accepted tab is then empty because 102 was
		// the only job.
		detail.findViewById(R.id.delete).performClick();
		assertEquals(0, list((TabActivity) Host.next(), "ACCEPTED").getChildCount());
	}

	/** J13: one bar pair per month from the first to the last pickup (Job order follows the pickup date). */
	@Test
	public void barChartCountsJobsPerMonth() {
		CDSApplication app = Host.login("ABC-d1", JobAction.PLOT);
		ViewGroup bars = chart();
		// With no jobs stored, the chart still shows one bar, labelled with the current month.
		assertEquals(1, bars.getChildCount());
		assertEquals(new SimpleDateFormat("MMM, yyyy").format(new Date()), text(bars.getChildAt(0), R.id.title));

		// Jobs are stored out of pickup order, so the bars' Jan-to-Mar order must come from the
		// pickup dates.
		app.updateJob(Host.job("104", "28/03/2026 10:00", ACCEPTED, "AB1 1AA", "2 : CD2 2BB : Low Rd"));
		app.updateJob(Host.job("101", "05/01/2026 09:30", ACCEPTED, "AB1 1AA", "2 : CD2 2BB : Low Rd"));
		app.updateJob(Host.job("102", "06/03/2026 10:00", ACCEPTED, "AB1 1AA", "2 : CD2 2BB : Low Rd"));
		app.updateJob(Host.job("103", "07/02/2026 10:00", REJECTED, "AB1 1AA", "2 : CD2 2BB : Low Rd"));
		bars = chart();
		// Jan to Mar gives three bars.
		assertEquals(3, bars.getChildCount());
		assertEquals("Jan, 2026", text(bars.getChildAt(0), R.id.title));
		// Feb has no accepted job (103 is rejected), so the middle bar's accepted count reads 0.
		assertEquals("0", text(bars.getChildAt(1), R.id.text01));
		// Going by the toasts, colortext01 is the accepted bar and colortext02 the rejected one.
		bars.getChildAt(2).findViewById(R.id.colortext01).performClick();
		// Mar holds 104 and 102, so it shows two accepted jobs.
		assertEquals("Month/Year: Mar, 2026\nAccepted Jobs: 2", ShadowToast.getTextOfLatestToast());
		bars.getChildAt(1).findViewById(R.id.colortext02).performClick();
		assertEquals("Month/Year: Feb, 2026\nRejected Jobs: 1", ShadowToast.getTextOfLatestToast());

		// The largest count fills the chart, rejected as well as accepted.
		int full = ((TextView) bars.getChildAt(2).findViewById(R.id.colortext01)).getMinHeight();
		app.updateJob(Host.job("105", "08/02/2026 10:00", REJECTED, "AB1 1AA", "2 : CD2 2BB : Low Rd"));
		app.updateJob(Host.job("106", "09/02/2026 10:00", REJECTED, "AB1 1AA", "2 : CD2 2BB : Low Rd"));
		bars = chart();
		// Feb now has 3 rejected jobs (103, 105 and 106), the new largest count, so its rejected
		// bar gets the full height that Mar's 2 had before.
		assertEquals(full, ((TextView) bars.getChildAt(1).findViewById(R.id.colortext02)).getMinHeight());
	}

	/** Stores two accepted jobs (102 last, the current one) and a rejected one, and opens the main screen. */
	private static void open(JobAction status) {
		CDSApplication app = Host.login("ABC-d1", status);
		app.updateJob(Host.job("103", "07/03/2026 10:00", REJECTED, "AB1 1AA", "2 : CD2 2BB : Low Rd"));
		app.updateJob(Host.job("101", "05/01/2026 09:30", ACCEPTED, "AB1 1AA", "2 : CD2 2BB : Low Rd"));
		app.updateJob(Host.job("102", "06/03/2026 10:00", ACCEPTED, "AB1 1AA", "3 : EF3 3CC : Mid Way", "4 : GH4 4DD : End Ln"));
		// setupActivity runs the main screen through its lifecycle, so it becomes the
		// application's current activity, which history() depends on.
		Robolectric.setupActivity(MainActivity.class);
	}

	/** Taps History on the main screen opened last. */
	private static TabActivity history() {
		((MainActivity) CDSApplication.getInstance().getCurrentActivity()).findViewById(R.id.ButtonHistory).performClick();
		return (TabActivity) Host.next();
	}

	private static ViewGroup chart() {
		// A fresh main screen on each call, so the chart reads the jobs stored up to that point.
		Robolectric.setupActivity(MainActivity.class).findViewById(R.id.ButtonBarChart).performClick();
		BarChartActivity chart = (BarChartActivity) Host.next();
		// The test delivers the window focus itself before reading the bars.
		chart.onWindowFocusChanged(true);
		return chart.findViewById(R.id.listview);
	}

	/** Waits up to 5 s for a toast with this text; the app shows some from worker threads (ToastThread). */
	private static boolean toasted(String text) throws InterruptedException {
		// 50 tries of 100 ms give the 5 s limit.
		for (int i = 0; i < 50 && !ShadowToast.showedToast(text); i++) {
			Thread.sleep(100);
		}
		return ShadowToast.showedToast(text);
	}

	/** The list of a history tab, opened from the intent the app gave the tab (Robolectric's TabHost starts none). */
	@SuppressWarnings("unchecked")
	private static ListView list(TabActivity history, String status) throws ClassNotFoundException {
		Intent intent = shadowOf(shadowOf(history.getTabHost()).getSpecByTag(status)).getContentAsIntent();
		// The tab's class is read from the intent's component, so the test follows whichever
		// activity the app set for that tag.
		ListActivity tab = Robolectric.buildActivity((Class<ListActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		// Idling lets the tab's list load before its rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		return tab.getListView();
	}

	/** Long-presses a row and picks an item of the context menu the app builds for it. */
	private static void contextItem(ListView list, int row, int item) {
		// The context menu appears as an alert dialog, and item indexes follow the order of the
		// menu's items.
		list.showContextMenuForChild(list.getChildAt(row));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Idling runs the work the chosen item posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
