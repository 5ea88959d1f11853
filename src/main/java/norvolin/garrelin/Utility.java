/*
 * Static helpers for a GPS app. They turn distances, bearings, altitudes and UTC offsets into
 * display strings, and convert lat/lon into other datums, either as lat/lon or as projected
 * easting/northing, through CoordSystem. Other helpers do plane geometry (closest point on a
 * segment, intersection of two bearing lines), project a point along an ellipsoid, build the
 * session folder path and copy bundled assets to disk. The only shared state is the read-only
 * origin zero2D. convertCoords and CreateSessionFolderIfNotExists read the default
 * SharedPreferences, and convertCoords also writes the zone text box it is given.
 */
package norvolin.garrelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;

public class Utility {

	/**
	 * Picks the unit system from the flags in order (metric, then nautical, then US) and then the
	 * precision. Metric example: 12345 gives "12.345 km" with preferPrecise, "12 km" when
	 * limitPrecisionForLargeValues is set, and "12.3 km" otherwise. Negative inputs pass the
	 * magnitude check and go through the small-value branches.
	 */
	static String DistanceString( double distanceInMetres, boolean preferMetric, boolean preferNauticalUnits, boolean preferPrecise, boolean usePrecisionForSmallValues, boolean limitPrecisionForLargeValues ){

		// If a huge value is calculated, just return a generic "?".
		// (Two billion metres is more than enough to circumnavigate Earth at the equator.)
		if (Math .abs( distanceInMetres ) > 2000000000.0) return "?";

		String szAns;

		// DecimalFormat rounds HALF_EVEN by default. The "#" patterns drop a leading zero, so
		// 0.456 with usePrecisionForSmallValues gives ".46 m".
		if (preferMetric) {
			if (distanceInMetres < 1000.0) {
				if (usePrecisionForSmallValues && distanceInMetres < 1.0) {
					DecimalFormat df2 = new DecimalFormat("#.##");
					szAns = df2.format(distanceInMetres) + " m";
				} else {
					// Adding 0.5 before the int cast rounds to nearest for positive values, so
					// 999.6 gives "1000 m" even though it sits below the km threshold.
					szAns = Integer.toString((int) (distanceInMetres + 0.5)) + " m";
				}
			} else {
				double km = distanceInMetres / 1000.0;
				if( preferPrecise ){
					DecimalFormat df3 = new DecimalFormat("###.###");
					szAns = df3.format(km) + " km";
				}
				else if( limitPrecisionForLargeValues && ( km >= 10.0 )){
					DecimalFormat df0 = new DecimalFormat("###");
					szAns = df0.format( km ) + " km";
				}
				else {
					DecimalFormat df1 = new DecimalFormat("###.#");
					szAns = df1.format(km) + " km";
				}
			}
		} else {
			if (preferNauticalUnits) {
				// Below 6076.12 the value is shown in feet or as a fraction. For example, 700 with
				// no precise flag is at least 607.612, so it gives 700/6076.12 ≈ 0.115, which
				// formats as "0.12 nm".
				if (distanceInMetres < 6076.12) {
					if (preferPrecise || distanceInMetres < 607.612) {
						// Show in feet
						szAns = Integer.toString((int) (distanceInMetres + 0.5)) + " ft";
					} else {
						DecimalFormat df2 = new DecimalFormat("###.##");
						double miles = distanceInMetres / 6076.12;
						if( limitPrecisionForLargeValues && ( miles >= 10.0 )){
							DecimalFormat df0 = new DecimalFormat("###");
							szAns = df0.format(miles) + " nm";
						}else {
							szAns = df2.format(miles) + " nm";
						}
					}
				} else {
					// In precise mode the whole count is truncated and the remainder is rounded
					// into feet, so both parts always appear together.
					if (preferPrecise) {
						int miles = (int) (distanceInMetres / 6076.12);
						int feet = (int) (distanceInMetres - miles * 6076.12 + 0.5);
						szAns = Integer.toString(miles) + " nm, " + Integer.toString(feet) + " ft";
					} else {
						DecimalFormat df2 = new DecimalFormat("###.##");
						double miles = distanceInMetres / 6076.12;
						if( limitPrecisionForLargeValues && ( miles >= 10.0 )){
							DecimalFormat df0 = new DecimalFormat("###");
							szAns = df0.format(miles) + " nm";
						}else {
							szAns = df2.format(miles) + " nm";
						}
					}
				}
			} else { // US units
				// Same layout as the nautical branch, with 5280 and 528 as the thresholds and
				// "miles" as the unit.
				if (distanceInMetres < 5280.0) {
					if (preferPrecise || distanceInMetres < 528.0) {
						// Show in feet
						szAns = Integer.toString((int) (distanceInMetres + 0.5)) + " ft";
					} else {
						DecimalFormat df2 = new DecimalFormat("###.##");
						double miles = distanceInMetres / 5280.0;
						if( limitPrecisionForLargeValues && ( miles >= 10.0 )){
							DecimalFormat df0 = new DecimalFormat("###");
							szAns = df0.format(miles) + " miles";
						}else {
							szAns = df2.format(miles) + " miles";
						}
					}
				} else {
					// Example: 6000 gives miles = 1 and feet = (int)(720 + 0.5) = 720, so "1 mile,
					// 720 ft". Only a count of exactly 1 uses the singular.
					if (preferPrecise) {
						int miles = (int) (distanceInMetres / 5280.0);
						int feet = (int) (distanceInMetres - miles * 5280.0 + 0.5);
						szAns = Integer.toString(miles) + ((miles == 1) ? " mile" : " miles") + ", " + Integer.toString(feet) + " ft";
					} else {
						DecimalFormat df2 = new DecimalFormat("###.##");
						double miles = distanceInMetres / 5280.0;
						if( limitPrecisionForLargeValues && ( miles >= 10.0 )){
							DecimalFormat df0 = new DecimalFormat("###");
							szAns = df0.format(miles) + " miles";
						}else {
							szAns = df2.format(miles) + " miles";
						}
					}
				}
			}
		}
		return szAns;

	}

