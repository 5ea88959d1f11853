package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' LocationListener (com.google.android.gms.location): takes
 * the fixes of FusedLocationProviderApi.requestLocationUpdates.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
