// Stand-in for Google Play services' ConnectionResult: the result code constant the app compares against.
package com.google.android.gms.common;

/**
 * Result of connecting to Google Play services. The stand-in only defines SUCCESS; the stand-in
 * GoogleApiClient always connects (the services are treated as present), so it never creates one.
 */
public final class ConnectionResult {

    /** The connection succeeded / the services are available. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
