/*
 * Sends a job status, chat message, alert or driver status update to the server in the background,
 * then moves the UI to match. onPreExecute shows a progress dialog held in
 * CDSApplication.serverUpdateDialog. sendUpdate calls the client's updateLocation with the
 * constructor's flags and yields "success" or "error". handleResult dismisses that dialog before
 * acting on the result. On success it either stores the sent chat message, or applies the job
 * action and opens the map or the current job screen. The screen change depends on which activity
 * started the task and is still in front. CDSApplication.errorState serves as a shared error code
 * across these steps.
 */
package com.zalvelin.android.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.zalvelin.android.ActivityNames;
import com.zalvelin.android.CDSApplication;
import com.zalvelin.android.ChatActivity;
import com.zalvelin.android.CurrentJobActivity;
import com.zalvelin.android.MainActivity;
import com.zalvelin.android.NewJobActivity;
import com.zalvelin.android.AbstractCDSActivity;
import com.zalvelin.android.cleanup.NotificationSound;
import com.zalvelin.android.cleanup.SoundType;
import com.zalvelin.android.client.CDSAndroidClient;
import com.zalvelin.util.DateUtil;
import com.zalvelin.model.BusyState;
import com.zalvelin.model.Contact;
import com.zalvelin.model.Job;
import com.zalvelin.model.JobAction;
import com.zalvelin.model.JobSendStatus;
import com.zalvelin.model.error.ServiceException;

import java.util.ArrayList;

public class SendUpdateToServerTask extends BaseTask {

    /**
     * On the driver status path this holds a job action name such as ACCEPTED or CLEAR.
     * handleResult passes it to JobAction.valueOf and JobSendStatus.valueOf, so a name missing
     * from either enum throws and is caught by the outer handler. On the message path it becomes
     * the first argument of the stored Contact.
     */
    private String jobStatus = "";
    private boolean sendMessage = false;
    private boolean sendAlert = false;
    /**
     * In sendUpdate, driverStatus wins over sendMessage when choosing the success sound. In
     * handleResult, sendMessage is checked first.
     */
    private boolean driverStatus = false;
    /**
     * handleResult changes screens only when this activity and the application's current activity
     * are the same type.
     */
    private Activity activity;
    /**
     * Optional; when null, the application's current job is looked up again at each use.
     */
    private Job job;

    public SendUpdateToServerTask(String jobStatus, boolean sendMessage, boolean sendAlert, boolean driverStatus, Activity activity,
                                  Job job) {
        super();
        this.jobStatus = jobStatus;
        this.sendMessage = sendMessage;
        this.sendAlert = sendAlert;
        this.driverStatus = driverStatus;
        this.activity = activity;
        this.job = job;
    }

    // Raw AsyncTask callbacks delegate to the typed implementations
    @Override
    protected Object doInBackground (Object[] params) {
        // The params are not read: most callers execute() with none.
        return sendUpdate();
    }

    @Override
    protected void onPostExecute (Object result) {
        handleResult((String) result);
    }

    @Override
    protected void onProgressUpdate (Object[] values) {
        updateProgress((Void[]) values);
    }

    /**
     * A false return from updateLocation, with no exception, also ends in "error". Caught failures
     * set errorState to 1 for ServiceException, 5 for other Exceptions and 6 for other Throwables.
     */
    protected synchronized String sendUpdate (String... params) {
        try {
            CDSAndroidClient cdsClient = getApp().getCdsClient();

            Job currentJob = job != null ? job : getApp().getCurrentJob();
            if (cdsClient.updateLocation(jobStatus, sendMessage, sendAlert, driverStatus, currentJob)) {
                // An alert plays its sound. If driverStatus is also set, a second status sound
                // follows.
                if (sendAlert) {
                    NotificationSound.play(SoundType.DRIVERSTATUS, "Alert Sent Successfully");
                }
                if (driverStatus) {
                    NotificationSound.play(SoundType.DRIVERSTATUS, "Driver Status updated Successfully");
                    // Only ACCEPTED and REJECTED raise a notification, which opens MainActivity.
                    if (jobStatus.equals(JobAction.ACCEPTED.name()) || jobStatus.equals(JobAction.REJECTED.name())) {
                        getApp().showNotification(getApp().getCurrentActivity(), "Job has been " + jobStatus, MainActivity.class, 2, false);
                    }
                } else if (sendMessage) {
                    NotificationSound.play(SoundType.MESSAGE, "Message Sent Successfully");
                }
                return "success";
            }
        } catch (ServiceException e) {
            Log.e("CDSSendUpdateToServerTask", "CDSSendUpdateToServerTask.doInBackground " + e.getMessage());
            getApp().logException("CDSSendUpdateToServerTask", "CDSSendUpdateToServerTask.doInBackground ", e);
            CDSApplication.errorState = 1;
        } catch (Exception e) {
            Log.e("CDSSendUpdateToServerTask", "CDSSendUpdateToServerTask.doInBackground " + e.getMessage());
            getApp().logException("CDSSendUpdateToServerTask", "CDSSendUpdateToServerTask.doInBackground", e);
            CDSApplication.errorState = 5;
        } catch (Throwable t) {
            Log.e("CDSSendUpdateToServerTask", "CDSSendUpdateToServerTask.doInBackground " + t.getMessage());
            CDSApplication.errorState = 6;
        }
        return "error";
    }

