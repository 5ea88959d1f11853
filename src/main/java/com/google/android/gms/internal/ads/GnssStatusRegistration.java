/*
 * Forwards a GnssStatus callback to LocationManager.registerGnssStatusCallback, which needs API
 * level 24 and the location permission.
 */
package com.google.android.gms.internal.ads;

import android.location.GnssStatus;
import android.location.LocationManager;

/**
 * The GNSS status registration that R8 moved out of the status screen.
 */
public final class GnssStatusRegistration {

    /**
     * Registers callback for satellite status updates on the calling thread's looper; returns
     * whether the location manager accepted it.
     */
    public static boolean register(LocationManager locationManager, GnssStatus.Callback callback) {
        return locationManager.registerGnssStatusCallback(callback);
    }
}
