// Stand-in for Google Play services' location LocationListener: receives fixes forwarded from android.location.LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
