/*
 * Stand-in for the Google maps SDK's PolygonOptions (obfuscated M1.PolygonBuilder): the outline
 * points, holes, fill and outline of a polygon to add.
 */
package M1;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonBuilder {

    public final List<LatLng> points = new ArrayList<>();
    public final List<List<LatLng>> holes = new ArrayList<>();
    public int fillColor;
    /**
     * Zero by default, unlike the SDK's outline of width 10 in black.
     */
    public int strokeColor;
    public float strokeWidth;

    // Appends both points, so consecutive segments repeat their shared point
    public PolygonBuilder addSegment(LatLng from, LatLng to) {
        points.add(from);
        points.add(to);
        return this;
    }
}
