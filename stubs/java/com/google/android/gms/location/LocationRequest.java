// Stand-in for Google Play services' LocationRequest: the update interval and priority handed on to android.location.LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Both start at 0 here, whereas the real create() defaults to a one-hour interval and balanced
     * power priority.
     */
    private long interval;
    private int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Wanted time between updates, in milliseconds. */
    public LocationRequest setInterval(long millis) {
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
}