    /**
     * Runs with sendUpdate's string. The dialog is dismissed before any branch, so it is cleared
     * on failure too.
     */
    protected synchronized void handleResult (String result) {
        try {
            dismissServerUpdateDialog();

            if (result != null && result.equals("success")) {
                CDSApplication.errorState = 0;

                if (sendMessage) {
                    // The message is stored with the driver's name and the current timestamp. The
                    // chat list is then given a fresh adapter built from getMessageTexts.
                    CDSApplication.addNotification(new Contact(jobStatus, getApp().getDriver().getName(), DateUtil.getCurrentTimestamp()));
                    // if current activity is ChatActivity
                    if ((this.activity instanceof ChatActivity) && (getApp().getCurrentActivity() instanceof ChatActivity)) {
                        ChatActivity chatActivity = (ChatActivity) this.activity;
                        ChatActivity.messageInput.setText("");
                        ArrayList messageTexts = chatActivity.getMessageTexts();
                        ArrayAdapter<String> messageAdapter = new ArrayAdapter<String>(getApp().getCurrentActivity(), android.R.layout.simple_list_item_1, messageTexts);
                        ChatActivity.messageList.setAdapter(messageAdapter);
                    }
                } else if (driverStatus) { // if current activity is NewJobActivity
                    if ((this.activity instanceof NewJobActivity) && (getApp().getCurrentActivity() instanceof NewJobActivity)) {
                        NewJobActivity newJobActivity = (NewJobActivity) this.activity;

                        // stop media player
                        NewJobActivity.stopMediaPlayer();
                        // The job is first marked with the status named by jobStatus. For actions
                        // that end the job, it is then cleared below.
                        getApp().updateJobStatus((job != null ? job : getApp().getCurrentJob()), JobSendStatus.valueOf(jobStatus));

                        JobAction action = JobAction.valueOf(jobStatus);
                        // CLEAR, REJECTED, NOPICKUP, RECALL, PLOT and UNPLOT clear the current
                        // job, set the driver back to PLOT and return to the map. Any other
                        // action, for example ACCEPTED, becomes the driver status and opens the
                        // current job screen with the job passed as an extra.
                        if (action == JobAction.CLEAR ||
                            action == JobAction.REJECTED ||
                            action == JobAction.NOPICKUP ||
                            action == JobAction.RECALL ||
                            action == JobAction.PLOT ||
                            action == JobAction.UNPLOT) {
                            getApp().updateJobStatus(null, null);
                            getApp().updateDriverStatus(JobAction.PLOT);
                            getApp().goToMap();
                        } else {
                            getApp().updateDriverStatus(action);
                            Intent currentJobActivityIntent = new Intent(ActivityNames.currentJobActivityName);
                            currentJobActivityIntent.putExtra(Job.class.getName(), job != null ? job : getApp().getCurrentJob());
                            getApp().goToActivity(currentJobActivityIntent);
                        }
                    } else if ((this.activity instanceof CurrentJobActivity) && (getApp().getCurrentActivity() instanceof CurrentJobActivity)) {
                        // Same split as the new job branch, but the job status is not set from
                        // jobStatus first.
                        JobAction action = JobAction.valueOf(jobStatus);
                        if (action == JobAction.CLEAR ||
                            action == JobAction.REJECTED ||
                            action == JobAction.NOPICKUP ||
                            action == JobAction.RECALL ||
                            action == JobAction.PLOT ||
                            action == JobAction.UNPLOT) {
                            // no more job
                            getApp().updateJobStatus(null, null);
                            getApp().updateDriverStatus(JobAction.PLOT);
                            getApp().goToMap();
                        } else {
                            getApp().updateDriverStatus(action);
                            Intent currentJobActivityIntent = new Intent(ActivityNames.currentJobActivityName);
                            currentJobActivityIntent.putExtra(Job.class.getName(), job != null ? job : getApp().getCurrentJob());
                            getApp().goToActivity(currentJobActivityIntent);
                        }
                    }
                } else {
                    // Neither a message nor a driver status, for example an alert on its own,
                    // returns to the map.
                    getApp().goToMap();
                }
            } else if (result != null && driverStatus && result.equals(JobSendStatus.NOJOB.name())) {
                if ((this.activity instanceof NewJobActivity) && (getApp().getCurrentActivity() instanceof NewJobActivity)) {
                    NewJobActivity newJobActivity = (NewJobActivity) this.activity;

                    // stop media player
                    NewJobActivity.stopMediaPlayer();

                    // The job is marked RECALL, then its id is read before updateJobStatus(null,
                    // null) clears the current job. This lets the logged message still name the
                    // job.
                    getApp().updateJobStatus((job != null ? job : getApp().getCurrentJob()), JobSendStatus.RECALL);
                    String currentJobId = getApp().getCurrentJob().getJobId();
                    // no more job
                    getApp().updateJobStatus(null, null);
                    getApp().updateDriverStatus(JobAction.PLOT);
                    getApp().showToast("Job was Recalled by Cab Office");
                    getApp().goToMap();
                    getApp().logException("CDSSendUpdateToServerTask", "CDSSendUpdateToServerTask.onPostExecute", new Exception("NOJOB on SERVER while on NewJobScreen for " + currentJobId));
                } else {
                    // Away from the new job screen, the job is cleared without marking it RECALL
                    // or showing a toast.
                    NewJobActivity.stopMediaPlayer();
                    getApp().updateJobStatus(null, null);
                    getApp().updateDriverStatus(JobAction.PLOT);
                    getApp().goToMap();
                    getApp().logException("CDSSendUpdateToServerTask", "CDSSendUpdateToServerTask.onPostExecute", new Exception("NOJOB on SERVER"));
                }

            } else {
                if (getApp().getCurrentActivity() instanceof NewJobActivity) {
                    // Post-increment compares the count before it grows. At 0 and 1 nothing is
                    // shown; from the third failure (old value 2) on, the connection lost dialog
                    // appears. Failures on other screens are not counted.
                    if (NewJobActivity.failedUpdates++ > 1) {
                        ((AbstractCDSActivity) getApp().getCurrentActivity()).showConnectionLostDialog();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CDSSendUpdateToServerTask", "CDSSendUpdateToServerTask.onPostExecute " + e.getMessage());
            getApp().logException("CDSSendUpdateToServerTask", "CDSSendUpdateToServerTask.onPostExecute", e);
            CDSApplication.errorState = 5;
        } catch (Throwable t) {
            Log.e("CDSSendUpdateToServerTask", "CDSSendUpdateToServerTask.onPostExecute " + t.getMessage());
            CDSApplication.errorState = 6;
        } finally {
            CDSApplication.errorState = 0;
        }
    }

    protected void updateProgress (Void... values) {
    }

    /**
     * The dialog title is BusyState.UPDATING for driver status updates and SENDING otherwise. No
     * dialog is shown while the current activity is finishing. A null current activity lands in
     * the catch with errorState 5.
     */
    @Override
    protected synchronized void onPreExecute () {
        try {
            if (!getApp().getCurrentActivity().isFinishing()) {
                if (driverStatus) {
                    CDSApplication.serverUpdateDialog = ProgressDialog.show(getApp().getCurrentActivity(), BusyState.UPDATING.name(), "Please Wait...");
                } else {
                    CDSApplication.serverUpdateDialog = ProgressDialog.show(getApp().getCurrentActivity(), BusyState.SENDING.name(), "Please Wait...");
                }
            }
            CDSApplication.errorState = 0;
        } catch (Exception e) {
            Log.e("CDSSendUpdateToServerTask", "onPreExecute " + e.getMessage());
            getApp().logException("CDSSendUpdateToServerTask", "CDSSendUpdateToServerTask.onPreExecute ", e);
            CDSApplication.errorState = 5;
        }
    }

    /**
     * Dismisses the dialog only when it is reported as showing, but always clears the shared
     * reference afterwards.
     */
    private synchronized void dismissServerUpdateDialog () {
        try {
            if (getApp().isServerUpdateDialogShowing()) {
                CDSApplication.serverUpdateDialog.dismiss();
            }
            CDSApplication.serverUpdateDialog = null;
        } catch (Exception e) {
            Log.e("CDSSendUpdateToServerTask", "dismissServerUpdateDialog " + e.getMessage());
            getApp().logException("CDSSendUpdateToServerTask", "CDSSendUpdateToServerTask.dismissServerUpdateDialog", e);
            CDSApplication.errorState = 5;
        }
    }
}
