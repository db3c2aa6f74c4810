package com.zalvelin.android;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zalvelin.model.SyncType;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Fetches the GCM token, asks the server for a LOGIN registration, subscribes to topics and
 * records the outcome in "sentTokenToServer". It runs on the IntentService worker thread, so the
 * blocking getToken call is allowed there.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token: " + token);

            requestLogin(token);

            // Subscribe to topic channels
            subscribeToTopics(token);

            // Remember that the token has been sent to the server
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Any failure stores false, so the flag reflects the last attempt.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent after success and failure alike; listeners read "sentTokenToServer" to tell which.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
    /**
     * Requests a LOGIN registration with the server.
     *
     * @param token The new token
     */
    private void requestLogin(String token) {

        getCdsApplication().registerGcm(SyncType.LOGIN);

    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeToTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // With TOPICS {"global"} this subscribes to "/topics/global". An IOException reaches
            // onHandleIntent, which stores false.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }

    }

    public CDSApplication getCdsApplication() {
        return CDSApplication.getInstance();
    }

}