	/**
	 * Returns a space for any latitude outside -80..84, and callers test for that space to decide
	 * whether to append a band letter.
	 */
	static char UTMZoneLetter( double latitude )
	{
		// UTM latitude bands, 8 degrees each from 80S; the last band (X) extends to 84N.
		char utmBand[] = {'C','D','E','F','G','H','J','K','L','M','N','P','Q','R','S','T','U','V','W','X','X'};
		if( ( -80.0 <= latitude) && (latitude <= 84.0 )){
			// Example: latitude -33.9 gives floor(46.1/8) = 5, so 'H'. Latitude 84 gives
			// floor(20.5) = 20, which the duplicated 'X' at index 20 covers.
			final int band = (int) Math.floor( (latitude + 80.0)/8.0 );
			if(( 0 <= band ) && ( band < 21 ))return utmBand[ band ];
		}

		return ' ';

	}

	/**
	 * Moves a lat/lon by grid offsets. It projects into the WGS84 UTM zone containing lon, adds
	 * offsetX to the x and offsetY to the y of the projected point, and reverse-projects back to a
	 * lat/lon Coord.
	 */
	public static Coord ProjectCoordUsingOffsets( double lat, double lon, double offsetX, double offsetY ){

		// Example: lon 151.2 gives (331.2/6) + 1 = 56. lon 180 gives 61, which is clamped to 60.
		// The clamp also catches longitudes outside ±180.
		int zoneNum = (int) ( (180.0 + lon)/ 6.0 ) + 1;
		if( zoneNum < 1 ) zoneNum = 1;
		else if( zoneNum > 60 ) zoneNum = 60;
		final boolean bUseSouthernOffsets = lat < 0.0;
		// The southern flag depends only on the sign of the input latitude, so a point just south
		// of the equator uses the southern projection even if the offset moves it north.
		CoordSystem cs = CoordSystem.CreateProj( CoordSystem.DatumType.DATUM_WGS84, zoneNum, bUseSouthernOffsets, 1, new double[0] );
		Coord crd1 = cs.ProjectPoint( lon, lat );
		Coord crd2 = cs.ReverseProjectPoint( crd1.x + offsetX, crd1.y + offsetY );
		return crd2;

	}

