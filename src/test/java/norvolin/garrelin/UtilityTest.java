/*
 * Checks both ways Utility.convertCoords formats a position: as degrees, minutes and seconds, and
 * as UTM easting and northing compared with WorldWind's own UTM conversion.
 */
package norvolin.garrelin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.coords.UTMCoord;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void formatsAPositionAsDegreesMinutesSecondsAndAsUtm() {
        double lat = -33.8568, lon = 151.2153;
        // With the sixth argument true the result is DMS text, s1 holding longitude and s2
        // latitude, the same order as easting and northing below.
        TwoStrings dms = Utility.convertCoords(lat, lon, RuntimeEnvironment.getApplication(), false, "GDA94", true, "DMS", null, 0, 5, 3, 2);
        assertEquals("151° 12' 55.08\" E", dms.s1);
        assertEquals("33° 51' 24.48\" S", dms.s2);

        // grid coordinates in whole metres, as WorldWind's UTM conversion gives them
        TwoStrings utm = Utility.convertCoords(lat, lon, RuntimeEnvironment.getApplication(), false, "GDA94", false, "DMS", null, 0, 5, 3, 2);
        UTMCoord ref = UTMCoord.fromLatLon(Angle.fromDegrees(lat), Angle.fromDegrees(lon));
        // The app gives whole metres, so WorldWind's easting and northing are rounded before the
        // comparison.
        assertEquals(Math.round(ref.getEasting()), Long.parseLong(utm.s1));
        assertEquals(Math.round(ref.getNorthing()), Long.parseLong(utm.s2));
    }
}
