// Stand-in for Google Play services' GooglePlayServicesUtil: reports the services present; no Play services host program is here.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/** Availability checks and the licence text of the (stand-in) Google Play services client. */
public final class GooglePlayServicesUtil {

    // Error codes a user can fix by installing, updating or enabling the services.
    private static final int SERVICE_MISSING = 1;
    private static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    private static final int SERVICE_DISABLED = 3;
    private static final int SERVICE_INVALID = 9;

    private GooglePlayServicesUtil() {
    }

    /** The stand-in client is built into the app, so the services are always present. */
    public static int isGooglePlayServicesAvailable(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        return ConnectionResult.SUCCESS;
    }

    /** True for the codes a user can resolve (services missing, out of date, disabled or invalid). */
    public static boolean isUserRecoverableError(int errorCode) {
        switch (errorCode) {
            case SERVICE_MISSING:
            case SERVICE_VERSION_UPDATE_REQUIRED:
            case SERVICE_DISABLED:
            case SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /**
     * A plain dialog describing the error, or null for SUCCESS (nothing to report). The request
     * code is kept in the dialog's tag; there is no Play Store to send the user to.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("Google Play services");
        TextView text = new TextView(activity);
        text.setText(describe(errorCode));
        text.setTag(Integer.valueOf(requestCode));
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        dialog.setContentView(text);
        dialog.setCancelable(true);
        return dialog;
    }

    /** Licence text of the stand-in; it bundles no third-party open source software. */
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "Google Play services stand-in: this build uses the project's own small stand-in "
                + "for the Google Play services client (ads, GCM, Instance ID, location), written "
                + "for this app. It contains no third-party open source software, so there are no "
                + "further licence notices.";
    }

    private static String describe(int errorCode) {
        switch (errorCode) {
            case SERVICE_MISSING:
                return "Google Play services is missing on this device.";
            case SERVICE_VERSION_UPDATE_REQUIRED:
                return "Google Play services must be updated.";
            case SERVICE_DISABLED:
                return "Google Play services is disabled.";
            case SERVICE_INVALID:
                return "The installed Google Play services is not valid.";
            default:
                return "Google Play services error " + errorCode + ".";
        }
    }
}
