// Stand-in for Google Play services' InstanceID: makes a random token once per sender and scope and keeps it in SharedPreferences; no Instance ID server is reachable here, and like the real one it cannot get a new token while the device is offline.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle options)
            throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        // Callers on several threads must not make two different tokens.
        synchronized (InstanceID.class) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.google.android.gms.iid.standin", Context.MODE_PRIVATE);
            String token = prefs.getString(key, null);
            if (token == null) {
                NetworkInfo network = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
                // A random local UUID that lasts as long as these preferences do, and options are
                // ignored, whereas the real token comes from the Instance ID server.
                token = UUID.randomUUID().toString();
                prefs.edit().putString(key, token).apply();
            }
            return token;
        }
    }
}
