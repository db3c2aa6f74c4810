// Stand-in for Google Play services' LocationRequest: the update interval and priority handed on to android.location.LocationManager.
package com.google.android.gms.location;

/** How often and how accurately location updates are wanted. */
public final class LocationRequest {

    /** Most accurate fixes: the GPS provider is preferred. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // Defaults of create(): balanced accuracy (network provider preferred), one update an hour.
    private static final int DEFAULT_PRIORITY = 102;
    private static final long DEFAULT_INTERVAL_MS = 60L * 60L * 1000L;

    private long interval = DEFAULT_INTERVAL_MS;
    private int priority = DEFAULT_PRIORITY;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Wanted time between updates, in milliseconds. */
    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        this.interval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "LocationRequest[priority=" + priority + ", interval=" + interval + "ms]";
    }
}
