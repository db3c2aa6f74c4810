/*
 * Dispatches incoming push messages for a driver device by the bundle's "collapseKey" string. The
 * keys cover new or edited job offers, driver-status alerts and office texts, job timeouts,
 * wake-up refreshes and zone tables, and any other key raises a generic notification. Each branch
 * reads its own string fields from the bundle and turns them into model objects. It then acts on
 * the application singleton from getCdsApplication, which stores jobs and statuses, shows
 * notifications and reports exceptions. Screens are opened from the service through intents
 * flagged FLAG_ACTIVITY_NEW_TASK or through application helpers. Each branch catches its own
 * exceptions, logs them and reports them through logException, so they are not thrown out of the
 * handler.
 */
package com.zalvelin.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalvelin.android.cleanup.NotificationSound;
import com.zalvelin.android.cleanup.SoundType;
import com.zalvelin.android.client.CDSAndroidClient;
import com.zalvelin.model.Address;
import com.zalvelin.model.Contact;
import com.zalvelin.model.Driver;
import com.zalvelin.model.Job;
import com.zalvelin.model.JobAction;
import com.zalvelin.model.JobSendStatus;
import com.zalvelin.model.PaymentType;
import com.zalvelin.model.ZoneEntry;
import com.zalvelin.util.DateUtil;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.ArrayList;
import java.util.List;

public class MyGcmListenerService extends GcmListenerService {

	public MyGcmListenerService() {
	}

