/*
 * Stand-in for the Google maps SDK's CameraPosition.Builder (obfuscated M1.CameraBuilder): a camera
 * position copied from another with some values changed.
 */
package M1;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraBuilder {

    private final LatLng target;
    private final float zoom;
    private float bearing;

    /**
     * Tilt is not copied, unlike the SDK's builder, which keeps it.
     */
    public CameraBuilder(CameraPosition position) {
        target = position.target;
        zoom = position.zoom;
        bearing = position.bearing;
    }

    public CameraBuilder bearing(float bearing) {
        this.bearing = bearing;
        return this;
    }

    public CameraPosition build() {
        return new CameraPosition(target, zoom, bearing);
    }
}
