/*
 * Stand-in for the Google maps SDK's CameraPosition: where the map camera looks (target), its
 * zoom and its bearing in degrees clockwise from north.
 */
package com.google.android.gms.maps.model;

import M1.CameraBuilder;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        // Unlike the SDK, the bearing is not wrapped into 0..360 here.
        this.bearing = bearing;
    }

    public static CameraBuilder builder(CameraPosition position) {
        return new CameraBuilder(position);
    }
}
