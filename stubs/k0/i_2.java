/*
 * Stand-in for two Google maps SDK types that the decompiled code names alike (obfuscated k0.i_2):
 * a CameraUpdate (a whole camera position, or a new target with or without a new zoom) and the
 * SnapshotReadyCallback that receives the map's snapshot through j(Bitmap).
 */
package k0;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class i_2 {

    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;

    /**
     * A camera update: position, when not null, replaces the whole camera; otherwise target moves
     * the camera and zoom, unless NaN, sets its zoom.
     */
    public i_2(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    public CameraPosition applyTo(CameraPosition camera) {
        if (position != null) {
            return position;
        }
        if (target == null) {
            return camera;
        }
        return new CameraPosition(target, Float.isNaN(zoom) ? camera.zoom : zoom, camera.bearing);
    }

    /**
     * The snapshot is ready: the project's callback, app.maps.listeners.SnapshotCallback,
     * overrides this.
     */
    public void j(Bitmap bitmap) {
    }
}