	// Converts a lat/lon to the selected datum and formats the result either as
	// lat/lon strings or as easting/northing strings.
	public static TwoStrings convertCoords(double lat, double lon,
										   Context context,
										   boolean longPressOn,
										   String datumStr,
										   boolean isLatLon,
										   String szAngleFormat,
										   EditText editTextZone,
										   int eastNorthPrecision,
										   int latlonPrecision, int secondsPrecision, int gpsmmPrecision ){

		// Both strings stay null only if an exception escapes. Every normal path sets s1 to the
		// longitude or easting and s2 to the latitude or northing.
		TwoStrings twoCoordStrings = new TwoStrings();

		// Source datum number
		int datumWgs84 = CoordSystem.DatumType.DATUM_GDA94.ordinal();
		// The source datum number is the ordinal of DATUM_GDA94, with ordinal 5 remapped to 7 in
		// the same way as the target below.
		if( datumWgs84 == 5 ) {datumWgs84 = 7;}

		// Any datumStr not matched below keeps AGD66. datumStr must be non-null, because equals is
		// called on it.
		CoordSystem.DatumType datatt = CoordSystem.DatumType.DATUM_AGD66;
		if( datumStr.equals( "AGD84" ) )datatt = CoordSystem.DatumType.DATUM_AGD84;
		else if( datumStr.equals( "GDA94" ) )datatt = CoordSystem.DatumType.DATUM_GDA94;
		else if( datumStr.equals( "GDA2020" ) )datatt = CoordSystem.DatumType.DATUM_GDA2020;
		else if( datumStr.equals( "Custom" ) )datatt = CoordSystem.DatumType.DATUM_CUSTOM;

		int datatno = datatt.ordinal();
		// Ordinal 7, or an ordinal of 5 remapped to 7, selects the branch that reads the
		// "Custom..." preferences. Every other datum goes through ConvertLLDatum.
		if( datatno == 5 ) {datatno = 7;}
		double [] BWTMs = {};

		// The zone comes from the unconverted longitude and is clamped to 1..60, in the same way
		// as ProjectCoordUsingOffsets.
		int utmzone = (int) ( (lon + 180.0)/ 6.0 ) + 1;
		if( utmzone < 1  )utmzone = 1;
		if( utmzone > 60 )utmzone = 60;

		char utmZoneLetter = UTMZoneLetter( lat );

		// Display the zone number (and band letter, if any) in the zone text box.
		if(editTextZone !=  null){
			if (utmZoneLetter != ' ') {
				editTextZone.setText(Integer.toString(utmzone) + utmZoneLetter);
			}
			else
			{
				editTextZone.setText(Integer.toString(utmzone));
			}
		}

		// Every parameter starts with a usable default, so the conversion still runs if reading
		// the preferences stops part way.
		if( datatno == 7 ){
			Coord wgs84coord = new Coord();
			wgs84coord.x = lon;
			wgs84coord.y = lat;

			// Get the custom datum parameters from the preferences ready for the conversion
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

			boolean useOffsets = false;
			double Astr = 0.0;
			double InvF = 0.0;
			double customDxI = 0,customDyI = 0,customDzI = 0,customRxI = 0,customRyI = 0,customRzI = 0,customSI = 0;
			double utmk0 = 0.9996, longitudeOrigin=0, latitudeOrigin=0;
			boolean useAffineCorrections = false;
			double CoefA = 1.0;
			double CoefB = 0.0;
			double CoefC = 0.0;
			double CoefD = 0.0;
			double CoefE = 1.0;
			double CoefF = 0.0;
			double eastNorthToMetres = 1.0;

			double customFE = 500000, customFN = 0;
			// This hemisphere-based false northing only survives if reading fails before
			// CustomFNstr. Once that key is read, its value (default 10000000) applies to both
			// hemispheres.
			if (lat < 0.0) customFN = 10000000;
			// Preferences are read in order. A parse failure (for example a non-numeric string)
			// leaves the earlier values set and the later ones at their defaults, and only a toast
			// reports it.
			try{
				String szA = pref.getString("CustomAstr", "6378137");
				Astr = Double.parseDouble(szA);

				String szInvF = pref.getString("CustomInvFstr", "298.257224");
				InvF = Double.parseDouble(szInvF);

				szA = pref.getString("CustomDXstr", "0"); customDxI = Double.parseDouble(szA);
				szA = pref.getString("CustomDYstr", "0"); customDyI = Double.parseDouble(szA);
				szA = pref.getString("CustomDZstr", "0"); customDzI = Double.parseDouble(szA);

				szA = pref.getString("CustomRXstr", "0"); customRxI = Double.parseDouble(szA);
				szA = pref.getString("CustomRYstr", "0"); customRyI = Double.parseDouble(szA);
				szA = pref.getString("CustomRZstr", "0"); customRzI = Double.parseDouble(szA);

				szA = pref.getString("CustomSstr", "0"); customSI = Double.parseDouble(szA);

				szA = pref.getString("CustomFEstr", "500000"); customFE = Double.parseDouble(szA);
				szA = pref.getString("CustomFNstr", "10000000"); customFN = Double.parseDouble(szA);
				szA = pref.getString("CustomKstr", "0.9996"); utmk0=Double.parseDouble(szA);

				szA = pref.getString("CustomLatOriginstr", "0"); latitudeOrigin=Double.parseDouble(szA);
				szA = pref.getString("CustomLonOriginstr", "0"); longitudeOrigin=Double.parseDouble(szA);
				useOffsets = pref.getBoolean( "CustomUseLonOrigin", false);

				// Grid results are divided by this factor before display. For example, a factor of
				// 2 shows an easting of 600000 as 300000.
				szA = pref.getString("CustomENToMetresStr", "1.0"); eastNorthToMetres = Double.parseDouble(szA);

				useAffineCorrections = pref.getBoolean( "CustomUseAffine", false);

				szA = pref.getString("CustomAffineAStr", "1.0"); CoefA=Double.parseDouble(szA);
				szA = pref.getString("CustomAffineBStr", "0.0"); CoefB=Double.parseDouble(szA);
				szA = pref.getString("CustomAffineCStr", "0.0"); CoefC=Double.parseDouble(szA);
				szA = pref.getString("CustomAffineDStr", "0.0"); CoefD=Double.parseDouble(szA);
				szA = pref.getString("CustomAffineEStr", "1.0"); CoefE=Double.parseDouble(szA);
				szA = pref.getString("CustomAffineFStr", "0.0"); CoefF=Double.parseDouble(szA);

			} catch (Exception ex) {
				Toast.makeText(context, "Could not retrieve custom datum parameters", Toast.LENGTH_LONG).show(); // parameters not yet read keep their default values.
			}

			if( useOffsets && editTextZone != null){ editTextZone.setText("N/A"); }

			// The fourth argument, !isLatLon, asks for projected coordinates when grid display is
			// wanted. calccoords.x and y then hold easting and northing rather than lon and lat.
			Coord calccoords = CoordSystem.ConvertFromWGS84LL( wgs84coord, Astr, InvF, new double[]{customDxI,customDyI,customDzI,customRxI,customRyI,customRzI,customSI},
					!isLatLon, utmzone, customFE, customFN, utmk0, longitudeOrigin, latitudeOrigin, useOffsets,
					useAffineCorrections, CoefA, CoefB, CoefC, CoefD, CoefE, CoefF );

			double calclon=calccoords.x;
			double calclat=calccoords.y;

			// Convert the result for display
			if( isLatLon ) { // Lat/Lon Display
				// A long press forces the "Deg" angle format whatever szAngleFormat holds. The
				// hemisphere letters are passed as negative/positive pairs.
				twoCoordStrings.s1 = CoordSystem.formatLatLon(calclon, longPressOn ? "Deg" : szAngleFormat, "W", "E",latlonPrecision,secondsPrecision,gpsmmPrecision);
				twoCoordStrings.s2 = CoordSystem.formatLatLon(calclat, longPressOn ? "Deg" : szAngleFormat, "S", "N",latlonPrecision,secondsPrecision,gpsmmPrecision);
			}else{ // Grid Coordinates Display
				twoCoordStrings.s1 = CoordSystem.formatEastNorth(calclon/ eastNorthToMetres, eastNorthPrecision);
				twoCoordStrings.s2 = CoordSystem.formatEastNorth(calclat/ eastNorthToMetres, eastNorthPrecision);
			}

		}
		else // The datum is a system currently recognised by the app
		{

			// Do Lat Lon Shift to New Datum and Present Result
			Coord z3 = CoordSystem.ConvertLLDatum(lat, lon, datumWgs84, datatno, BWTMs, 2000.0);
			// ConvertLLDatum returns the shifted position with x as the longitude and y as the
			// latitude.
			double calclon=z3.x, calclat=z3.y;

			if( isLatLon ) { // Lat/Lon Display
				twoCoordStrings.s1 = CoordSystem.formatLatLon(calclon, longPressOn ? "Deg" : szAngleFormat, "W", "E",latlonPrecision,secondsPrecision,gpsmmPrecision);
				twoCoordStrings.s2 = CoordSystem.formatLatLon(calclat, longPressOn ? "Deg" : szAngleFormat, "S", "N",latlonPrecision,secondsPrecision,gpsmmPrecision);
			}else{ // Grid Coordinates Display
				CoordSystem.DatumType cst = datatt;
				// The projection uses the target datum, with the zone and hemisphere taken from
				// the original lat/lon rather than the shifted one.
				CoordSystem cs = CoordSystem.CreateProj(cst, utmzone,
						lat < 0.0, 1, BWTMs);
				Coord crd = cs.ProjectPoint(calclon, calclat);
				twoCoordStrings.s1 = CoordSystem.formatEastNorth(crd.x, eastNorthPrecision);
				twoCoordStrings.s2 = CoordSystem.formatEastNorth(crd.y, eastNorthPrecision);
			}

		}

		return twoCoordStrings;

	}


