// Stand-in for Google Play services' FusedLocationProviderApi: no fused location service is here, so requests are handed on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    // One platform registration per listener; a new request for the same listener replaces it.
    private final Map<LocationListener, Forwarder> forwarders =
            new HashMap<LocationListener, Forwarder>();

    /** Updates from GPS for PRIORITY_HIGH_ACCURACY, else from the network, on the main Looper. */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
            LocationRequest request, LocationListener listener) {
        LocationManager manager = locationManager(client);
        // Every priority except high accuracy uses the network provider alone, and sources are
        // never blended as the fused provider blends them.
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        Forwarder previous = forwarders.get(listener);
        if (previous != null) {
            manager.removeUpdates(previous);
        }
        Forwarder forwarder = new Forwarder(client, listener, manager);
        // There is no check that the client is connected, whereas the real call throws
        // IllegalStateException when it is not; a provider that does not exist makes
        // LocationManager throw instead.
        manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder,
                Looper.getMainLooper());
        forwarders.put(listener, forwarder);
        return new PendingResult<Status>(new Status(0));
    }

    /** The newest of LocationManager's last known locations, or null when there is none. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Forwards fixes to the listener while its client is connected, then unregisters. */
    private static final class Forwarder implements android.location.LocationListener {
        private final GoogleApiClient client;
        private final LocationListener listener;
        private final LocationManager manager;

        Forwarder(GoogleApiClient client, LocationListener listener, LocationManager manager) {
            this.client = client;
            this.listener = listener;
            this.manager = manager;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (client.isConnected()) {
                listener.onLocationChanged(location);
            } else {
                // Updates end only at the first fix after disconnecting, whereas the real API
                // drops them when the client disconnects.
                manager.removeUpdates(this);
            }
        }
    }
}
