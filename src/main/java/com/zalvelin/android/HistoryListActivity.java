/*
 * Lists stored jobs that share one JobSendStatus and lets the driver open or delete them. onCreate
 * reads the status name from the launching intent, asks CDSApplication for matching jobs, and
 * fills the jobs array and one row map per job for HistoryListAdapter. Row clicks index into jobs
 * by position, while context-menu actions look the job up again from the pickup time shown in the
 * row. The lifecycle methods bind to CDSListenerService through HistoryServiceConnection and
 * unbind in onStop when bound is set; Back always goes to the main screen.
 */
package com.zalvelin.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvelin.android.client.CDSAndroidClient;
import com.zalvelin.util.DateUtil;
import com.zalvelin.model.Job;
import com.zalvelin.model.JobSendStatus;
import com.zalvelin.model.ToastThread;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class HistoryListActivity extends ListActivity {

	/**
	 * Parallel to the adapter rows, so jobs[i] is the job shown in row i and a click position can
	 * be used as the index; stays null when no job matches.
	 */
	protected Job[] jobs;
	protected HistoryListAdapter adapter;

	public final String logTag = "HistoryListActivity";

	public Intent serviceIntent;
	/**
	 * Read by onResume, onRestart and onStop to decide whether to bind or unbind.
	 */
	public boolean bound;

	public WakefulIntentService wakefulService;

	/**
	 * The same connection object is passed to every bindService and unbindService call of this
	 * activity.
	 */
	ServiceConnection serviceConnection = new HistoryServiceConnection(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.historylistview);

			// Register the list for the context menu
			registerForContextMenu(this.getListView());

			Intent intent = getIntent();

			// The extra must hold the status name as a String; a missing or wrong value throws
			// here and the catch below logs it, leaving the list empty.
			JobSendStatus jobStatus = JobSendStatus.valueOf((String) intent.getSerializableExtra(JobSendStatus.class.getName()));

			ArrayList<Job> filteredJobs = CDSApplication.getJobsByStatus(jobStatus);

			// Hashmap for ListView
			ArrayList<HashMap<String, String>> jobsList = new ArrayList<HashMap<String, String>>();

			// With no matching jobs neither jobs nor the adapter is set, so the screen shows an
			// empty list.
			if(null != filteredJobs && filteredJobs.size() > 0) {
				jobs = new Job[filteredJobs.size()];
				for (int i = 0; i < filteredJobs.size(); i++) {
					jobs[i] = filteredJobs.get(i);
					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					// adding each child node to HashMap key => value
					map.put("id", "JobId: " + filteredJobs.get(i).getJobId());
					// The title joins the job id, the pickup street and the street of the last
					// destination, e.g. "J7 - High St - Mill Rd".
					map.put("title", filteredJobs.get(i).getJobId() + " - " + filteredJobs.get(i).getFromAddress().getStreet() + " - " + filteredJobs.get(i).getToAddresses()[filteredJobs.get(i).getToAddresses().length - 1].getStreet());
					map.put("artist", "Job Id: " + filteredJobs.get(i).getJobId() + " - Job Type: " + filteredJobs.get(i).getPaymentType() + ", Charges: \u00A3" + filteredJobs.get(i).getCharges());
					// The pickup time goes in the "duration" field; the context menu later reads
					// it back from the row's duration view to find the job again.
					map.put("duration", filteredJobs.get(i).getPickUpTime());
					map.put("thumb_url", "Job Type: " + filteredJobs.get(i).getPaymentType() + ", Charges: \u00A3" + filteredJobs.get(i).getCharges());

					// adding HashList to ArrayList
					jobsList.add(map);
				}

				adapter = new HistoryListAdapter(this, jobsList);
				setListAdapter(adapter);
			}
		} catch(Exception ex){
			if(null != ex.getMessage()){
				Log.e(logTag, ex.getMessage());
			}
			getCdsApplication().logException(logTag,
			"onCreate", ex);
		} catch(Throwable ex){
			if(null != ex.getMessage()){
				Log.e(logTag, ex.getMessage());
			}

		} finally {
			// The progress indicator is hidden whether loading succeeded or failed.
			getCdsApplication().hideProgress();
		}
	}

	/**
	 * On selecting a single ListView item
	 * */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		try {
			// With no jobs array or an empty slot, the driver is sent back to the main screen
			// instead.
			if (null != jobs && null != jobs[position]) {
				Intent newActivity = new Intent(ActivityNames.jobDetailActivityName);
				// Sending Job details to jobDetailActivity
				newActivity.putExtra(Job.class.getName(), jobs[position]);
				CDSAndroidClient.startActivityWithData(this, newActivity);

			} else {
				CDSAndroidClient.startActivityWithData(this, new Intent(ActivityNames.mainActivityName));
				return;
			}
		} catch (Exception ex) {
			if(null != ex.getMessage()){
				Log.e(logTag, ex.getMessage());
			}
			getCdsApplication().logException(logTag,
			"onListItemClick", ex);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Context Menu");
		// Both items share the clicked view's id, so onContextItemSelected tells them apart only
		// by title; the strings here and there must match.
		menu.add(0, v.getId(), 0, "View Job");
		menu.add(0, v.getId(), 0, "Delete Job");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
		if (item.getTitle().equals("View Job")) {
			try {
				// The job is found by parsing the row's pickup-time text as a date and looking the
				// job up by that date, so the lookup depends on what the duration view shows.
				String pickupTimeText = ((TextView) ((RelativeLayout) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).targetView).findViewById(R.id.duration)).getText().toString();
				Job job = CDSApplication.getJobByDate(DateUtil.parseDate(pickupTimeText));

				Intent newActivity = new Intent(ActivityNames.jobDetailActivityName);
				// Sending Job details to jobDetailActivity
				newActivity.putExtra(Job.class.getName(), job);
				CDSAndroidClient.startActivityWithData(this, newActivity);
			} catch (Exception e) {
				getCdsApplication().logException(logTag,
				"onContextItemSelected", e);
			}
		} else if (item.getTitle().equals("Delete Job")) {
			try {
				String pickupTimeText = ((TextView) ((RelativeLayout) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).targetView).findViewById(R.id.duration)).getText().toString();
				Job job = CDSApplication.getJobByDate(DateUtil.parseDate(pickupTimeText));

				// The job that is currently active is refused with a toast and kept.
				if(CDSApplication.hasActiveJob() && CDSApplication.getCurrentJob().getJobId().equals(job.getJobId())){
					ToastThread toast = new ToastThread("Current Job " + job.getJobId() + " cannot be deleted.",
							ToastThread.timeout5Seconds);
					toast.start();
					return true;
				}

				getCdsApplication().deleteJob(job);

				ToastThread toast = new ToastThread("Successfully deleted Job " + job.getJobId(),
						ToastThread.timeout5Seconds);
				toast.start();

				// The stored jobs are refreshed after the delete; this method does not rebuild the
				// list shown on this screen.
				getCdsApplication().refreshJobs();
			} catch (Exception e) {
				getCdsApplication().logException(logTag,
				"onContextItemSelected", e);
			}
		} else {
			// Returning false leaves items with other titles to normal menu processing.
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back starts the main screen instead of calling the superclass.
		CDSAndroidClient.startActivityWithData(this, new Intent(ActivityNames.mainActivityName));
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Binds again only if onStop has unbound, so resuming does not repeat the bind while bound
		// is still set.
		if(!bound) {
			serviceIntent  = new Intent(this,CDSListenerService.class);
			bindService(serviceIntent, serviceConnection,  Context.BIND_AUTO_CREATE);}

		// Creates the position tracker, a static field on CDSApplication, only if none exists yet.
		ensurePositionTracker();
	}

	private void ensurePositionTracker() {
		if (CDSApplication.positionTracker == null) {
			CDSApplication.positionTracker = new CDSPositionTracker(this);
		}
	}

	@Override
	protected void onRestart(){
		super.onRestart();
		if(!bound) {
			serviceIntent  = new Intent(this,CDSListenerService.class);
			bindService(serviceIntent, serviceConnection,  Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onDestroy(){
		// Drops the job array so the activity no longer holds the listed jobs once destroyed.
		jobs = null;
		super.onDestroy();
	}

	@Override
	protected void onStart(){
		super.onStart();
		try{
			// Binds on every start without checking bound; a failure is logged and the screen
			// carries on.
			serviceIntent = new Intent(this, CDSListenerService.class);
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch(Exception ex){
			Log.i(logTag, "onStart");
			this.getCdsApplication().logException(logTag,
					"onStart", ex);
		}
	}

	@Override
	protected void onStop(){
		super.onStop();
		// Unbinds only when bound is set, then clears it so the next onRestart or onResume binds
		// again.
		if(bound) {
			unbindService(serviceConnection);
			bound = false;
		}
	}

	/**
	 * Returns the current CDS Application instance
	 */
	public CDSApplication getCdsApplication(){
		return CDSApplication.getInstance();
	}
}
