// Stand-in for Google Play services' FusedLocationProviderApi: no fused location service is here, so requests are handed on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Location updates and last known location through the platform LocationManager of the
 * GoogleApiClient's Context. Updates come on the main Looper and are forwarded to the listener
 * while its client stays connected.
 */
public final class FusedLocationProviderApi {

    private static final String TAG = "FusedLocationStandIn";

    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_ERROR = 13;

    // One platform registration per gms listener; a new request for the same listener replaces it.
    private final Map<LocationListener, Forwarder> registrations =
            new HashMap<LocationListener, Forwarder>();

    FusedLocationProviderApi() {
    }

    /**
     * Registers the listener with LocationManager on the best provider for the request's priority
     * (GPS first for PRIORITY_HIGH_ACCURACY, network first otherwise; an enabled provider is
     * preferred, else the first one present, which reports once it is switched on), with the
     * request's interval as minimum time. The status fails when there is no LocationManager or
     * suitable provider, or the location permission is missing.
     */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
            LocationRequest request, LocationListener listener) {
        checkClient(client);
        if (request == null) {
            throw new NullPointerException("LocationRequest must not be null");
        }
        if (listener == null) {
            throw new NullPointerException("LocationListener must not be null");
        }
        LocationManager manager = locationManager(client);
        if (manager == null) {
            return failed("No LocationManager on this device");
        }
        String provider = chooseProvider(manager, request.getPriority());
        if (provider == null) {
            return failed("No GPS or network location provider on this device");
        }
        Forwarder forwarder = new Forwarder(client, listener, manager);
        synchronized (registrations) {
            Forwarder previous = registrations.remove(listener);
            if (previous != null) {
                previous.unregister();
            }
            try {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                return failed("Location permission not granted: " + e.getMessage());
            } catch (IllegalArgumentException e) {
                return failed("Location provider " + provider + " refused the request: "
                        + e.getMessage());
            }
            registrations.put(listener, forwarder);
        }
        Log.i(TAG, "Location updates from " + provider + " for " + request);
        return new PendingResult<Status>(new Status(STATUS_SUCCESS));
    }

    /**
     * The newest of LocationManager's last known locations over all providers (the more accurate
     * one on equal times), or null when there is none or the permission is missing.
     */
    public Location getLastLocation(GoogleApiClient client) {
        checkClient(client);
        LocationManager manager = locationManager(client);
        if (manager == null) {
            return null;
        }
        Location best = null;
        List<String> providers;
        try {
            providers = manager.getAllProviders();
        } catch (RuntimeException e) {
            return null;
        }
        for (String provider : providers) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                Log.w(TAG, "No permission for last location of " + provider, e);
                continue;
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (location == null) {
                continue;
            }
            if (best == null || location.getTime() > best.getTime()
                    || (location.getTime() == best.getTime()
                            && location.hasAccuracy()
                            && (!best.hasAccuracy() || location.getAccuracy() < best.getAccuracy()))) {
                best = location;
            }
        }
        return best;
    }

    private static void checkClient(GoogleApiClient client) {
        if (client == null) {
            throw new NullPointerException("GoogleApiClient must not be null");
        }
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException(
                    "GoogleApiClient was not built with LocationServices.API");
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        Context context = client.getContext();
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static String chooseProvider(LocationManager manager, int priority) {
        String[] order = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        List<String> all;
        try {
            all = manager.getAllProviders();
        } catch (RuntimeException e) {
            return null;
        }
        for (String provider : order) {
            if (all.contains(provider) && isEnabled(manager, provider)) {
                return provider;
            }
        }
        for (String provider : order) {
            if (all.contains(provider)) {
                return provider;
            }
        }
        return null;
    }

    private static boolean isEnabled(LocationManager manager, String provider) {
        try {
            return manager.isProviderEnabled(provider);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static PendingResult<Status> failed(String message) {
        Log.w(TAG, message);
        return new PendingResult<Status>(new Status(STATUS_ERROR, message));
    }

    /** Platform listener that forwards fixes to the gms listener while its client is connected. */
    private final class Forwarder implements android.location.LocationListener {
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
            if (!client.isConnected()) {
                // The client was disconnected: drop this registration instead of forwarding.
                synchronized (registrations) {
                    if (registrations.get(listener) == this) {
                        registrations.remove(listener);
                    }
                }
                unregister();
                return;
            }
            listener.onLocationChanged(location);
        }

        void unregister() {
            try {
                manager.removeUpdates(this);
            } catch (RuntimeException e) {
                Log.w(TAG, "removeUpdates failed", e);
            }
        }
    }
}
