/*
 * Stand-in for the Google maps SDK's GroundOverlayOptions (obfuscated M1.OverlayBuilder): an image
 * laid on the map, placed by its bounds or by its centre and size in metres.
 */
package M1;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import v0.BitmapDescriptor;

public final class OverlayBuilder {

    public BitmapDescriptor image;
    public LatLng position;
    public float width;
    public float height;
    public LatLngBounds bounds;
    public float transparency;
    public float bearing;
    public float zIndex;

    public OverlayBuilder setPosition(LatLng position, float width, float height) {
        // No checks: the SDK throws when bounds are already set or a size is negative.
        this.position = position;
        this.width = width;
        this.height = height;
        return this;
    }
}
