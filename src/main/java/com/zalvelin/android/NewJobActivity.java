/*
 * Shows an incoming job offer over the lock screen, rings until the driver answers, and sends the
 * answer to the server. The job arrives as a serializable extra from the push listener and becomes
 * the application's current job. The Accept and Reject buttons call cdsJobAccept and cdsJobReject,
 * which send ACCEPTED or REJECTED through SendUpdateToServerTask. The ring player is static, so
 * the push listener can silence it through stopMediaPlayer without an instance. A wake lock is
 * taken in onCreate and onResume and released on pause, stop, destroy and recall.
 */
package com.zalvelin.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.zalvelin.android.task.SendUpdateToServerTask;
import com.zalvelin.model.Job;
import com.zalvelin.model.JobAction;
import com.zalvelin.model.JobSendStatus;
import com.zalvelin.model.SyncType;
import com.zalvelin.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class NewJobActivity extends AbstractCDSActivity {

    /**
     * Shared by playSound and stopMediaPlayer; null after release, so a second stop does nothing.
     */
    static public MediaPlayer mediaPlayer;
    private static Job currentJob = null;
    /**
     * Reset to zero each time an offer screen is created.
     */
    static public int failedUpdates = 0;
    static Date startTime = null;
    PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Static, so each new offer screen overwrites the time recorded by the previous one.
            startTime = DateUtil.getCurrentDate();

            getWindow().setFlags(SHOW_OVER_LOCK_SCREEN_FLAGS, SHOW_OVER_LOCK_SCREEN_FLAGS);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.newjobview);

            // acquireWakeLock is handed the current field and its result replaces it, the same
            // call onResume makes.
            wakeLock = getCdsApp().acquireWakeLock(this, wakeLock, "NewJobActivity");

            refreshCDS(savedInstanceState);

            getCdsApp().refreshJob(true);

            // The job from the intent wins; when the extra is missing, the application's existing
            // current job stays current.
            currentJob = (Job) getIntent().getSerializableExtra(
                    Job.class.getName());

            getCdsApp().setCurrentJob(currentJob != null ? currentJob
                    : getCdsApp().getCurrentJob());

            // Registration is renewed only with Play services. A missing session time registers as
            // SYSTEMREFRESH; an empty id or a session older than 2 × 60 × 60 × 1000 = 7,200,000 ms
            // registers as REFRESHLOGIN, e.g. a session started three hours ago.
            if (getCdsApp().checkPlayServices() && getCdsApp() != null) {

                if (getCdsApp().getSessionTime() == null) {
                    getCdsApp().registerGcm(SyncType.SYSTEMREFRESH);
                } else if (getCdsApp().getGcmId() == null
                        || getCdsApp().getGcmId().equals("")) {
                    getCdsApp().registerGcm(SyncType.REFRESHLOGIN);
                } else if (getCdsApp().getSessionTime() != null
                        && System.currentTimeMillis()
                        - getCdsApp().getSessionTime() > 2 * 60 * 60 * 1000) // Every 2 hours
                {

                    getCdsApp().registerGcm(SyncType.REFRESHLOGIN);
                }
            }

            failedUpdates = 0;

        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("NewJobActivity", e.getMessage());

            getCdsApp().logException("NewJobActivity", "onCreate", e);
        } catch (Throwable e) {
            if (e.getMessage() != null)
                Log.e("NewJobActivity", e.getMessage());
        }

        // Ringing has its own try, so it still starts when the setup above throws.
        try {

            playSound(this, getDefaultRingtoneUri());

        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("NewJobActivity", e.getMessage());

            getCdsApp().logException("NewJobActivity", "onCreate", e);
        } catch (Throwable e) {
            if (e.getMessage() != null)
                Log.e("NewJobActivity", e.getMessage());
        }
        // Force a timeout after two minutes
        new Handler().postDelayed(
                new NewJobActivityForceTimeoutRunnable(this),
                120000L);

    }

    public synchronized void cdsJobAccept(View v) {

        try {

            // Taps are ignored while the server-update dialog is showing; the method is
            // synchronized on the activity, so it never overlaps cdsJobReject.
            if (!getCdsApp().isServerUpdateDialogShowing()) {

                // Pickup and drop coordinates are cleared before the job is sent, so map points
                // from an earlier job are not carried over.
                getCdsApp().pickupLatLng = null;
                getCdsApp().dropLatLngs = new ArrayList<>();

                // When the application has no current job, it is rebuilt through refreshCds and
                // refreshJob before being used as the fallback.
                if (CDSApplication.getCurrentJob() == null) {

                    refreshCds(this, null);

                    getCdsApp().refreshJob(true);
                }

                getCdsApp().setCurrentJob(currentJob != null ? currentJob
                        : getCdsApp().getCurrentJob());

                // The job sent is this screen's static job, or the application's current one when
                // the intent brought none.
                new SendUpdateToServerTask(JobAction.ACCEPTED.name(), false, false, true, this,
                        (currentJob != null ? currentJob : getCdsApp()
                                .getCurrentJob())).execute();
            }
        } catch (Exception e) {

            if (e.getMessage() != null)
                Log.e("NewJobActivity", "cdsJobAccept" + e.getMessage());

            getCdsApp().logException("NewJobActivity", "cdsJobAccept", e);
        } catch (Throwable e) {
            if (e.getMessage() != null)
                Log.e("NewJobActivity", "cdsJobAccept" + e.getMessage());
        }
    }

    public synchronized void cdsJobReject(View v) {
        try {
            // Unlike accept, reject does not set the application's current job before sending
            // REJECTED.
            if (!getCdsApp().isServerUpdateDialogShowing()) {

                // Recreate the current job if it is missing
                if (CDSApplication.getCurrentJob() == null) {

                    refreshCds(this, null);

                    getCdsApp().refreshJob(true);
                }

                getCdsApp().pickupLatLng = null;
                getCdsApp().dropLatLngs = new ArrayList<>();

                new SendUpdateToServerTask(JobAction.REJECTED.name(), false, false, true, this,
                        (currentJob != null ? currentJob : getCdsApp()
                                .getCurrentJob())).execute();
            }
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("NewJobActivity", "cdsJobReject" + e.getMessage());

            getCdsApp().logException("NewJobActivity", "cdsJobReject", e);
        } catch (Throwable e) {
            if (e.getMessage() != null)
                Log.e("NewJobActivity", "cdsJobReject" + e.getMessage());
        }
    }

    private void playSound(Context context, Uri alert) {

        try {

            // Plays the bundled newjob sound on repeat until stopMediaPlayer is called.
            mediaPlayer = MediaPlayer.create(this, R.raw.newjob);
            mediaPlayer.start();
            mediaPlayer.setLooping(true);

        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("NewJobActivity", e.getMessage());

            getCdsApp().logException("NewJobActivity", "playSound", e);
        } catch (Throwable e) {
            if (e.getMessage() != null)
                Log.e("NewJobActivity", e.getMessage());
        }
    }

    private Uri getDefaultRingtoneUri() {
        // Falls back from the alarm default to the notification default, then to the ringtone
        // default; may still return null when none is set.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (uri == null) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (uri == null) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        return uri;
    }

    @Override
    public void onBackPressed() {
        // Do nothing here. Disabling back button
    }

    public void recallJob(JobSendStatus jobStatus) {
        try {

            // The push listener calls this while the offer screen is in front: it silences the
            // offer, records the given status on the current job, returns the driver to PLOT and
            // shows the map. The finally releases the wake lock even when a step throws.
            stopMediaPlayer();
            getCdsApp().releaseWakeLock(wakeLock);
            Log.i("NewJobActivity", " recallJob");
            getCdsApp().updateJobStatus(getCdsApp().getCurrentJob(),
                    jobStatus);
            getCdsApp().updateDriverStatus(JobAction.PLOT);
            getCdsApp().goToMap();
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("NewJobActivity", "recallJob" + e.getMessage());

            getCdsApp().logException("NewJobActivity", "recallJob", e);
        } catch (Throwable e) {
            if (e.getMessage() != null)
                Log.e("NewJobActivity", "recallJob" + e.getMessage());
        } finally {
            getCdsApp().releaseWakeLock(wakeLock);
        }
    }

    static public void stopMediaPlayer() {
        try {
            // stop runs only while playing; release runs either way, and the field is nulled so
            // later calls do nothing.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();

                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            // Release the player even if stopping it failed
            try {
                // If stop or release threw, release is tried once more and the field is nulled.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception e1) {
                if (e.getMessage() != null)
                    Log.e("NewJobActivity", "stopMediaPlayer" + e1.getMessage());

                CDSApplication.getInstance().logException("NewJobActivity",
                        "stopMediaPlayer", e1);

            }
        }
    }

    @Override
    protected void onStop() {
        // The wake lock is dropped whenever the offer leaves the screen, and taken again in onResume.
        getCdsApp().releaseWakeLock(wakeLock);
        super.onStop();
    }

    @Override
    public void onPause() {
        getCdsApp().releaseWakeLock(wakeLock);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroy stops the ringing as well as releasing the lock, so a finished offer screen does
        // not keep playing.
        stopMediaPlayer();
        getCdsApp().releaseWakeLock(wakeLock);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes back the lock dropped by onPause or onStop and refreshes the job each time the
        // screen returns.
        wakeLock = getCdsApp().acquireWakeLock(this, wakeLock, "NewJobActivity");
        getCdsApp().refreshJob(true);
    }
}
