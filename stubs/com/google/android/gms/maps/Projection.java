/*
 * Stand-in for the Google maps SDK's Projection (the code calls it through getProjection() without
 * naming its type): the visible region worked out from the camera and the map view's size on a
 * Web Mercator world of 256 dp at zoom 0, doubling with each zoom level.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    public Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public VisibleRegion getVisibleRegion() {
        double world = 256.0 * density * Math.pow(2.0, camera.zoom);
        double lat_rad = Math.toRadians(camera.target.latitude);
        double centre_x = (camera.target.longitude + 180.0) / 360.0 * world;
        double centre_y = (1.0 - Math.log(Math.tan(lat_rad) + 1.0 / Math.cos(lat_rad)) / Math.PI)
            / 2.0 * world;

        // The view's corners turned by the bearing: screen up points along the bearing
        double theta = Math.toRadians(camera.bearing);
        double min_x = centre_x;
        double max_x = centre_x;
        double min_y = centre_y;
        double max_y = centre_y;
        for (int corner = 0; corner < 4; corner++) {
            double dx = ((corner & 1) == 0 ? -width : width) / 2.0;
            double dy = ((corner & 2) == 0 ? -height : height) / 2.0;
            double x = centre_x + dx * Math.cos(theta) - dy * Math.sin(theta);
            double y = centre_y + dx * Math.sin(theta) + dy * Math.cos(theta);
            min_x = Math.min(min_x, x);
            max_x = Math.max(max_x, x);
            min_y = Math.min(min_y, y);
            max_y = Math.max(max_y, y);
        }

        double west = -180.0;
        double east = 180.0;
        if (max_x - min_x < world) {
            west = min_x / world * 360.0 - 180.0;
            east = max_x / world * 360.0 - 180.0;
        }
        return new VisibleRegion(new LatLngBounds(
            new LatLng(latitude(max_y, world), west),
            new LatLng(latitude(min_y, world), east)));
    }

    private static double latitude(double y, double world) {
        double n = Math.PI * (1.0 - 2.0 * Math.max(0.0, Math.min(world, y)) / world);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