	/**
	 * The eight sectors are 45 degrees wide and centred on the compass points. 337.5 and 22.5
	 * belong to N and NE respectively. Values outside 0..360 fall into N, and NaN fails every
	 * test, giving "?".
	 */
	static String DirectionString( double direction, String szUnitSymbol, boolean isDegFormat, boolean bUseCompassPointsOnly ){

		String szAns = "";

		String szDirString;
		if( (direction >= 337.5) || (direction < 22.5)) szDirString = "N";
		else if( (direction >= 22.5) && (direction < 67.5) ) szDirString = "NE";
		else if( (direction >= 67.5) && (direction < 112.5) ) szDirString = "E";
		else if( (direction >= 112.5) && (direction < 157.5) ) szDirString = "SE";
		else if( (direction >= 157.5) && (direction < 202.5) ) szDirString = "S";
		else if( (direction >= 202.5) && (direction < 247.5) ) szDirString = "SW";
		else if( (direction >= 247.5) && (direction < 292.5) ) szDirString = "W";
		else if( (direction >= 292.5) && (direction < 337.5) ) szDirString = "NW";
		else                                                   szDirString = "?";

		if( bUseCompassPointsOnly ) {
			szAns = szDirString; // Return only the compass point.
		}else{
			// The degrees are truncated and the remaining fraction is rounded into minutes.
			// Example: 45.5 gives "45° 30' (NE)".
			if( isDegFormat == true ){
				int degrees = (int ) direction;
				String ds = Integer.toString( degrees );
				int minutes = (int)( (direction - degrees)* 60.0  + 0.5);
				String ms = Integer.toString( minutes );
				szAns = ds + "\u00B0" + " " + ms + "'" + " ("  + szDirString + ")";
			}else {
				// Example: 89.6 with unit symbol "T" gives "E (90°T)".
				String szDir = Integer.toString((int)(direction + 0.5));
				szAns = szDirString + " (" + szDir + "\u00B0" + szUnitSymbol + ")";
			}
		}

		return szAns;

	}

