// Stand-in for Google Play services' LocationServices: the location API key and the fused location entry point, which hands on to android.location.LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/** Entry point of the location APIs. */
public final class LocationServices {

    /** Add to a GoogleApiClient to use {@link #FusedLocationApi}. */
    public static final Api API = new Api("LocationServices.API");

    /** Location updates and last location, served by the device's LocationManager. */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
