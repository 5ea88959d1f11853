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

/**
 * Stand-in for Google Play services' FusedLocationProviderApi (com.google.android.gms.location),
 * the type of LocationServices.FusedLocationApi. It hands on the fixes of the platform
 * LocationManager, on the main thread, while the client stays connected.
 */
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> mForwarders = new HashMap<LocationListener, android.location.LocationListener>();

    public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        // Works with a client not yet connected, unlike the real call, which throws
        // IllegalStateException then.
        removeLocationUpdates(client, listener);
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            public void onLocationChanged(Location location) {
                if (client.isConnected())
                    listener.onLocationChanged(location);
                else
                    manager.removeUpdates(this);
            }
        };
        try {
            // Always delivers on the main looper with a zero minimum distance, unlike the fused
            // provider, which calls back on the calling thread's looper.
            manager.requestLocationUpdates(request.getProvider(), request.mInterval, 0.0f, forwarder, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // no location permission, or no such provider
            return new PendingResult<Status>(new Status(Status.ERROR, e.getMessage()));
        }
        mForwarders.put(listener, forwarder);
        return new PendingResult<Status>(new Status(Status.SUCCESS, null));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = mForwarders.remove(listener);
        if (forwarder != null) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(forwarder);
        }
        return new PendingResult<Status>(new Status(Status.SUCCESS, null));
    }
}
