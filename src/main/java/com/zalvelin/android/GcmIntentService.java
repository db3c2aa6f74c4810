/*
 * Handles each incoming cloud push message on the IntentService worker thread and turns it into
 * changes to job and driver state, notifications, sounds and screen launches. onHandleIntent reads
 * the message type, logs send-error and deleted notices, and for ordinary messages dispatches on
 * the "collapseKey" extra: a new job, a status alert or text message, a job timeout, a wake-up, or
 * a zone list. Every branch reaches job, driver, activity and zone state through the
 * CDSApplication singleton returned by getCdsApplication. Each collapse-key branch catches and
 * logs its own exceptions, and the outer finally block releases the wake lock taken by
 * GcmBroadcastReceiver however the method exits.
 */
package com.zalvelin.android;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalvelin.android.cleanup.NotificationSound;
import com.zalvelin.android.cleanup.SoundType;
import com.zalvelin.android.client.CDSAndroidClient;
import com.zalvelin.util.DateUtil;
import com.zalvelin.model.Address;
import com.zalvelin.model.Contact;
import com.zalvelin.model.Driver;
import com.zalvelin.model.Job;
import com.zalvelin.model.JobAction;
import com.zalvelin.model.JobSendStatus;
import com.zalvelin.model.PaymentType;
import com.zalvelin.model.ZoneEntry;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

    /**
     * Constructor
     */
    public GcmIntentService() {
        // The name passed to IntentService labels the worker thread on which onHandleIntent runs.
        super("GcmIntentService");
    }

    /**
     * Intents are handled one at a time on the worker thread, so the notifications, sounds and
     * activity starts below all happen off the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Set only in the gcmNewAlert branch when the received status collapses to PLOT; it
        // decides whether the main screen is launched after the status is announced.
        boolean launchMainActivity = false;

        // The try guarantees that the finally block releases the wake lock even when a branch
        // returns early, as the new-job branch does when a job is already current.
        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The getMessageType() intent parameter must be the intent you received
            // in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);

            // A message with no extras gets no handling at all, but the wake lock is still
            // released in finally.
            if (!extras.isEmpty()) { // has effect of unparcelling Bundle
                // Filter messages by type; message types not handled here are ignored.
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    // Send errors and deleted-message notices are only recorded through
                    // logException, with the message type as the exception text.
                    getCdsApplication().logException("GcmIntentService",
                            "onHandleIntent", new Exception(messageType));
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    getCdsApplication().logException("GcmIntentService",
                            "onHandleIntent", new Exception(messageType));
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    String collapseKey = extras.getString("collapseKey", "");
                    // Keys are compared exactly and case-sensitively. An unrecognised or missing key
                    // reaches the last branch, which shows it as "GCM-" followed by the key.
                    if (collapseKey.equals("gcmNewJob")) {
                        try {
                            String cellId = extras.getString("cellid");
                            String companyCode = extras.getString("companycode");
                            String driverId = extras.getString("driverid");
                            String name = extras.getString("name");
                            // Driver fields come straight from the extras and may be null; the job
                            // is built further down only when this Driver reports non-null cell
                            // id, company code and driver tag.
                            Driver driver = new Driver(cellId, companyCode, driverId, name);

                            String jobId = extras.getString("jobid");

                            String fromHouse = extras.getString("fromHouse");
                            String fromPostCode = extras.getString("fromPostCode");
                            String fromStreet = extras.getString("fromStreet");
                            Address fromAddress = new Address(fromHouse, fromStreet, fromPostCode);

                            String noToLocations = extras.getString("noToLocations");
                            // Defaults to one destination: parseInt throws NumberFormatException
                            // for null or non-numeric text, and that exception is swallowed, so a
                            // missing "noToLocations" still yields one slot.
                            int noToLocationsInt = 1;
                            try {
                                noToLocationsInt = Integer.parseInt(noToLocations);
                            } catch (NumberFormatException nfe) {
                            }

                            Address[] toAddresses = new Address[noToLocationsInt];

                            // Waypoint keys are one-based, so with noToLocations "2" the loop
                            // reads "wayPoint1" and "wayPoint2"; a missing or empty waypoint
                            // leaves its array slot null.
                            for (int i = 0; i < noToLocationsInt; i++) {
                                String waypoint = extras.getString("wayPoint" + (i + 1));
                                if (waypoint != null && !waypoint.equals("")) {
                                    toAddresses[i] = new Address(waypoint);
                                }
                            }

                            String customername = extras.getString("customername");
                            String customerphone = extras.getString("customerphone");
                            String jobtype = extras.getString("jobtype");
                            String pickuptime = extras.getString("pickuptime");
                            String charges = extras.getString("charges");
                            String comments = extras.getString("comments");
                            String status = extras.getString("status");
                            String timestamp = extras.getString("timestamp");

                            Job job = null;
                            if (driver != null && driver.getCellId() != null && driver.getCompanyCode() != null
                                    && driver.getDriverTag() != null) {
                                // PaymentType.valueOf and JobSendStatus.valueOf throw for a null
                                // or unknown name; the outer catch of this branch then logs it and
                                // the job is dropped without any notification.
                                job = new Job(jobId, driver, fromAddress, toAddresses, customername, customerphone, PaymentType.valueOf(jobtype), pickuptime,
                                        charges, comments,
                                        JobSendStatus.valueOf(status), timestamp);
                            } else {
                                getCdsApplication().logException("GcmIntentService",
                                        "Job is NULL due to incomplete information", new Exception("Job is NULL due to incomplete information"));
                            }
                            // Only jobs arriving as NEW or SENTHTTP are taken up; any other status
                            // gets no update, notification or screen launch.
                            if (null != job && (job.getStatus() == JobSendStatus.NEW
                                    || job.getStatus() == JobSendStatus.SENTHTTP)) {

                                try {
                                    // A new job is accepted only when no job is current; otherwise
                                    // the method returns and the incoming job is ignored, though
                                    // finally still releases the wake lock.
                                    if (null == CDSApplication.getCurrentJob()) {
                                        // The status is changed before updateJob, and the same
                                        // object is later put into the launch intent, so both the
                                        // stored job and the job screen see SENTGCM.
                                        job.setStatus(JobSendStatus.SENTGCM);
                                        getCdsApplication().updateJob(job);
                                    } else return;
                                } catch (Exception ex) {
                                    Log.e("GcmIntentService", "gcmIntent", ex);
                                    getCdsApplication().logException("GcmIntentService",
                                            "gcmIntent", ex);
                                    // If storing the job fails, nothing is shown, so no job screen
                                    // opens for a job the app did not record.
                                    return;
                                }

                                try {
                                    getCdsApplication().showNotification(getApplicationContext(), "Received a new Job", CDSSplashActivity.class, 2, false);

                                    Intent startActivityIntent = new Intent();
                                    startActivityIntent.setClassName(ActivityNames.packageName, ActivityNames.newJobActivityName);
                                    startActivityIntent.putExtra(Job.class.getName(), job);
                                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                                    // started from the service's application context rather than
                                    // from an activity.
                                    startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    this.getApplicationContext().startActivity(startActivityIntent);
                                } catch (Exception ex) {
                                    Log.e("GcmIntentService", "listenToUpdaes", ex);
                                    getCdsApplication().logException("GcmIntentService",
                                            "listenToUpdaes", ex);
                                }

                            }

                        } catch (Exception ex) {
                            Log.e("GcmIntentService", "gcmIntent", ex);
                            getCdsApplication().logException("GcmIntentService",
                                    "gcmIntent", ex);
                        }

                    } else if (collapseKey.equals("gcmNewAlert")) {
                        try {
                            String driverStatusString = extras.getString("driverStatus");
                            String messageString = extras.getString("message");
                            String timestamp = extras.getString("timestamp");

                            // driverStatus stays null when "driverStatus" is absent, which routes
                            // the message to the text-message path below; an unknown name throws
                            // from valueOf and is caught at the end of this branch.
                            JobAction driverStatus = null;

                            if (driverStatusString != null) {
                                driverStatus = JobAction.valueOf(driverStatusString);
                            }

                            if (driverStatus != null) {
                                Log.w("GcmIntentService", "DriverStatus " + driverStatus.name() + "Received");
                                // TIMEOUT and RECALL get their own sound and, when an app screen
                                // is in front, a notification; every status then goes on to the
                                // screen or job update below.
                                if (driverStatus == JobAction.TIMEOUT || driverStatus == JobAction.RECALL) {
                                    if (driverStatus == JobAction.TIMEOUT) {
                                        NotificationSound.play(SoundType.DRIVERSTATUS, "Job has TimeOut");
                                        if (getCdsApplication().getCurrentActivity() instanceof AbstractCDSActivity) {
                                            String message = "Job has Timeout";
                                            getCdsApplication().showNotification(getCdsApplication().getCurrentActivity(), message, MainActivity.class, 2, false);
                                        }
                                    } else {
                                        NotificationSound.play(SoundType.DRIVERSTATUS, "Cab Office has Recalled your Job");
                                        if (getCdsApplication().getCurrentActivity() instanceof AbstractCDSActivity) {
                                            String message = "Job has been Recalled";
                                            getCdsApplication().showNotification(getCdsApplication().getCurrentActivity(), message, MainActivity.class, 2, false);
                                        }
                                    }
                                }

                                // When the job screen is in front it handles the status itself
                                // through recallJob; otherwise the job-screen media player is
                                // stopped and the current job's status is updated directly here.
                                if (getCdsApplication().getCurrentActivity() instanceof NewJobActivity) {
                                    // A PLOT status is passed on to the job screen as a recall
                                    String recallStatus = driverStatusString.equals("PLOT")
                                            ? JobSendStatus.RECALL.name() : driverStatusString;
                                    NewJobActivity newJobActivity = (NewJobActivity) getCdsApplication().getCurrentActivity();
                                    newJobActivity.recallJob(JobSendStatus.valueOf(recallStatus));
                                } else {
                                    NewJobActivity.stopMediaPlayer();
                                    try {
                                        // The JobAction name is mapped to a JobSendStatus by name;
                                        // if JobSendStatus has no constant with that name, valueOf
                                        // throws and the catch records the current job as TIMEOUT
                                        // instead.
                                        getCdsApplication().updateJobStatus(
                                                CDSApplication.getCurrentJob(),
                                                JobSendStatus.valueOf(driverStatus.name()));
                                    } catch (Exception ex) {
                                        getCdsApplication().updateJobStatus(
                                                getCdsApplication().getCurrentJob(),
                                                JobSendStatus.TIMEOUT);
                                    }
                                    // Afterwards the current job is cleared and the driver set to
                                    // PLOT, and the updateDriverStatus call further down then
                                    // overwrites this with the received status.
                                    getCdsApplication().updateJobStatus(null,
                                            null);

                                    getCdsApplication().updateDriverStatus(JobAction.PLOT);
                                }

                                // These six statuses end the driver's job: the status collapses to
                                // PLOT, the current job is cleared and the main screen is launched
                                // afterwards. For example, a received REJECTED is stored and
                                // announced as PLOT.
                                if (driverStatus == JobAction.CLEAR || driverStatus == JobAction.RECALL ||
                                        driverStatus == JobAction.REJECTED || driverStatus == JobAction.PLOT ||
                                        driverStatus == JobAction.NOPICKUP || driverStatus == JobAction.UNPLOT) {
                                    driverStatus = JobAction.PLOT;
                                    getCdsApplication().updateJobStatus(null, null);
                                    launchMainActivity = true;
                                }

                                // The driver status is stored and announced after any collapse to
                                // PLOT, so the sound and notification name the final status.
                                getCdsApplication().updateDriverStatus(driverStatus);
                                NotificationSound.play(SoundType.DRIVERSTATUS, "CabOffice has updated your Status to: " + driverStatus);

                                String message = "Driver Status : " + driverStatus;
                                getCdsApplication().showNotification(getCdsApplication().getCurrentActivity(), message, MainActivity.class, 2, false);

                                if (launchMainActivity) {
                                    // The job-screen media player is stopped again here because
                                    // the job screen may have been the one handling the status
                                    // above.
                                    NewJobActivity.stopMediaPlayer();

                                    Intent startActivityIntent = new Intent();
                                    startActivityIntent.setClassName(ActivityNames.packageName, ActivityNames.mainActivityName);
                                    startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    this.getApplicationContext().startActivity(startActivityIntent);
                                }
                            } else {
                                // With no status, the "message" extra is treated as a text from
                                // the office; a missing or empty message does nothing.
                                if (null != messageString && !messageString.equals("")) {
                                    Log.w("GcmIntentService", "Message " + messageString + "Received");
                                    // The text is stored as a Contact with "CabOffice" as sender
                                    // and the timestamp from the message, then added to the shared
                                    // notification list.
                                    Contact newNotification = new Contact(messageString, "CabOffice", timestamp);
                                    CDSApplication.addNotification(newNotification);
                                    if (getCdsApplication().getCurrentActivity() instanceof AbstractCDSActivity) {
                                        String message = "Message: " + messageString;
                                        getCdsApplication().showNotification(getCdsApplication().getCurrentActivity(), message, ChatActivity.class, 2, false);
                                        // The chat screen is opened unless the job screen is in
                                        // front, in which case the job screen stays up and the
                                        // text appears only as a notification.
                                        if (!(getCdsApplication().getCurrentActivity() instanceof NewJobActivity)) {
                                            CDSAndroidClient.startActivityWithData(getCdsApplication().getCurrentActivity(), new Intent(ActivityNames.chatActivityName));
                                        }

                                    }
                                    NotificationSound.play(SoundType.MESSAGE, "CabOffice sent a Text: " + messageString);
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("GcmIntentService", "gcmIntent", ex);
                            getCdsApplication().logException("GcmIntentService",
                                    "gcmIntent", ex);
                        }

                    } else if (collapseKey.equals("gcmTimeoutJob")) {
                        try {
                            // Unlike the TIMEOUT status in gcmNewAlert, this branch changes no job
                            // or driver status; it plays two sounds, notifies when an app screen
                            // is in front, stops the job-screen media player and always starts the
                            // main screen.
                            NotificationSound.play(SoundType.DRIVERSTATUS, "Job has TimeOut");
                            if (getCdsApplication().getCurrentActivity() instanceof AbstractCDSActivity) {
                                String message = "Job has Timeout";
                                getCdsApplication().showNotification(getCdsApplication().getCurrentActivity(), message, MainActivity.class, 2, false);
                            }
                            NotificationSound.play(SoundType.MESSAGE, "CabOffice sent Timeout Job: ");

                            NewJobActivity.stopMediaPlayer();

                            Intent startActivityIntent = new Intent();
                            startActivityIntent.setClassName(ActivityNames.packageName, ActivityNames.mainActivityName);
                            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.getApplicationContext().startActivity(startActivityIntent);

                        } catch (Exception ex) {
                            Log.e("GcmIntentService", "gcmIntent", ex);
                            getCdsApplication().logException("GcmIntentService",
                                    "gcmIntent", ex);
                        }

                    } else if (collapseKey.equals("gcmWakeUp")) {
                        try {
                            // Restarts the heartbeat and then returns to the main screen unless
                            // the job screen is in front.
                            getCdsApplication().showNotification(getApplicationContext(), "CDS PDA Refreshed", CDSSplashActivity.class, 2, false);
                            getCdsApplication().restartHeartbeat();

                            if (!(getCdsApplication().getCurrentActivity() instanceof NewJobActivity)) {
                                Intent startActivityIntent = new Intent();
                                startActivityIntent.setClassName(ActivityNames.packageName, ActivityNames.mainActivityName);
                                startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                this.getApplicationContext().startActivity(startActivityIntent);
                            }
                        } catch (Exception ex) {
                            Log.e("GcmIntentService", "gcmIntent-wakeUp", ex);
                            getCdsApplication().logException("GcmIntentService",
                                    "gcmIntent-wakeUp", ex);
                        }
                    } else if (collapseKey.equals("gcmZones")) {
                        try {
                            // Each zone arrives in its own extra "zone1" to "zoneN" as three
                            // colon-separated fields, and entries with any other field count are
                            // skipped. For example "12 : North : 3" becomes a ZoneEntry built from
                            // "12", "", "North" and "3".
                            ArrayList<ZoneEntry> zoneEntries = new ArrayList<ZoneEntry>();
                            String noOfZones = extras.getString("noOfZones");
                            String zoneString = "";
                            // parseInt throws on a missing or non-numeric "noOfZones", which ends
                            // the branch before anything is saved.
                            int zoneCount = Integer.parseInt(noOfZones);
                            for (int i = 0; i < zoneCount; i++) {
                                zoneString = extras.getString("zone" + (i + 1));
                                if (null != zoneString) {
                                    String[] parts = zoneString.split(":");

                                    if (null != parts && parts.length == 3) {
                                        ZoneEntry zoneEntry = new ZoneEntry(parts[0].trim(),
                                                "",
                                                parts[1].trim(), parts[2].trim());
                                        zoneEntries.add(zoneEntry);
                                    }
                                }
                            }

                            // The zones are stamped with the device's current time, not with a
                            // timestamp from the message.
                            String timestamp = DateUtil.getCurrentTimestamp();

                            getCdsApplication().saveZones(zoneEntries, timestamp);

                            // Zones are saved either way; the notification is shown only to a
                            // logged-in driver.
                            if (getCdsApplication().isDriverLoggedIn()) {
                                getCdsApplication().showNotification(getApplicationContext(), "CDS PDA Zones Updated", ZonesActivity.class, 2, false);
                            }
                        } catch (Exception ex) {
                            Log.e("GcmIntentService", "gcmIntent", ex);
                            getCdsApplication().logException("GcmIntentService",
                                    "gcmIntent", ex);
                        }
                    } else {
                        // Any unknown key is only surfaced as a notification that opens the splash
                        // screen.
                        getCdsApplication().showNotification(getApplicationContext(), "GCM-" + collapseKey, CDSSplashActivity.class, 2, false);
                    }
                }
            }
        } finally {
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Returns the current CDS Application instance
     */
    public CDSApplication getCdsApplication() {
        // Every branch above reaches the shared application state through this static instance.
        return CDSApplication.getInstance();
    }

}
