/*
 * Planar geometry helpers for point arrays whose x, y and z hold either projected metres or,
 * before conversion, longitude, latitude and elevation. ConvertLatLonCoordsToUTM picks one UTM
 * zone and hemisphere from the average position and passes every point through lltoxy. Its output
 * suits polygon_area and polyline_length, which use only x and y, while polyline_ascent_descent
 * uses only z. Each method reads just the first len entries, so len must not exceed the array
 * length.
 */
package norvolin.garrelin;

public class AreaLengthUtils {
	
	private static double pi = Math.PI;

	
	/**
	 * Compares only x and y with exact equality, so points that differ only in z count as equal.
	 */
	private static boolean pointsEqual(CoordXYZ pxyz, CoordXYZ qxyz)
	{
		if(pxyz.x == qxyz.x && pxyz.y == qxyz.y)
			return true;
		else
			return false;		
	}
	
	/**
	 * Straight-line distance in the x-y plane; z is ignored.
	 */
	private static double pointsDistance(CoordXYZ pxyz, CoordXYZ qxyz)
	{
		double dist = Math.sqrt((qxyz.x - pxyz.x) * (qxyz.x - pxyz.x) + 
			(qxyz.y - pxyz.y) * (qxyz.y - pxyz.y));
		
		return dist;
	}
	
	// Calculate the area of a polygon
	// The last point may or may not repeat the first one.
	// The polygon may or may not be convex and may be anticlockwise or clockwise.
	
	public static double polygon_area(CoordXYZ[] LLZ, int len)
	{	
		int i;
		int j;
		double area = 0.0;
		
		/* Check whether the polygon is closed */
		
		int n = 0;
		int nFirst = n;
		int nLast = n + len - 1;
		// A closed ring already holds its closing edge, so the walk starts at index 0. An open
		// ring needs the edge from the last point back to the first, so the last point becomes the
		// first predecessor. A len of zero makes nLast -1 and the access fails.
		boolean polyClosed = pointsEqual(LLZ[nFirst],LLZ[nLast]);
		if(polyClosed)
		{
			// Start with first segment
			
			i = nFirst;
			j = nFirst + 1;
		}
		else
		{
			// Start with last segment
			
			i = nLast;
			j = nFirst;
		}
		
		double xPrev, yPrev, xCur, yCur;
		xPrev = LLZ[i].x;
		yPrev = LLZ[i].y;
		
		// Each step adds the cross term of the edge from the previous point to LLZ[i]. Example,
		// open unit square (0,0),(1,0),(1,1),(0,1): predecessor (0,1) gives terms 0, 0, -1 and -1,
		// so the sum is -2. Halving and taking the absolute value gives area 1 and removes the
		// sign that clockwise order gives.
		for(i=j; j<len; i++, j++)
		{
			// Shoelace term for this segment
			
			xCur = LLZ[i].x;
			yCur = LLZ[i].y;
			area += (yPrev*xCur) - (xPrev*yCur);
			xPrev = xCur;
			yPrev = yCur;
			
		}
		
		area = area/2.0;
		return area < 0.0 ? -area : area;		
	}
	
	public static double polyline_length(CoordXYZ[] LLZ, int len)
	{
		// Calculate length of polyline	
		
		double pline_length = 0.0;
		// Walks backwards over consecutive pairs; a len of 0 or 1 yields 0.
		for(int k=len; --k>0; )
		{
			double segLength = pointsDistance(LLZ[k], LLZ[k-1]);
			pline_length += segLength;
		}
		
		return pline_length;		
	}
	
