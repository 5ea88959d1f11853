/*
 * Stand-in for the Google maps SDK's VisibleRegion (the code reads it from the projection without
 * naming its type): the bounds of what the map view shows, in field u.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds u;

    public VisibleRegion(LatLngBounds bounds) {
        u = bounds;
    }
}
