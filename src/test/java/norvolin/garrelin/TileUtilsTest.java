/*
 * Checks TileUtils' position-to-tile and tile-to-position conversions against each other. At zoom
 * 1, longitude 100 gives (100 + 180) / 360 × 2 = 1.56 tiles, which is nearest the corner at x = 2.
 */
package norvolin.garrelin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tiles.TileCoord;

public class TileUtilsTest {

    @Test
    public void tileIndexIsTheNearestTileCornerAndMapsBackToIt() {
        // zoom 1 has two tiles a side: longitude 100 is nearer the corner at x = 2 than x = 1
        assertEquals(2, TileUtils.latlontotile(1, 0, 100).x);

        // At zoom 1 the corner x = 1, y = 1 is the middle of the map: 0° latitude and 0°
        // longitude.
        latloncoord centre = TileUtils.tiletolatlon(1, 1, 1);
        assertEquals(0.0, centre.lat, 1e-9);
        assertEquals(0.0, centre.lon, 1e-9);

        // A round trip from a tile corner back to a tile index must return the same tile.
        latloncoord corner = TileUtils.tiletolatlon(10, 942, 615);
        TileCoord tile = TileUtils.latlontotile(10, corner.lat, corner.lon);
        assertEquals(942, tile.x);
        assertEquals(615, tile.y);
    }
}
