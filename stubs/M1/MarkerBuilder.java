/*
 * Stand-in for the Google maps SDK's MarkerOptions (obfuscated M1.MarkerBuilder): position, image,
 * title and anchor of a marker to add.
 */
package M1;

import com.google.android.gms.maps.model.LatLng;

import v0.BitmapDescriptor;

public final class MarkerBuilder {

    public LatLng position;
    public BitmapDescriptor icon;
    public String title;
    // The image point put on the position, as fractions of its width and height: bottom centre
    public float anchorU = 0.5F;
    public float anchorV = 1.0F;

    public MarkerBuilder position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerBuilder icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerBuilder title(String title) {
        this.title = title;
        return this;
    }

    public MarkerBuilder anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
