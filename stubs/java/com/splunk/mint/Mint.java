// Stand-in for Splunk MINT's Mint crash-reporting client: writes sessions and logged exceptions to android.util.Log; no MINT service is reachable here.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

/** Crash-reporting session and exception log, written to logcat under the tag "Mint". */
public final class Mint {

    private static final String TAG = "Mint";

    private static volatile String sessionPackage;

    private Mint() {
    }

    /** Starts a session for the app; the API key is only checked for presence. */
    public static void initAndStartSession(Context context, String apiKey) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        sessionPackage = context.getPackageName();
        Log.i(TAG, "Session started for " + sessionPackage
                + (apiKey == null || apiKey.isEmpty() ? " (no API key)" : ""));
    }

    /** Logs a handled exception with a key and value describing where it happened. */
    public static void logExceptionMessage(String key, String value, Exception exception) {
        String where = sessionPackage == null ? "(no session) " : sessionPackage + " ";
        Log.e(TAG, where + key + ": " + value, exception);
    }
}
