/*
 * Converts between decimal-degree latitude/longitude and MGRS grid strings using WorldWind's
 * MGRSCoord. Both directions catch failures, including WorldWind classes that fail to load or
 * verify, and return a sentinel instead of throwing.
 */
package norvolin.garrelin;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.coords.MGRSCoord;

@SuppressWarnings("ALL")
public class MGRSCoordinates {

	public static String mgrsFromLatLon(double dlat, double dlon )
	{
		// Stays "?" if any step below throws, so callers must check for it rather than a null.
		String mgrs = "?";
		try {
			Angle alat = Angle.fromDegrees(dlat);
			Angle alon = Angle.fromDegrees(dlon);
			// Angles are built from raw degrees with no range check here, so out-of-range input
			// relies on fromLatLon throwing into the catch.
			MGRSCoord mgrs_coord = MGRSCoord.fromLatLon(alat, alon);
			mgrs = mgrs_coord.toString();
		}
		catch( Exception | ExceptionInInitializerError | VerifyError | NoClassDefFoundError e )
		{
		}
		return mgrs;
	}

	/**
	 * Index 0 is latitude and index 1 is longitude. Any failure returns null.
	 */
	public static double[] latLonFromMgrs( String mgrs )
	{
		try {
			MGRSCoord mgrs_coord = MGRSCoord.fromString(mgrs, null);
			double[] mgrs_latlon = new double[2];
			mgrs_latlon[0] = mgrs_coord.getLatitude().getDegrees();
			mgrs_latlon[1] = mgrs_coord.getLongitude().getDegrees();
			return mgrs_latlon;
		}
		catch( Exception e) {
			return null;
		}
		catch ( NoClassDefFoundError e )
		{
			return null;
		}
		catch ( VerifyError e )
		{
			return null;
		}
	}
}
