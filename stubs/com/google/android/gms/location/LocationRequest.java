package com.google.android.gms.location;

import android.location.LocationManager;

/**
 * Stand-in for Google Play services' LocationRequest (com.google.android.gms.location): how often
 * and how precisely fixes are wanted. High accuracy is served by the platform's GPS provider, any
 * other priority by its network provider.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int mPriority;
    long mInterval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        // Any priority is taken here, where Play services throws IllegalArgumentException for an
        // unknown one.
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /** The platform provider takes one interval, the one setInterval gives. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    String getProvider() {
        return mPriority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }
}