	/**
	 * Builds <external files dir>/Sessions/<name>_<date><suffix> and creates any missing folders.
	 * An empty SessionName becomes "Unnamed". Returns "" when the external files directory is
	 * unavailable, so callers must handle the empty path.
	 */
	static String CreateSessionFolderIfNotExists( Context context, String szSuffix )
	{
		String szA;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		boolean bSortableDateFormat = prefs.getBoolean( "SortableDateFormat", false);
		String szName = prefs.getString( "SessionName", "" );
		if( szName.isEmpty() ){szName = "Unnamed";}
		String szSessionDate = prefs.getString( "SessionDate", "" );
		Time tNow = new Time();
		tNow.setToNow();
		// A stored SessionDate always wins. Otherwise today's date is formatted as, for example,
		// "2024-03-05" in sortable mode or "05Mar2024" otherwise.
		if( szSessionDate.length() <= 0 ) {
			szSessionDate = tNow.format(bSortableDateFormat ? "%Y-%m-%d" : "%d%b%Y" );
		}

		// Sessions are kept in the app's external files area.
		File file = context.getExternalFilesDir( null );
		if( file != null ){
			String szPathA = file.getAbsolutePath() + "/Sessions";
			String szPath = szPathA;
			szPath += "/" + szName + "_" + szSessionDate + szSuffix;

			// Check that the folder exists, and create it if not.
			File dExist = new File(szPath);
			if(!dExist.exists()){
				dExist.mkdirs();
			}

			szA = szPath;
		}else{
			szA = "";
			String szMessage = "Could not access the Handy GPS folder. Check you have provided the app file access permission.";
			Toast.makeText(context, szMessage, Toast.LENGTH_LONG ).show();
		}

		return szA;

	}


