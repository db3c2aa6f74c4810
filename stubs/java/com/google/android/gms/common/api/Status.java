// Stand-in for Google Play services' Status: a status code; the stand-in's calls make no status message or resolution intent.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public final class Status implements Result {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public String getStatusMessage() {
        return null;
    }

    public boolean hasResolution() {
        return false;
    }

    /**
     * Does nothing, unlike the real method, which starts the resolution activity.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
