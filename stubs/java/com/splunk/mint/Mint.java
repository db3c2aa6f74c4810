// Stand-in for Splunk MINT's Mint crash-reporting client: writes sessions and logged exceptions to android.util.Log; no MINT service is reachable here.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {

    public static void initAndStartSession(Context context, String apiKey) {
        // apiKey is ignored and nothing is sent, unlike the real client.
        Log.i("Mint", "Session started for " + context.getPackageName());
    }

    public static void logExceptionMessage(String key, String value, Exception exception) {
        Log.e("Mint", key + ": " + value, exception);
    }
}