	/**
	 * Example: (4, 2, true) gives "####.00", (3, 2, false) gives "###.##", and any numDecPart of 0
	 * or less leaves no decimal point at all.
	 */
	public static String getDecimalFormatString( int numIntPart, int numDecPart, boolean leadZeroAdding ){

		String szRes = "";

		// The integer part just gets hash signs...
		for( int i = 0; i < numIntPart; i++ ) szRes += "#";

		// The decimal part has hashes... or zeros, if requested.
		String szDec = "#";
		if( leadZeroAdding == true ) szDec = "0";
		for( int i = 0; i < numDecPart; i++ ){
			if( i == 0 ) szRes += ".";
			szRes += szDec;
		}

		return szRes;

	}


	// Vincenty's direct formula on the WGS84 ellipsoid: returns the point (x = longitude,
	// y = latitude, in degrees) reached from the start point after travelling the given
	// distance in metres along the given bearing in degrees.
	public static Coord projectCoordinate( double lat, double lon, double distance, double bearing ){

		// The longitude of the result is the start longitude plus the computed difference and is
		// not wrapped, so results may fall outside ±180.
		Coord zLatLon = new Coord();

		double alpha1 = bearing * 0.017453292519943295; // bearing in radians
		double sinAlpha1 = Math.sin( alpha1 );
		double cosAlpha1 = Math.cos( alpha1 );

		// 0.99664... is (1 - f), f being the flattening
		double tanU1 = Math.tan( 0.017453292519943295 * lat ) * 0.9966471893352525;
		double cosU1 = 1.0 / Math.sqrt( tanU1 * tanU1 + 1.0 );
		double sinU1 = tanU1 * cosU1;
		double sigma1 = Math.atan2( tanU1, cosAlpha1 );
		double sinAlpha = cosU1 * sinAlpha1;
		double sinSqAlpha = sinAlpha * sinAlpha;
		double cosSqAlpha = 1.0 - sinSqAlpha;
		// (a^2 - b^2) / b^2 scaled by cos^2(alpha)
		double uSq = 2.723316066819453E11 * cosSqAlpha / 4.0408299984087055E13;
		double coefB = uSq / 1024.0 * ( uSq * ( ( 74.0 - 47.0 * uSq ) * uSq + -128.0 ) + 256.0 );
		// 6356752.3142 is the polar radius b
		double sigmaBase = distance
				/ ( ( uSq / 16384.0 * ( ( ( 320.0 - 175.0 * uSq ) * uSq + -768.0 ) * uSq + 4096.0 ) + 1.0 ) * 6.3567523142E06 );

		double sinSigma = 0.0;
		double sigma = sigmaBase;
		double cos2SigmaM = 0.0;
		double cosSigma = 0.0;
		// Starting sigmaP at 2π keeps the first difference large, so the loop body always runs at
		// least once and sets sinSigma, cosSigma and cos2SigmaM before they are used below.
		double sigmaP = 6.283185307179586;
		// Iterate until sigma converges
		while( Math.abs( sigma - sigmaP ) > 1e-12 ){
			cos2SigmaM = Math.cos( sigma1 * 2.0 + sigma );
			sinSigma = Math.sin( sigma );
			cosSigma = Math.cos( sigma );
			sigmaP = sigma;
			sigma = sigmaBase + coefB * sinSigma * ( cos2SigmaM + coefB / 4.0 * ( ( 2.0 * cos2SigmaM * cos2SigmaM + -1.0 ) * cosSigma
					- coefB / 6.0 * cos2SigmaM * ( sinSigma * 4.0 * sinSigma + -3.0 ) * ( 4.0 * cos2SigmaM * cos2SigmaM + -3.0 ) ) );
		}

		double sinU1SinSigma = sinU1 * sinSigma;
		double cosU1CosSigma = cosU1 * cosSigma;
		double tmp = sinU1SinSigma - cosU1CosSigma * cosAlpha1;
		double lat2 = Math.atan2( sinU1 * cosSigma + cosU1 * sinSigma * cosAlpha1, 0.9966471893352525 * Math.sqrt( sinSqAlpha + tmp * tmp ) );
		double lambda = Math.atan2( sinAlpha1 * sinSigma, cosU1CosSigma - sinU1SinSigma * cosAlpha1 );
		// 0.00335... is the flattening f, 0.000209... is f / 16
		double coefC = 0.00020955066654671753 * cosSqAlpha * ( ( 4.0 - cosSqAlpha * 3.0 ) * 0.0033528106647474805 + 4.0 );
		zLatLon.y = lat2 * 57.29577951308232;
		// The longitude correction uses the converged sigma and the last cos2SigmaM from the loop,
		// so the loop must finish first.
		zLatLon.x = lon + ( lambda - ( 1.0 - coefC ) * 0.0033528106647474805 * sinAlpha
				* ( sigma + sinSigma * coefC * ( cos2SigmaM + coefC * cosSigma * ( 2.0 * cos2SigmaM * cos2SigmaM + -1.0 ) ) ) ) * 57.29577951308232;

		return zLatLon;

	}


