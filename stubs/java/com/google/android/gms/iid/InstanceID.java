// Stand-in for Google Play services' InstanceID: makes a random token once per sender and scope and keeps it in SharedPreferences; no Instance ID server is reachable here, and like the real one it cannot get a new token while the device is offline.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

/** Tokens that authorize a sender to message this app instance. */
public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.standin";
    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        Context app = context.getApplicationContext();
        return new InstanceID(app != null ? app : context);
    }

    /**
     * The token for the sender and scope: made from random bytes on first call, stored in the
     * app's SharedPreferences, and the same one returned afterwards. The options are not used.
     *
     * @throws IOException "SERVICE_NOT_AVAILABLE" if a new token is needed while the device has no
     *     connected network, or if a new token could not be stored
     */
    public String getToken(String authorizedEntity, String scope, Bundle options)
            throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IllegalArgumentException("authorizedEntity must not be empty");
        }
        if (scope == null || scope.isEmpty()) {
            throw new IllegalArgumentException("scope must not be empty");
        }
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (LOCK) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(key, null);
            if (token != null) {
                return token;
            }
            ConnectivityManager connectivity =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
            byte[] bytes = new byte[32];
            RANDOM.nextBytes(bytes);
            token = Base64.encodeToString(bytes,
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            if (!prefs.edit().putString(key, token).commit()) {
                throw new IOException("Could not store the new InstanceID token");
            }
            return token;
        }
    }
}
