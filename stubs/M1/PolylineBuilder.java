/*
 * Stand-in for the Google maps SDK's PolylineOptions (obfuscated M1.PolylineBuilder): the points,
 * width and colour of a line to add.
 */
package M1;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineBuilder {

    public final List<LatLng> points = new ArrayList<>();
    /**
     * Width and colour start at zero, unlike the SDK's width 10 in black.
     */
    public float width;
    public int color;

    public PolylineBuilder width(float width) {
        this.width = width;
        return this;
    }

    public PolylineBuilder color(int color) {
        this.color = color;
        return this;
    }

    // Appends both points, so consecutive segments repeat their shared point
    public PolylineBuilder addSegment(LatLng from, LatLng to) {
        points.add(from);
        points.add(to);
        return this;
    }
}