	/**
	 * Passed as the reference point so that vectorToSegment2D returns the point on the segment
	 * itself rather than a displacement. Changing its x or y would shift every interior result.
	 */
	private static Coord zero2D = new Coord( 0.0, 0.0 );

	/**
	 * Returns the vector from p to the point at parameter s along p0→p1. s = 0 gives p0 - p and s
	 * = 1 gives p1 - p.
	 */
	private static Coord vectorToSegment2D( double s, Coord p, Coord p0, Coord p1)
	{
		double x = (1 - s) * p0.x + s * p1.x - p.x; // s is Lambda
		double y = (1 - s) * p0.y + s * p1.y - p.y;
		return new Coord( x, y );
	}

	/**
	 * Squared length. Only comparisons are made with it, so no square root is taken.
	 */
	private static double sqDiag2D(Coord rect2d) { return Math.pow(rect2d.x, 2.0) + Math.pow(rect2d.y, 2.0); }

	public static Coord closestPointOnLineSegment(Coord point, Coord p0, Coord p1) {

		Coord vSegment = new Coord( p1.x - p0.x, p1.y - p0.y );
		Coord vPntDisp = new Coord( p0.x - point.x, p0.y - point.y );

		// s is the projection of the point onto the segment, measured as a fraction of its length.
		// Example: p0 (0,0), p1 (10,0), point (3,4) gives s = 30/100 = 0.3, so the result is
		// (3,0).
		double s = -(vSegment.x * vPntDisp.x + vSegment.y * vPntDisp.y) /
				( Math.pow( vSegment.x, 2.0 ) + Math.pow( vSegment.y, 2.0 ) );  // Lambda

		// A zero-length segment makes s NaN (0/0). NaN fails this test and falls through to the
		// endpoint comparison, where the tie returns p0.
		if ((s>=0) && (s<=1)) {
			return vectorToSegment2D(s, zero2D, p0, p1);
		}

		// Outside the segment the nearer endpoint object itself is returned, with ties going to
		// p0. Example: point (-5,2) gives s = -0.5 and compares squared distances 29 against 229,
		// so p0.
		return (sqDiag2D(vectorToSegment2D(0.0, point, p0, p1)) <= sqDiag2D(vectorToSegment2D(1.0, point, p0, p1)))
	?
				p0 : p1;
	}

	/**
	 * Uses a four-hash integer part with forced decimals, so precision 1 turns 0.5 into ".5".
	 */
	public static String formatAltitude( double alti, int altiPrecision ){

		String altSzFmt = getDecimalFormatString( 4, altiPrecision, true );

		DecimalFormat df = new DecimalFormat( altSzFmt );
		// HALF_UP makes 12.5 at precision 0 format as "13", where the default HALF_EVEN would give
		// "12".
		df.setRoundingMode( RoundingMode.HALF_UP );
		return df.format( alti );

	}


	// Intersection of two lines, each given by a point and a bearing in degrees
	// (measured from the y axis towards the x axis).
	public static Coord CalculateIntersectionByBearings(Coord p1, double bearing1, Coord p2, double bearing2){

		double y1 = p1.y;
		double x1 = p1.x;
		double theta1 = bearing1 * Math.PI / 180.0;
		double y2 = p2.y;
		double x2 = p2.x;
		double theta2 = Math.PI * bearing2 / 180.0;

		// Each line satisfies x = xi + (y - yi)·tan(θi). Setting the two equal and solving for y
		// gives this. Example: p1 (0,0) at 45° and p2 (10,0) at 315° give yInt = (0 - 10)/(-2) = 5
		// and xInt = 5. Parallel bearings make the denominator zero.
		double yInt = ( (y2 - y1) * Math.tan(theta2) - (x2 - x1) ) / ( Math.tan(theta2) - Math.tan(theta1) ) + y1;
		double xInt = x1 + (yInt - y1) * Math.tan(theta1);

		return new Coord( xInt, yInt );

	}