	@Override
	public void onMessageReceived(String from, Bundle data) {

		// Shared by every branch that opens a screen; each branch assigns it just before use.
		Intent intent;

		try {

			// An empty bundle is ignored. If "collapseKey" is absent, the key is empty and only the
			// notification of the last branch is raised.
			if (!data.isEmpty()) {
				String collapseKey = data.getString("collapseKey", "");

				// New and edited jobs share the parsing below; the key is checked again after the
				// job is built to split their handling.
				if (collapseKey.equals("gcmNewJob")
						|| collapseKey
								.equals("gcmEditJob")) {

					try {

						// Driver fields come straight from the bundle and may be null; the check
						// before the Job is built decides whether they are complete.
						Driver driver = new Driver(
								data.getString("cellid"),
								data.getString("companycode"),
								data.getString("driverid"),
								data.getString("name"));

						String jobId = data.getString("jobid");

						String fromHouse = data
								.getString("fromHouse");
						String fromPostCode = data
								.getString("fromPostCode");
						String fromStreet = data
								.getString("fromStreet");
						Address fromAddress = new Address(fromHouse, fromStreet,
								fromPostCode);

						String noToLocations = data
								.getString("noToLocations");
						// Defaults to one drop when "noToLocations" is missing or not a number,
						// e.g. "abc" keeps 1; a negative count makes the array allocation throw,
						// which the catch at the end of this branch logs.
						int noToLocationsInt = 1;
						try {
							noToLocationsInt = Integer.parseInt(noToLocations);
						} catch (NumberFormatException nfe) {

						}

						Address[] toAddresses = new Address[noToLocationsInt];
						// Drops are read from 1-based keys: with noToLocations "3", wayPoint1,
						// wayPoint2 and wayPoint3 fill indices 0 to 2. A missing or empty waypoint
						// leaves a null slot in the array rather than shrinking it.
						for (int n = 0; n < noToLocationsInt; n++) {
							String waypoint = data
									.getString("wayPoint"
											+ (n + 1));
							if (waypoint != null && !waypoint.equals(""))
								toAddresses[n] = new Address(waypoint);
						}

						String customerName = data
								.getString("customername");
						String customerPhone = data
								.getString("customerphone");
						String jobType = data
								.getString("jobtype");
						String pickUpTime = data
								.getString("pickuptime");
						String charges = data
								.getString("charges");
						String comments = data
								.getString("comments");
						String status = data
								.getString("status");

						String timestamp = data
								.getString("timestamp");

						Job job = null;

						// A job is built only when the driver's cell id, company code and tag are
						// all present; otherwise job stays null, the gap is reported, and the
						// return below ends handling for both keys.
						if (driver != null && driver.getCellId() != null
								&& driver.getCompanyCode() != null
								&& driver.getDriverTag() != null) {

							// PaymentType.valueOf and JobSendStatus.valueOf need exact constant
							// names; a null or unknown "jobtype" or "status" throws, and this
							// branch's catch logs it with no job stored or shown.
							job = new Job(jobId, driver, fromAddress, toAddresses,
									customerName, customerPhone,
									PaymentType.valueOf(jobType), pickUpTime,
									charges, comments,
									JobSendStatus.valueOf(status), timestamp);
						} else {
							getCdsApplication()
									.logException(
											"MyGcmListenerService",
											"Job is NULL due to incomplete information",
											new Exception(
													"Job is NULL due to incomplete information"));
						}

						// Edit Job
						if (collapseKey
								.equals("gcmEditJob"))
						{
							if (job != null) {
								// An edit is marked SENTGCM whatever status it arrived with, then
								// the stored job is deleted and the edited one written through
								// updateJob, all before any sound or screen.
								job.setStatus(JobSendStatus.SENTGCM);

								getCdsApplication().deleteJob(job);

								getCdsApplication().updateJob(job);

								try {
									// fire the intent

									NotificationSound.play(SoundType.DRIVERSTATUS,
											"Job : " + job.getJobId()
													+ " has been Updated.");

									getCdsApplication()
											.showNotification(
													getApplicationContext(),
													"Job : " + job.getJobId()
															+ " Updated",
													CurrentJobActivity.class,
													2,
													false);

									// The current-job screen is started through the application's
									// goToActivity, with the edited job attached under the Job
									// class name.
									intent = new Intent(
											ActivityNames.currentJobActivityName);
									intent.putExtra(Job.class.getName(),
											job != null ? job
													: getCdsApplication()
															.getCurrentJob());
									// Tells CurrentJobActivity that the job
									// was edited
									intent.putExtra("JobEdited", "YES");
									getCdsApplication().goToActivity(intent);
								} catch (Exception e) {
									Log.e("MyGcmListenerService",
											"listenToUpdaes", e);
									getCdsApplication().logException(
											"MyGcmListenerService",
											"listenToUpdaes", e);
								}

							}

						}

						// if Job is Edited, don't process anything else...Also
						// if empty
						if (collapseKey
								.equals("gcmEditJob")
								|| job == null) {
							return;
						}

						// Only show new jobs while no job is in progress
						if (job.getStatus() == JobSendStatus.NEW
								|| job.getStatus() == JobSendStatus.SENTHTTP) {
							// An offer arriving while CDSApplication holds a current job returns
							// before updateJob, so it is neither stored nor shown; a job whose
							// status is neither NEW nor SENTHTTP skips this block and is also not
							// stored.
							if (CDSApplication.getCurrentJob() != null) {
								return;
							}
							// The job is stored as SENTGCM before the notification and offer
							// screen, so a failure in the try below still leaves it saved.
							job.setStatus(JobSendStatus.SENTGCM);

							getCdsApplication().updateJob(job);

							try {
								// fire the intent

								getCdsApplication()
										.showNotification(
												getApplicationContext(),
												"New Job " + job.getJobId()
														+ " Received",
												CDSSplashActivity.class,
												2,
												false);

								// The offer screen gets the job as a serializable extra under the
								// Job class name, the key NewJobActivity reads in onCreate.
								intent = new Intent();
								intent.setClassName(ActivityNames.packageName,
										ActivityNames.newJobActivityName);

								intent.putExtra(Job.class.getName(), job);

								// Starting an activity from a service context requires a new task,
								// so this flag cannot be dropped.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getApplicationContext().startActivity(intent);

							} catch (Exception e) {
								Log.e("MyGcmListenerService",
										"listenToUpdaes", e);
								getCdsApplication().logException(
										"MyGcmListenerService", "listenToUpdaes",
										e);
							}

						}

					} catch (Exception e) {
						Log.e("MyGcmListenerService", "gcmIntent", e);
						getCdsApplication().logException(
								"MyGcmListenerService", "gcmIntent", e);

					}
				} else if (collapseKey
						.equals("gcmNewAlert")) {
					try {
						// A missing "driverStatus" leaves this null and sends the message to the
						// text-message path; an unknown name makes valueOf throw, which this
						// branch's catch logs.
						JobAction driverStatusAlert = null;
						String driverStatus = data
								.getString("driverStatus");

						String message = data
								.getString("message");

						String timestamp = data
								.getString("timestamp");

						if (driverStatus != null) {
							driverStatusAlert = JobAction.valueOf(driverStatus);
						}

						if (driverStatusAlert != null) {
							boolean goHome = false;
							Log.w("MyGcmListenerService", "DriverStatus "
									+ driverStatusAlert.name() + "Received");

							// TIMEOUT and RECALL first get their own sound, and a notification
							// only when the foreground activity is one of the app's
							// AbstractCDSActivity screens.
							if (driverStatusAlert == JobAction.TIMEOUT
									|| driverStatusAlert == JobAction.RECALL) {
								if (driverStatusAlert == JobAction.TIMEOUT) {
									NotificationSound.play(SoundType.DRIVERSTATUS,
											"Job has TimeOut");

									if (getCdsApplication().getCurrentActivity() instanceof AbstractCDSActivity) {

										getCdsApplication()
												.showNotification(
														getCdsApplication()
																.getCurrentActivity(),
														"Job has Timeout",
														MainActivity.class,
														2,
														false);
									}
								} else {

									NotificationSound.play(SoundType.DRIVERSTATUS,
											"Cab Office has Recalled your Job");

									if (getCdsApplication().getCurrentActivity() instanceof AbstractCDSActivity) {

										getCdsApplication()
												.showNotification(
														getCdsApplication()
																.getCurrentActivity(),
														"Job has been Recalled",
														MainActivity.class,
														2,
														false);
									}

								}
							}

							// With the offer screen in front, the status goes to its recallJob,
							// which silences the offer and shows the map; a "PLOT" alert is passed
							// there as RECALL. Any other driverStatus must name a JobSendStatus
							// constant, or valueOf throws.
							if (getCdsApplication().getCurrentActivity() instanceof NewJobActivity) {
								// A PLOT status is handled as a recall

								if (driverStatus.equals("PLOT")) {
									driverStatus = JobSendStatus.RECALL.name();
								}

								((NewJobActivity) getCdsApplication()
										.getCurrentActivity())
										.recallJob(JobSendStatus
												.valueOf(driverStatus));

							} else {
								// Away from the offer screen the ringing stops and the current job
								// takes the JobSendStatus of the same name; if that lookup or
								// update throws, the job is set to TIMEOUT instead. The job status
								// is then cleared with nulls and the driver set to PLOT.
								NewJobActivity.stopMediaPlayer();

								try {
									getCdsApplication().updateJobStatus(
											CDSApplication.getCurrentJob(),
											JobSendStatus.valueOf(driverStatus));
								} catch (Exception e1) {

									getCdsApplication().updateJobStatus(
											getCdsApplication().getCurrentJob(),
											JobSendStatus.TIMEOUT);

								}

								getCdsApplication().updateJobStatus(
										null,
										null);

								getCdsApplication().updateDriverStatus(
										JobAction.PLOT);
							}

							// These six actions end a job: the status applied becomes PLOT, the
							// job is cleared again and goHome opens the main screen below. Any
							// other action, such as TIMEOUT, is applied as received; e.g. a
							// REJECTED alert leaves the driver at PLOT on the main screen.
							if (driverStatusAlert == JobAction.CLEAR
									|| driverStatusAlert == JobAction.RECALL
									|| driverStatusAlert == JobAction.REJECTED
									|| driverStatusAlert == JobAction.PLOT
									|| driverStatusAlert == JobAction.NOPICKUP
									|| driverStatusAlert == JobAction.UNPLOT) {
								driverStatusAlert = JobAction.PLOT;

								getCdsApplication().updateJobStatus(null,
										null);

								goHome = true;

							}

							getCdsApplication().updateDriverStatus(
									driverStatusAlert);

							NotificationSound.play(SoundType.DRIVERSTATUS,
									"CabOffice has updated your Status to: "
											+ driverStatusAlert);

							getCdsApplication().showNotification(
									getCdsApplication().getCurrentActivity(),
									"Driver Status : " + driverStatusAlert,
									MainActivity.class,
									2,
									false);

							if (goHome) {
								NewJobActivity.stopMediaPlayer();
								intent = new Intent();
								intent.setClassName(ActivityNames.packageName,
										ActivityNames.mainActivityName);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getApplicationContext().startActivity(intent);
							}
						} else if (message != null && !message.equals("")) {
							// An office text is stored as a Contact from "CabOffice" with the
							// message timestamp. The notification and chat screen appear only over
							// an AbstractCDSActivity, the chat screen never opens over an offer,
							// and the sound plays in every case.
							Log.w("MyGcmListenerService", "Message "
									+ message + "Received");

							CDSApplication.addNotification(new Contact(message,
									"CabOffice", timestamp));

							if (getCdsApplication().getCurrentActivity() instanceof AbstractCDSActivity) {

								getCdsApplication()
										.showNotification(
												getCdsApplication()
														.getCurrentActivity(),
												"Message: " + message,
												ChatActivity.class,
												2,
												false);

								// Open the chat screen unless a new job is
								// showing
								if (!(getCdsApplication().getCurrentActivity() instanceof NewJobActivity)) {
									CDSAndroidClient.startActivityWithData(
											getCdsApplication()
													.getCurrentActivity(),
											new Intent(
													ActivityNames.chatActivityName));
								}
							}

							NotificationSound.play(SoundType.MESSAGE,
									"CabOffice sent a Text: " + message);

						}

					} catch (Exception e) {
						Log.e("MyGcmListenerService", "gcmIntent", e);
						getCdsApplication().logException(
								"MyGcmListenerService", "gcmIntent", e);
					}
				} else if (collapseKey
						.equals("gcmTimeoutJob")) {
					try {

						// A timeout push always stops the ringing and starts MainActivity in a new
						// task; the timeout notification appears only over an AbstractCDSActivity.
						NotificationSound.play(SoundType.DRIVERSTATUS,
								"Job has TimeOut");

						if (getCdsApplication().getCurrentActivity() instanceof AbstractCDSActivity) {

							getCdsApplication()
									.showNotification(
											getCdsApplication()
													.getCurrentActivity(),
											"Job has Timeout",
											MainActivity.class,
											2,
											false);

						}

						NotificationSound.play(SoundType.MESSAGE,
								"CabOffice sent Timeout Job: ");

						NewJobActivity.stopMediaPlayer();
						intent = new Intent();
						intent.setClassName(ActivityNames.packageName,
								ActivityNames.mainActivityName);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(intent);

					} catch (Exception e) {
						Log.e("MyGcmListenerService", "gcmIntent", e);
						getCdsApplication().logException(
								"MyGcmListenerService", "gcmIntent", e);
					}
				} else if (collapseKey
						.equals("gcmWakeUp")) {
					try {

						// A wake-up shows a refresh notification and restarts the heartbeat, then
						// opens the main screen unless an offer is in front, which keeps a pending
						// offer visible.
						getCdsApplication().showNotification(
								getApplicationContext(), "CDS PDA Refreshed",
								CDSSplashActivity.class,
								2, false);

						getCdsApplication().restartHeartbeat();

						if (!(getCdsApplication().getCurrentActivity() instanceof NewJobActivity)) {
							intent = new Intent();
							intent.setClassName(ActivityNames.packageName,
									ActivityNames.mainActivityName);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplicationContext().startActivity(intent);

						}

					} catch (Exception e) {
						Log.e("MyGcmListenerService", "gcmIntent-wakeUp", e);
						getCdsApplication().logException(
								"MyGcmListenerService", "gcmIntent-wakeUp", e);
					}
				} else if (collapseKey
						.equals("gcmZones")) {
					try {

						ArrayList<ZoneEntry> zoneEntries = new ArrayList<ZoneEntry>();

						// A missing or non-numeric "noOfZones" makes parseInt throw before
						// anything is saved; the catch below logs it.
						int noOfZones = Integer.parseInt(data
								.getString("noOfZones"));

						// Zones are read from 1-based keys "zone1" to "zoneN"; a missing key is
						// skipped, so fewer entries than noOfZones can be saved.
						for (int n = 0; n < noOfZones; n++) {
							String field = data
									.getString("zone"
											+ (n + 1));
							if (field != null) {
								// Each "zoneN" (1-based) is "zoneName:noOfDrivers:noOfJobs": "A1 : 5
								// : 2" gives "A1", "5", "2". split drops trailing empty
								// strings, so "A1:5:" has two fields and is skipped, like any
								// other count than three.
								String[] fields = field.split(":");

								if (fields != null) {
									if (fields.length == 3) {
										String zoneName = fields[0]
												.trim();
										String noOfDrivers = fields[1].trim();
										String noOfJobs = fields[2]
												.trim();

										// The second ZoneEntry field is always empty here; only
										// name, driver count and job count come from the message,
										// each a trimmed string.
										ZoneEntry zoneEntry = new ZoneEntry(
												zoneName, "", noOfDrivers,
												noOfJobs);

										zoneEntries.add(zoneEntry);

									}
								}
							}
						}
						// The list is saved with the local time of receipt, even when empty, and
						// before the login check, so zones are stored whether or not a driver is
						// logged in.
						String timestamp = DateUtil.getCurrentTimestamp();
						getCdsApplication()
								.saveZones(zoneEntries, timestamp);

						if (getCdsApplication().isDriverLoggedIn()) {

							// Only a logged-in driver gets this notification and the zones screen.
							// The screen opens when there is at least one zone, isLocked is true,
							// and either there is no active job with no offer in front or the
							// zones screen is already showing.
							getCdsApplication().showNotification(
									getApplicationContext(),
									"CDS PDA Zones Updated",
									CDSSplashActivity.class,
									2,
									false);

							// Launch Zones screen if driver is not having any
							// active job.
							if (noOfZones > 0
									&& ((!getCdsApplication().hasActiveJob()
											&& getCdsApplication() != null && !(getCdsApplication()
											.getCurrentActivity() instanceof NewJobActivity)) || (getCdsApplication()
											.getCurrentActivity() instanceof ZonesActivity))
									&& getCdsApplication().isLocked()) {
								intent = new Intent();
								intent.setClassName(ActivityNames.packageName,
										ActivityNames.zonesActivityName);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getApplicationContext().startActivity(intent);
							}
						}

					} catch (Exception e) {
						Log.e("MyGcmListenerService", "gcmIntent", e);
						getCdsApplication().logException(
								"MyGcmListenerService", "gcmIntent", e);
					}
				} else {
					// Unrecognised keys change no stored state; this notification is their only
					// effect.
					getCdsApplication().showNotification(
							getApplicationContext(), "GCM-" + collapseKey,
							CDSSplashActivity.class,
							2, false);

				}
			}
		} catch (Exception e) {
			// A null bundle fails at isEmpty and ends here; exceptions thrown inside a branch are
			// handled by that branch's own catch.
			Log.e("MyGcmListenerService", "gcmIntent", e);
			getCdsApplication().logException("MyGcmListenerService",
					"gcmIntent", e);

		}
	}

	/**
	 * Returns the current CDS Application instance
	 */
	public CDSApplication getCdsApplication() {
		return CDSApplication.getInstance();
	}
}
