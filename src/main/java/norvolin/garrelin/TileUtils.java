package norvolin.garrelin;

import tiles.TileCoord;

public class TileUtils {
	
/*************************
 * Takes a lat lon and computes the x and y tile numbers at the given zoom level.
 * The tiles use the web Mercator projection, with tile zero at the far NW corner and
 * numbers increasing towards the SE. Results are rounded to the nearest integer.
 */ 
	public static TileCoord latlontotile(int zoom, double lat, double lon) {
		double lat_rad = lat * Math.PI / 180.0;
		double n = Math.pow(2.0, zoom );
		TileCoord retr = new TileCoord();
		// Adding 0.5 before truncating gives the nearest tile corner; for example, zoom 1 and lon
		// 100 give 280/360*2 = 1.56, so x = 2.
		retr.x = (int)((((lon + 180.0 ) / 360.0) * n)+0.5);
		retr.y = (int)((((1.0 - (Math.log(Math.tan(lat_rad) + (1.0 / Math.cos(lat_rad))) / Math.PI)) / 2.0) * n)+0.5);
		return( retr );
	}
	
	// converts tile numbers at the given zoom level back to lat lon
	public static latloncoord tiletolatlon(int zoom, int x, int y) {
		// Returns the north-west corner of the tile; for example, zoom 1 with x 1 and y 1 gives
		// lat 0, lon 0.
		double n = Math.pow(2.0, zoom );
		double lon_deg = x / n * 360.0 - 180.0;
		double lat_rad = Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n)));
		double lat = (180.0 * (lat_rad / Math.PI));
		latloncoord retr = new latloncoord();
		retr.lat = lat;
		retr.lon = lon_deg;
		return( retr );
	}
	
}