	// Copies an asset file to the given destination path.
	public static boolean copyFile( Context context, String szSourceFilePath, String szDestFilePath )
	{
		// szSourceFilePath is relative to the assets root. Any IOException while opening, reading
		// or writing makes the method return false.
		boolean bSuccess = true;

		AssetManager mgr = context.getAssets();

		File destFile = new File(szDestFilePath);
		// mkdir creates only the immediate parent, so the directory above it must already exist. A
		// path with no parent makes getParentFile() return null, and this line then throws outside
		// the try.
		destFile.getParentFile().mkdir();

		try {
			InputStream in = mgr.open( szSourceFilePath );
			OutputStream out = new FileOutputStream(destFile);

			byte[] buffer = new byte[1024];
			int read;
			// The 1024-byte buffer is copied in chunks, writing only the count that read returned
			// each time, until read signals end of stream with -1.
			while((read = in.read(buffer)) != -1){
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
		} catch( Exception e ) {
			e.printStackTrace();
			bSuccess = false;
		}

		return bSuccess;

	}

	/**
	 * The return values of the copies are ignored, so a missing asset does not stop the remaining
	 * symbols from being copied into szPrefPath.
	 */
	public static void CopyDefaultSymbols(Context context, String szPrefPath){

		// Coloured marker symbols
		copyFile( context, "flag_red.png", szPrefPath + "/flag_red.png" );
		copyFile( context, "flag_blue.png", szPrefPath + "/flag_blue.png" );
		copyFile( context, "flag_green.png", szPrefPath + "/flag_green.png" );
		copyFile( context, "circle_red.png", szPrefPath + "/circle_red.png" );
		copyFile( context, "circle_blue.png", szPrefPath + "/circle_blue.png" );
		copyFile( context, "circle_green.png", szPrefPath + "/circle_green.png" );
		copyFile( context, "square_red.png", szPrefPath + "/square_red.png" );
		copyFile( context, "square_blue.png", szPrefPath + "/square_blue.png" );
		copyFile( context, "square_green.png", szPrefPath + "/square_green.png" );
		copyFile( context, "triangle_red.png", szPrefPath + "/triangle_red.png" );
		copyFile( context, "triangle_blue.png", szPrefPath + "/triangle_blue.png" );
		copyFile( context, "triangle_green.png", szPrefPath + "/triangle_green.png" );
		// Other symbols
		copyFile( context, "cache.png", szPrefPath + "/cache.png" );
		copyFile( context, "camp.png", szPrefPath + "/camp.png" );
		copyFile( context, "home.png", szPrefPath + "/home.png" );
		copyFile( context, "lookout.png", szPrefPath + "/lookout.png" );
		copyFile( context, "picnic_table.png", szPrefPath + "/picnic_table.png" );
		copyFile( context, "water.png", szPrefPath + "/water.png" );
		copyFile( context, "car.png", szPrefPath + "/car.png" );
		copyFile( context, "boat.png", szPrefPath + "/boat.png" );
		copyFile( context, "bike.png", szPrefPath + "/bike.png" );
		copyFile( context, "aeroplane.png", szPrefPath + "/aeroplane.png" );
		copyFile( context, "bus.png", szPrefPath + "/bus.png" );
		copyFile( context, "train.png", szPrefPath + "/train.png" );

	}


	public static float getUTCOffset( Calendar cDate ){
		// Standard hours ahead...           ..daylight saving hours ahead.
		// BUT, if daylight saving, that hour is only in addition to the standard hour!
		int stdAheadMs = cDate.getTimeZone().getRawOffset();
		// DST_OFFSET is taken from the calendar's own time, so the total reflects whether daylight
		// saving is in force at that moment.
		int daylightAheadMs = cDate.get( Calendar.DST_OFFSET );
		int totalAheadMs = stdAheadMs + daylightAheadMs;
		// Example: a raw offset of 36000000 ms plus a DST offset of 3600000 ms gives 11.0 hours.
		float offset = totalAheadMs / 3600000.0F;
		return offset;
	}


	public static String formatUTCOffset( float offset ){

		// The sign is taken before the absolute value. Zero gives "+00:00".
		String szA = offset < 0.0 ?  "-" : "+"; // Cache the sign, but use absolute value for the calculation
		offset = Math.abs( offset );
		int hr = (int) offset;
		String szHr = Integer.toString( hr ); if( szHr.length() < 2 ){ szHr = "0" + szHr; }
		// Minutes are truncated from the fractional hour. Example: 5.5 gives "+05:30" and -3.75
		// gives "-03:45".
		int min = (int)(( offset - hr )* 60.0F);
		String szMin = Integer.toString( min ); if( szMin.length() < 2 ){ szMin = "0" + szMin; }
		return szA + szHr + ":" + szMin;

	}

}
