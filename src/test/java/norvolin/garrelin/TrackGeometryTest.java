/*
 * Checks AreaLengthUtils' area and length and SmoothXYZData's smoothing on small hand-built point
 * arrays, made with p.
 */
package norvolin.garrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrackGeometryTest {

    private static CoordXYZ p(double x, double y, double z) {
        return new CoordXYZ(x, y, z);
    }

    @Test
    public void aHundredMetreSquareHasTenThousandSquareMetresWhetherClosedOrNot() {
        CoordXYZ[] open = { p(0, 0, 0), p(100, 0, 0), p(100, 100, 0), p(0, 100, 0) };
        CoordXYZ[] closed = { p(0, 0, 0), p(100, 0, 0), p(100, 100, 0), p(0, 100, 0), p(0, 0, 0) };
        // A repeated closing point must not change the area: both forms give 100 × 100.
        assertEquals(10000, AreaLengthUtils.polygon_area(open, 4), 1e-9);
        assertEquals(10000, AreaLengthUtils.polygon_area(closed, 5), 1e-9);
        // The length runs through all five points, which are the four 100 m sides of the closed
        // square.
        assertEquals(400, AreaLengthUtils.polyline_length(closed, 5), 1e-9);
    }

    @Test
    public void smoothingGivesOnePointPerInputPoint() {
        CoordXYZ[] line = new CoordXYZ[7];
        // The points lie on the line y = 2x; z is zero except for a spike of 10 at index 3.
        for (int i = 0; i < line.length; i++)
            line[i] = p(i, 2 * i, i == 3 ? 10 : 0);
        // Built with 5; the result must have as many points as the input, seven.
        CoordXYZ[] smoothed = new SmoothXYZData(5).smooth(line);
        assertEquals(7, smoothed.length);
        // a straight line keeps its middle; a spike is flattened but not removed
        assertEquals(3, smoothed[3].x, 1e-9);
        assertEquals(6, smoothed[3].y, 1e-9);
        assertTrue(smoothed[3].z > 0 && smoothed[3].z < 10);
    }
}