	public static Coord polyline_ascent_descent(CoordXYZ[] LLZ, int len) {

		double delta_ascent = 0.0, delta_descent = 0.0;

		// Smooth elevation data

		double zSmth[] = new double[len];
		for (int k = 0; k < len; k++) {
			double zz = 0.0;
			double zCount = 0.0;
			// kk takes only -1 and 0, so each value averages a point with its predecessor, and the
			// first point keeps its own z. Example: z values 10, 20, 16 smooth to 10, 15, 18.
			for (int kk = -1; kk < 1; kk++) {
				int jj = k + kk;
				if (jj < 0 || jj >= len)
					continue;
				zz += LLZ[jj].z;
				zCount += 1.0;
			}
			zSmth[k] = zz / zCount;		
		}
		
		// Calculate ascent and descent of polyline

		for (int k = len; --k > 0;) {

			// Continuing the example, rises of 5 and 3 give ascent 8 and descent 0. Equal
			// neighbours add to neither total.
			double z2 = zSmth[k-1];
			double z3 = zSmth[k];
			
			if (z3 > z2) 
				delta_ascent += z3 - z2;
			else if (z2 > z3) 
				delta_descent += z2 - z3;						
			
		}
		
		Coord elev = new Coord(delta_ascent, delta_descent);
		return elev;		
	}

	
	public static CoordXYZ lltoxy(double lon, double lat, double z, int zone, boolean southern)
	{
		// lon and lat are in degrees. The central meridian works out to 6*zone - 183 degrees, so
		// zone 32 gives 9.
		double Long = (lon*pi/180.0);
		double Lat = (lat*pi/180.0);
		double Long0 = ((zone-53)*6.0 + 135.0)*pi/180.0; // Central meridian
		double False_northing;
		double NO = 10000000;           // False northing in southern hemisphere (10000 km)
		double EO = 500000;             // False easting
		double a = 6378137.0;           // Semi-major axis
		double k0 = 0.9996;             // Scale factor on central meridian
		double oneMinusE2 = 0.9933056199957392;   // 1 - e^2
		double ePrm2 = 0.0067394967565868645;     // Second eccentricity squared
		double AA = Long-Long0;
		double oTan = Math.sin(Lat)/Math.cos(Lat);
		double psi = ePrm2*Math.cos(Lat)*Math.cos(Lat) + 1.0;  // nu/rho
		double nu = a/Math.sqrt(oneMinusE2)/Math.sqrt(psi);
		
		if(southern)
			False_northing = NO;
		else
			False_northing = 0.0; // no False Northing
		
		// Meridian distance
		double M = a * (0.9983242984492564*Lat -
				0.0025146070658313272*Math.sin(2.0*Lat) + 
				2.639046605497765e-06*Math.sin(4.0*Lat) - 
				3.4180461082233935e-09*Math.sin(6.0*Lat));
		
		// Easting is a power series in AA, the longitude offset in radians from the central
		// meridian. It is scaled by k0 and shifted by the false easting, so the central meridian
		// itself maps to 500000.
		double x = k0 * nu * AA * Math.cos(Lat) * (1.0 + (Math.pow(AA, 2.0)/6.0 * Math.pow(Math.cos(Lat),2.0) * (psi - (Math.pow(oTan,2.0)))) +
				                 (Math.pow(AA, 4.0)/120.0 * Math.pow(Math.cos(Lat),4.0) * ((4.0 * Math.pow(psi,3.0)*(1.0 - 6.0*Math.pow(oTan,2.0))) + 
				                                                      (1.0 + 8.0*Math.pow(oTan,2.0))*Math.pow(psi,2.0) - 
				                                                      (2.0*psi*Math.pow(oTan,2.0)) + Math.pow(oTan,4.0))) + 
                                (Math.pow(AA, 6.0)/5040.0 * Math.pow(Math.cos(Lat),6.0) * (61.0 - 479*Math.pow(oTan, 2.0) + 179.0*Math.pow(oTan, 4.0) - 
                                		                                                    Math.pow(oTan,6.0)))) + EO;
		
		
		// Northing adds series terms in AA to the meridian distance M. Southern points also gain
		// 10000000, so their northings count from that value at the equator.
		double y = k0 * (M + Math.pow(AA, 2.0)/2.0 * nu*Math.sin(Lat)*Math.cos(Lat) + 
                (Math.pow(AA,4.0)/24.0 * nu*Math.sin(Lat)*Math.pow(Math.cos(Lat),3.0) * (4.0*Math.pow(psi,2.0) + psi -
                                                                                              Math.pow(oTan,2.0))) + 
                (Math.pow(AA,6.0)/720.0 * nu*Math.sin(Lat)*Math.pow(Math.cos(Lat),5.0) * ((Math.pow(psi,4.0)*(8.0 * (11.0 - 24.0*Math.pow(oTan,2.0))) - 
                                                                                            28.0*Math.pow(psi,3.0)*(1.0 - 6.0*Math.pow(oTan,2.0)) + 
                                                                                            Math.pow(psi,2.0)*(1 - 32.0*Math.pow(oTan,2.0)) - 
                                                                                            (2.0*psi*Math.pow(oTan,2.0)) + Math.pow(oTan,4.0)))) + 
                (Math.pow(AA,8.0)/40320.0 * nu*Math.sin(Lat)*Math.pow(Math.cos(Lat),7.0) * ((1385.0-3111.0*Math.pow(oTan,2.0) + 
                                                                       543.0*Math.pow(oTan,4.0) - Math.pow(oTan,6.0))))) + False_northing;
		
		return new CoordXYZ(x, y, z);
	}
	
	public static CoordXYZ[] ConvertLatLonCoordsToUTM(CoordXYZ[] LLZ, int len)
	{
		double AvgLat = 0.0, AvgLong = 0.0;
        boolean southern;
        
		
        int Zone = 0;
        
        for(int i=0; i<len; i++)
		{
			// x is read as longitude and y as latitude. A len of 0 skips the loop, which leaves
			// zone 31 and an empty result.
			AvgLat += (LLZ[i].y)/len;
			AvgLong += (LLZ[i].x)/len;
		}
		southern = AvgLat < 0.0;

		if(AvgLong >= -180.0 && AvgLong <= 180.0)
		{
            if (AvgLong >= 0.0)
            {
                
                // Example: an average longitude of 10 gives 1 + 31 = 32, and -3 gives 29 + 1 = 30.
                // Exactly 180 would give 61, hence the cap.
                Zone = (int)(AvgLong / 6.0) + 31;
                if (Zone > 60)
                    Zone = 60;     
            
            }
            else
            {               
                Zone = (int)((AvgLong + 180.0) / 6.0) + 1;
            }
			
		}
		else
		{
			// An average outside the longitude range, or NaN, yields null rather than an array.
			return null;                                                
		}		
				
		CoordXYZ[] ll = new CoordXYZ[len];
		
		for(int i=0; i<len; i++)
		{
			
			// Every point uses the one zone and hemisphere found from the averages, even a point
			// whose own longitude lies in another zone.
			ll[i] = lltoxy(LLZ[i].x,LLZ[i].y,LLZ[i].z,Zone,southern);
		}
			
		return ll;	
		
	}
	
	

}
