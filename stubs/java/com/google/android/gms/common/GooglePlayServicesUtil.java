// Stand-in for Google Play services' GooglePlayServicesUtil: reports the services present; no Play services host program is here.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    /** The stand-in client is built into the app, so the services are always present. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Services missing (1), out of date (2), disabled (3) or invalid (9). */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    /** A plain dialog naming the error; there is no Play Store to send the user to. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // The dialog has no button that starts an activity, so requestCode is unused, whereas the
        // real dialog uses it to start the fix for a result.
        return new AlertDialog.Builder(activity).setTitle("Google Play services")
                .setMessage("Google Play services error " + errorCode + ".").create();
    }

    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "Google Play services stand-in: this build uses the project's own small stand-in "
                + "for the Google Play services client (ads, GCM, Instance ID, location), written "
                + "for this app. It contains no third-party open source software, so there are no "
                + "further licence notices.";
    }
}
