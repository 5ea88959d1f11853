/*
 * Lists KML and GPX files in a folder and in the subfolders of a "Sessions" folder, keeping those
 * whose name matches a filter and whose cached bounding box overlaps a square around a given
 * position. It also imports one such file's waypoints and track log points into stored data. For
 * listing, listKMLAndGPXFiles calls distanceFilterPassed, which builds or refreshes a ".ext"
 * sidecar with createExtFile and writeExtFile, reads it back with readExtFile, and tests it
 * against getBoundsFromLatLng using rectanglesOverlap. For importing, ReadWaypointsStatic parses
 * with ReadGPX or ReadKML, checks for name conflicts, then writes through Database's start, add
 * and finish calls in that order.
 */
package norvolin.garrelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Import {
	/**
	 * Accepts names ending in ".kml", ".KML", ".gpx" or ".GPX" only, so a mixed-case ending such
	 * as ".Kml" is rejected; "Photos.kml" and "Audio.kml" are excluded in any letter case.
	 */
	public static FilenameFilter KMLGPXFilter = new FilenameFilter() {
		File f;

		@Override
		public boolean accept(File dir, String name) {
			if (name.endsWith(".kml") || name.endsWith(".KML") || name.endsWith(".gpx")
				|| name.endsWith(".GPX")) {
				if (name.equalsIgnoreCase("Photos.kml") || name.equalsIgnoreCase("Audio.kml")) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
	};
	
	/**
	 * Same file rule as KMLGPXFilter, but any other name is also accepted when it refers to a
	 * directory, so callers can descend into subfolders.
	 */
	public static FilenameFilter KMLGPXorDirFilter = new FilenameFilter() {
		File f;

		@Override
		public boolean accept(File dir, String name) {
			if (name.endsWith(".kml") || name.endsWith(".KML") || name.endsWith(".gpx")
				|| name.endsWith(".GPX")) {
				if (name.equalsIgnoreCase("Photos.kml") || name.equalsIgnoreCase("Audio.kml")) {
					return false;
				} else {
					return true;
				}
			} else {
				// The listener is given only the directory and bare name, so the full path is
				// rebuilt here to test whether the entry is a directory.
				f = new File(dir.getAbsolutePath()+"/"+name);
				if (f.isDirectory()) {
					return true;
				} else {
				    return false;
				}
			}
		}
	};

	/**
	 * Collects the paths of matching files found directly inside each subdirectory of f1, one
	 * level deep; matching files lying directly in f1 itself are not added. Returns null, after
	 * showing a toast, when f1 cannot be listed.
	 */
	public static List<String> listKMLAndGPXFilesFromSessions(Context context, File f1) {
		List<String> list = new ArrayList<String>();
		File[] list1 = f1.listFiles(KMLGPXorDirFilter);
		int nCount1 = 0, nCount2 = 0;
		if (list1 != null) {
			list.clear();
			nCount1 = list1.length;
			for (int i1=0; i1<nCount1; i1++) {
				File f = list1[i1];
				// Only directories are descended; files accepted by the outer filter are skipped
				// here.
				if (f.isDirectory()) {
					File[] list2 = f.listFiles(KMLGPXFilter);
					nCount2 = list2.length;
					for (int i2=0; i2<nCount2; i2++) {
						File f2 = list2[i2];
						list.add(f2.getPath());
					}
				}
			}
			return list;
		} else {
			Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
			return null;
		}
	}
	
	/**
	 * Computes the latitude/longitude bounding box of every waypoint and track log point in a KML
	 * or GPX file and writes it to sExtPath. Returns false for any other extension, for a file
	 * with no points, or when the write fails.
	 */
	public static boolean createExtFile(String sPath, String sExtPath) {
		int n = 0;
		double dMinLat, dMaxLat, dMinLon, dMaxLon;
		Waypoint pt;
		TracklogPoint bc;

		if (sPath.endsWith(".kml") || sPath.endsWith(".KML")) {
			File f = new File(sPath);
			ReadKML rk = new ReadKML(f);
			int nWaypoints = rk.m_vPoints.size();
			int nTracklogPoints = rk.m_vBreadcrumbs.size();
			// With no points the min/max values would stay at their sentinels, so no sidecar is
			// written.
			if (nWaypoints==0 && nTracklogPoints==0) {
				return false;
			}
			// Sentinels outside any coordinate range make the first point set all four bounds; for
			// example a single point at 51.5, -0.1 gives a zero-size box at that point.
			dMinLat = 1e32;
			dMaxLat = -1e32;
			dMinLon = 1e32;
			dMaxLon = -1e32;
			for (n=0 ; n<nWaypoints ; n++) {
				pt = rk.m_vPoints.get(n);
				if (pt.dLatWGS84 < dMinLat) dMinLat = pt.dLatWGS84;
				if (pt.dLatWGS84 > dMaxLat) dMaxLat = pt.dLatWGS84;
				if (pt.dLonWGS84 < dMinLon) dMinLon = pt.dLonWGS84;
				if (pt.dLonWGS84 > dMaxLon) dMaxLon = pt.dLonWGS84;
			}
			// Track log points widen the same box, so the extents cover both waypoints and tracks.
			for (n=0 ; n<nTracklogPoints ; n++) {
				bc = rk.m_vBreadcrumbs.get(n);
				if (bc.dLatWGS84 < dMinLat) dMinLat = bc.dLatWGS84;
				if (bc.dLatWGS84 > dMaxLat) dMaxLat = bc.dLatWGS84;
				if (bc.dLonWGS84 < dMinLon) dMinLon = bc.dLonWGS84;
				if (bc.dLonWGS84 > dMaxLon) dMaxLon = bc.dLonWGS84;
			}
		} else if (sPath.endsWith(".gpx") || sPath.endsWith(".GPX")) {
			File f = new File(sPath);
			ReadGPX rg = new ReadGPX(f);
			int nWaypoints = rg.m_vPoints.size();
			int nTracklogPoints = rg.m_vBreadcrumbs.size();
			if (nWaypoints==0 && nTracklogPoints==0) {
				return false;
			}
			dMinLat = 1e32;
			dMaxLat = -1e32;
			dMinLon = 1e32;
			dMaxLon = -1e32;
			for (n=0 ; n<nWaypoints ; n++) {
				pt = rg.m_vPoints.get(n);
				if (pt.dLatWGS84 < dMinLat) dMinLat = pt.dLatWGS84;
				if (pt.dLatWGS84 > dMaxLat) dMaxLat = pt.dLatWGS84;
				if (pt.dLonWGS84 < dMinLon) dMinLon = pt.dLonWGS84;
				if (pt.dLonWGS84 > dMaxLon) dMaxLon = pt.dLonWGS84;
			}
			for (n=0 ; n<nTracklogPoints ; n++) {
				bc = rg.m_vBreadcrumbs.get(n);
				if (bc.dLatWGS84 < dMinLat) dMinLat = bc.dLatWGS84;
				if (bc.dLatWGS84 > dMaxLat) dMaxLat = bc.dLatWGS84;
				if (bc.dLonWGS84 < dMinLon) dMinLon = bc.dLonWGS84;
				if (bc.dLonWGS84 > dMaxLon) dMaxLon = bc.dLonWGS84;
			}
		} else {
			return false;
		}
		// The constructor order is (minLat, minLon, maxLat, maxLon), the same order writeExtFile
		// writes and readExtFile parses.
		Extents ext = new Extents(dMinLat, dMinLon, dMaxLat, dMaxLon);
		if (writeExtFile(sExtPath, ext)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads only the first line of a sidecar as "minLat,minLon,maxLat,maxLon". Returns null when
	 * the file cannot be opened or read, when the line is missing or empty, when it has fewer than
	 * four fields, or when a field is not a number; fields beyond the fourth are ignored.
	 */
	public static Extents readExtFile(String sExtPath) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(sExtPath));
			double minLat, minLon, maxLat, maxLon;
			String sLine = new StringBuilder().toString();
			String[] saLine;
			sLine = br.readLine();
			if (sLine != null) {
				if (sLine.length() > 0) {
					saLine = sLine.split(",");
					if (saLine.length >= 4) {
						try {
							// Double.parseDouble expects a dot as decimal separator, which matches
							// the Locale.US formatting in writeExtFile.
							minLat = Double.parseDouble(saLine[0]);
							minLon = Double.parseDouble(saLine[1]);
							maxLat = Double.parseDouble(saLine[2]);
							maxLon = Double.parseDouble(saLine[3]);
						}
						catch (NumberFormatException nfe) {
							return null;
						}
						return new Extents(minLat, minLon, maxLat, maxLon);
					}
				}
			}
		} catch (IOException e1) {
			return null;
		}
		return null;
	}
	
	/**
	 * Overwrites sExtPath with a single line of four comma-separated values and returns false when
	 * creating or writing the file throws.
	 */
	public static boolean writeExtFile(String sExtPath, Extents ext) {
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(sExtPath));
			// Locale.US keeps the decimal point a dot regardless of device locale; %f keeps six
			// decimals, for example "51.500000,-0.100000,51.600000,0.050000".
			String sBuf = String.format(Locale.US, "%f,%f,%f,%f",
					ext.minLat, ext.minLon, ext.maxLat, ext.maxLon);
			bw.write(sBuf);
			bw.newLine();
		} catch (Exception e1) {
			return false;
		} finally {
			try {
				bw.close();
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	/**
	 * Expects latitude in radians and returns the geocentric radius in metres of an ellipsoid with
	 * the given semi-major axis a and semi-minor axis b. At latitude 0 the sine terms vanish and
	 * the result is sqrt(a^4/a^2) = a = 6378137.
	 */
	static double earthRadiusAtLatitude(double latitude) {
		double a = 6378137;
		double b = 6356752.3;
		double numerator = ((a*a * Math.cos(latitude)) * (a*a * Math.cos(latitude)))
			+ ((b*b * Math.sin(latitude)) * (b*b * Math.sin(latitude)));
		double denominator = ((a * Math.cos(latitude)) * (a * Math.cos(latitude)))
			+ ((b * Math.sin(latitude)) * (b * Math.sin(latitude)));
		double result = Math.sqrt(numerator/denominator);
		return result;
	}
	
	/**
	 * Builds a box extending radiusKilometers north, south, east and west of a point, in degrees.
	 * Example at latitude 0 with 10 km: 10000/6378137 is about 0.001568 radians, about 0.0898
	 * degrees each way in both latitude and longitude.
	 */
	public static Extents getBoundsFromLatLng(double latitude, double longitude, double radiusKilometers) {
		double radiusMeters = radiusKilometers * 1000;
		double radLatitude = (latitude * Math.PI) / 180;
		double radLongitude = (longitude * Math.PI) / 180;
		double radius = earthRadiusAtLatitude(radLatitude);
		// The radius of the circle of latitude, so the longitude half-width grows toward the
		// poles: at 60 degrees cos is 0.5, doubling the longitude span compared with the latitude
		// span.
		double pradius = radius * Math.cos(radLatitude);
		double latMin = radLatitude - (radiusMeters / radius);
		double latMax = radLatitude + (radiusMeters / radius);
		double lonMin = radLongitude - (radiusMeters / pradius);
		double lonMax = radLongitude + (radiusMeters / pradius);
		Extents searchBounds = new Extents(latMin * 180 / Math.PI, lonMin * 180 / Math.PI,
				latMax * 180 / Math.PI, lonMax * 180 / Math.PI);
		return searchBounds;
	}
	
	/**
	 * Treats longitude as x and latitude as y. The comparisons are strict, so boxes that only
	 * share an edge do not overlap: longitudes 0 to 1 and 1 to 2 give 1 > 1, which is false.
	 */
	public static boolean rectanglesOverlap(Extents rect1, Extents rect2) {
        double r1_minX = rect1.minLon;
        double r1_minY = rect1.minLat;
        double r1_maxX = rect1.maxLon;
        double r1_maxY = rect1.maxLat;

        double r2_minX = rect2.minLon;
        double r2_minY = rect2.minLat;
        double r2_maxX = rect2.maxLon;
        double r2_maxY = rect2.maxLat;
        
        return (r1_minX < r2_maxX && r1_maxX > r2_minX && r1_minY < r2_maxY && r1_maxY > r2_minY);      
    }
	
	/**
	 * Returns true for every path when dDistanceFilter is 0; otherwise true only for a KML or GPX
	 * file whose extents box overlaps the box within that many kilometres of the given position.
	 * Any other path, or an unreadable sidecar, returns false.
	 */
	public static boolean distanceFilterPassed(String sPath, double dDistanceFilter, double dLatWGS84, double dLonWGS84) {
		if (dDistanceFilter == 0) {
			return true;
		} else {
			if (sPath.endsWith(".kml") || sPath.endsWith(".KML")  // only .kml or .gpx files please
					|| sPath.endsWith(".gpx") || sPath.endsWith(".GPX")) {
				// Replaces the last three characters, so "track.gpx" maps to "track.ext" next to
				// the data file.
				String sExtPath = sPath.substring(0, sPath.length()-3) + "ext";
				long lKMLTimestamp, lEXTTimestamp;
				File fExt = new File(sExtPath);
				if (fExt.exists()) {
					lEXTTimestamp = fExt.lastModified();
					File fKML = new File(sPath);
					lKMLTimestamp = fKML.lastModified();
					// A data file modified after its sidecar has a stale box, so the sidecar is
					// rebuilt; the result of createExtFile is not checked, and readExtFile below
					// returns null if nothing usable was written.
					if (lKMLTimestamp > lEXTTimestamp) {
						fExt.delete();
						createExtFile(sPath, sExtPath);
					}
				} else {
					createExtFile(sPath, sExtPath);
				}
				Extents extFile = readExtFile(sExtPath);
				if (extFile != null) {
					Extents extCenterDistance = getBoundsFromLatLng(dLatWGS84, dLonWGS84, dDistanceFilter);
					boolean bOverlap = rectanglesOverlap(extCenterDistance, extFile);
					return bOverlap;
				}
			}
		}
		return false;
	}

	/**
	 * Lists matching files directly in f1 plus those from a subfolder named "Sessions" in any
	 * letter case; other subdirectories are ignored. Each candidate must pass both the name filter
	 * and distanceFilterPassed. Returns null with a toast when f1 cannot be listed.
	 */
	public static List<String> listKMLAndGPXFiles(Context context, File f1, String sNameFilter,
			double dDistanceFilter, double dLatWGS84, double dLonWGS84) {
		List<String> list = new ArrayList<String>();
		File[] list1 = f1.listFiles(KMLGPXorDirFilter);
		int nCount;
		if (list1 != null) {
			list.clear();
			nCount = list1.length;
			for (int i=0; i<nCount; i++) {
				File f = list1[i];
				if (f.isDirectory()) {
					if (f.getName().equalsIgnoreCase("Sessions")) {
						List<String> list2 = listKMLAndGPXFilesFromSessions(context, f);
						if (list2 != null) {
							for (String s : list2) {
								File fTest = new File(s);
								String sNameTest = fTest.getName();
								sNameTest = sNameTest.toLowerCase();
								// An empty sNameFilter matches everything; otherwise it is a
								// case-insensitive substring test on the file name only, not the
								// folder path.
								if (sNameFilter.length()==0 || sNameTest.contains(sNameFilter.toLowerCase())) {
									if (distanceFilterPassed(s, dDistanceFilter, dLatWGS84, dLonWGS84)) {
										list.add(s);
									}
								}
							}
						}
					}
				} else {
					String s = f.getPath();
					File fTest = new File(s);
					String sNameTest = fTest.getName();
					sNameTest = sNameTest.toLowerCase();
					if (sNameFilter.length()==0 || sNameTest.contains(sNameFilter.toLowerCase())) {
						if (distanceFilterPassed(s, dDistanceFilter, dLatWGS84, dLonWGS84)) {
							list.add(s);
						}
					}
				}
			}
			return list;
		} else {
			Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
			return null;
		}
	}
	
	/**
	 * Imports one file, choosing GPX for a ".gpx" ending in any case and KML for every other path,
	 * into the current set (bCurrent) or the reference set. Waypoints are written first, then
	 * track log points are appended from position nNewInd2. Returns the next track log index for
	 * the current set, the pre-import track log count for the reference set, or nNewInd2 unchanged
	 * when a name conflict blocks the import.
	 */
	public static int ReadWaypointsStatic(Activity activity, ArrayList<Waypoint> vPoints, int nNewInd2,
			boolean bFree, int nFreeLimitWaypoints, int nFreeLimitTracklogPoints,
			boolean bCurrent, File f1, String sPath, boolean bOverrideToastCLI) {
		Waypoint pt;
		int nPtsPrev, iSameName;
		int nWPsPrev, iWP, nWPInd;
		int i = 0, nNewInd, iIndex;
		int n = 0;
		int nCount = 0, nCount2 = 0;
		int nLimit = nFreeLimitWaypoints;
		String sTrackPointName, sTracklogName;
		int nPathLen = sPath.length();
		// A path of four characters or fewer yields "", which falls to the KML branch.
		String sName = nPathLen > 4 ? sPath.substring(nPathLen-4) : ""; // get .gpx or .kml
		if (sName.equalsIgnoreCase(".gpx")) {
			ReadGPX rg = new ReadGPX(f1);
			nCount = rg.m_vPoints.size();
			nCount2 = rg.m_vBreadcrumbs.size();
			// nWPsPrev is the stored waypoint count and becomes the write position for appended
			// waypoints; for the current set, nPtsPrev counts the in-memory list instead.
			nWPsPrev = Database.getWaypointCount(activity, bCurrent);
			if (bCurrent) {
				nPtsPrev = vPoints.size();
			} else {
				nPtsPrev = nWPsPrev;
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			// The reference set always allows overwriting; only the current set consults the user
			// preference.
			boolean bAllowOverwrite = true;
			if (bCurrent) {
				bAllowOverwrite = prefs.getBoolean("AllowOverwriteOnImport", false);
			}
			boolean bTrackPoint = false;
			ArrayList<Integer> vWPInds = new ArrayList<Integer>();
			ArrayList<Waypoint> vPreviousWaypoints = new ArrayList<Waypoint>();
			if (!bCurrent && nPtsPrev>0) {
				vPreviousWaypoints = Database.getAllWaypoints(activity, false);
			}
			// For each waypoint in the file, record the index of an existing waypoint with the same name (or -1)
			for (iWP = 0 ; iWP < nCount ; iWP++) {
				iIndex = iWP;
				// The index of the matching existing waypoint, or -1 for none; the first
				// case-insensitive match wins, and existing waypoints with a null name never
				// match.
				vWPInds.add(iWP, -1);
				for (i=0 ; i<nPtsPrev ; i++) {
					iSameName = i;
					if (bCurrent) {
						sTrackPointName = vPoints.get(iSameName).sName;
					} else {
						sTrackPointName = vPreviousWaypoints.get(i).sName;
					}
					if (sTrackPointName!=null) {
						sTracklogName = rg.m_vPoints.elementAt(iIndex).sName;
						if (sTrackPointName.equalsIgnoreCase(sTracklogName)) {
							vWPInds.set(iWP, i);
							bTrackPoint = true;
							break;
						}
					}
				}
				// Once a conflict is found and overwriting is off, scanning stops because the
				// import will be refused anyway.
				if (bTrackPoint && !bAllowOverwrite) {
					break;
				}
			}
			if (!bTrackPoint || bAllowOverwrite) {
				SharedPreferences wpPrefs = activity.getSharedPreferences(bCurrent ? "WaypointPref" : "RefWaypointPref",
					Context.MODE_PRIVATE);
				boolean bHighPrecision = true;
				if (bCurrent) {
					bHighPrecision = wpPrefs.getBoolean("HighPrecision", false);
				}
				// The editor returned here must receive every addWaypoint and overwriteWaypoint
				// call before finishAddingWaypoints stores the new count.
				SharedPreferences.Editor wpEditor = Database.startAddingWaypoints(activity, bCurrent);
				int nRead = 0;
				nWPInd = 0;
				// Overwrite waypoints with matching names if allowed, otherwise append them
				for (iWP = 0 ; iWP < nCount ; iWP++) {
					boolean bNewWaypoint = false;
					// iIndex is 1-based. A match at existing index 2 gives iIndex 3 and overwrites
					// slot 2; with 5 existing waypoints, appended ones get 6, 7 and so on.
					if (bAllowOverwrite && vWPInds.get(iWP)>=0) {
						iIndex = vWPInds.get(iWP)+1;
						bNewWaypoint = false;
					} else {
						iIndex = nPtsPrev+nWPInd+1;
						nWPInd++;
						bNewWaypoint = true;
					}
					// Example: 5 existing waypoints and a limit of 6 lets the first new waypoint
					// (iIndex 6) through, then the second (7) shows the toast and stops the loop.
					// Overwrites use the matched slot, so they count against the limit only by
					// their position.
					if (bFree && iIndex > nLimit) {
						Toast.makeText(activity, "Sorry, the free version of this program can only store " +
							nLimit + " waypoints. Please upgrade to Handy GPS.", Toast.LENGTH_LONG).show();
						break;
					} else {
						pt = rg.m_vPoints.elementAt(iWP);
						if (bNewWaypoint) {
							if (bCurrent) {
								vPoints.add(pt);
							}
							// Appended waypoints go to consecutive stored positions, and nWPsPrev
							// is passed to finishAddingWaypoints as the new total.
							Database.addWaypoint(wpEditor, nWPsPrev, pt, bHighPrecision);
							nWPsPrev++;
						} else {
							if (bCurrent) {
								vPoints.set(iIndex-1, pt);
							}
							Database.overwriteWaypoint(wpEditor, iIndex-1, pt, bHighPrecision);
						}
						nRead++;
					}
				}
				Database.finishAddingWaypoints(wpEditor, nWPsPrev);
				wpPrefs = activity.getSharedPreferences(bCurrent ? "BreadcrumbPref" : "RefBreadcrumbPref",
					Context.MODE_PRIVATE);
				bHighPrecision = true;
				if (bCurrent) {
					bHighPrecision = wpPrefs.getBoolean("HighPrecision", false);
				}
				// For the current set, the stored last track position is reset to zero, as strings
				// or floats according to the track precision setting.
				if (bCurrent) {
					SharedPreferences lastPref = activity.getSharedPreferences("LastBreadcrumbPref",
						Context.MODE_PRIVATE);
					SharedPreferences.Editor bcEditor = lastPref.edit();
					if (bHighPrecision) {
						bcEditor.putString("LastBCLonS", "0");
						bcEditor.putString("LastBCLatS", "0");
					} else {
						bcEditor.putFloat("LastBCLon", 0);
						bcEditor.putFloat("LastBCLat", 0);
					}
					bcEditor.commit();
				}
				TracklogPoint tl;
				nNewInd = Database.getTracklogPointCount(activity, bCurrent);
				wpEditor = Database.startAddingTracklogPoints(activity, bCurrent);
				n = 0;
				for (i = 0; i<nCount2 ; i++) {
					// The free limit is checked against nNewInd2, the caller-supplied next index,
					// so stored points plus imported ones stop at nFreeLimitTracklogPoints.
					if (bFree && nNewInd2 >= nFreeLimitTracklogPoints) {
						break;
					}
					tl = rg.m_vBreadcrumbs.elementAt(i);
					Boolean b = false;
					// The file's first track point is never joined, so its track does not connect
					// to points already stored; later points take their join flag from the reader.
					if (i == 0) {
						b = false;						
					} else {
						b = rg.m_vBreadcrumbJoin.elementAt(i);						
					}
					tl.bJoin = b;
					Database.addTracklogPoint(wpEditor, nNewInd2, tl, bHighPrecision);
					nNewInd2++;
					n++;
				}
				Database.finishAddingTracklogPoints(wpEditor, nNewInd2);
				// Imports into the reference set do not advance the caller's index for the current
				// track log, so the count read before appending is returned instead.
				if (!bCurrent) {
					nNewInd2 = nNewInd;
				}
				File f2 = new File(sPath);
				String sBC = "";
				if (n!=0) {
					sBC = " and "+Integer.toString(n)+" track log points";
				}
				// bOverrideToastCLI suppresses the summary toast; the free-limit toast is still
				// shown when the limit is reached.
				if (!bOverrideToastCLI) {
					Toast.makeText(activity, Integer.toString(nRead)+" waypoints"+sBC+" read from "+f2.getName(),
						Toast.LENGTH_LONG).show();
				}
			} else {
				// Nothing is written in this branch; the dialog only reports the conflict, and its
				// OK button just dismisses it.
				new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Waypoint conflict")
					.setMessage("This file has not been loaded because one or more waypoints with the same name already exist." +
						"\n\nTo import this file anyway, tick the \"Allow waypoints to be overwritten when importing\" option on the preferences page.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
			}
		} else { // otherwise read as KML
			// Mirrors the GPX branch step for step, using the KML reader's waypoints, track log
			// points and join flags.
			ReadKML rk = new ReadKML(f1);
			nCount = rk.m_vPoints.size();
			nCount2 = rk.m_vBreadcrumbs.size();
			nWPsPrev = Database.getWaypointCount(activity, bCurrent);
			if (bCurrent) {
				nPtsPrev = vPoints.size();
			} else {
				nPtsPrev = nWPsPrev;
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			boolean bAllowOverwrite = true;
			if (bCurrent) {
				bAllowOverwrite = prefs.getBoolean("AllowOverwriteOnImport", false);
			}
			boolean bWaypoint = false;
			ArrayList<Integer> vWPInds = new ArrayList<Integer>();
			ArrayList<Waypoint> vPreviousWaypoints = new ArrayList<Waypoint>();
			if (!bCurrent && nPtsPrev>0) {
				vPreviousWaypoints = Database.getAllWaypoints(activity, false);
			}
			// For each waypoint in the file, record the index of an existing waypoint with the same name (or -1)
			for (iWP = 0 ; iWP < nCount ; iWP++) {
				iIndex = iWP;
				vWPInds.add(iWP, -1);
				for (i=0 ; i<nPtsPrev ; i++) {
					iSameName = i;
					if (bCurrent) {
						sTrackPointName = vPoints.get(iSameName).sName;
					} else {
						sTrackPointName = vPreviousWaypoints.get(i).sName;
					}
					if (sTrackPointName!=null) {
						sTracklogName = rk.m_vPoints.elementAt(iIndex).sName;
						if (sTrackPointName.equalsIgnoreCase(sTracklogName)) {
							vWPInds.set(iWP, i);
							bWaypoint = true;
							break;
						}
					}
				}
				if (bWaypoint && !bAllowOverwrite) {
					break;
				}
			}
			if (!bWaypoint || bAllowOverwrite) {
				SharedPreferences wpPrefs = activity.getSharedPreferences(bCurrent ? "WaypointPref" : "RefWaypointPref",
					Context.MODE_PRIVATE);
				boolean bHighPrecision = true;
				if (bCurrent) {
					bHighPrecision = wpPrefs.getBoolean("HighPrecision", false);
				}
				SharedPreferences.Editor wpEditor = Database.startAddingWaypoints(activity, bCurrent);			
				int nRead = 0;
				nWPInd = 0;
				// Overwrite waypoints with matching names if allowed, otherwise append them
				for (iWP = 0 ; iWP < nCount ; iWP++) {
					boolean bNewWaypoint = false;
					// Same 1-based placement as in the GPX branch: a matched waypoint reuses its
					// slot, an unmatched one is appended after nPtsPrev plus those already
					// appended.
					if (bAllowOverwrite && vWPInds.get(iWP)>=0) {
						iIndex = vWPInds.get(iWP)+1;
						bNewWaypoint = false;
					} else {
						iIndex = nPtsPrev+nWPInd+1;
						nWPInd++;
						bNewWaypoint = true;
					}
					if (bFree && iIndex > nLimit) {
						Toast.makeText(activity, "Sorry, the free version of this program can only store " +
								nLimit + " waypoints. Please upgrade to Handy GPS.", Toast.LENGTH_LONG).show();
						break;
					} else {
						pt = rk.m_vPoints.elementAt(iWP);
						if (bNewWaypoint) {
							if (bCurrent) {
								vPoints.add(pt);
							}
							Database.addWaypoint(wpEditor, nWPsPrev, pt, bHighPrecision);
							nWPsPrev++;
						} else {
							if (bCurrent) {
								vPoints.set(iIndex-1, pt);
							}
							Database.overwriteWaypoint(wpEditor, iIndex-1, pt, bHighPrecision);
						}
						nRead++;
					}
				}
				Database.finishAddingWaypoints(wpEditor, nWPsPrev);
				wpPrefs = activity.getSharedPreferences(bCurrent ? "BreadcrumbPref" : "RefBreadcrumbPref",
					Context.MODE_PRIVATE);
				bHighPrecision = true;
				if (bCurrent) {
					bHighPrecision = wpPrefs.getBoolean("HighPrecision", false);
				}
				if (bCurrent) {
					SharedPreferences lastPref = activity.getSharedPreferences("LastBreadcrumbPref",
						Context.MODE_PRIVATE);
					SharedPreferences.Editor bcEditor = lastPref.edit();
					if (bHighPrecision) {
						bcEditor.putString("LastBCLonS", "0");
						bcEditor.putString("LastBCLatS", "0");
					} else {
						bcEditor.putFloat("LastBCLon", 0);
						bcEditor.putFloat("LastBCLat", 0);
					}
					bcEditor.commit();
				}
				TracklogPoint tl;
				nNewInd = Database.getTracklogPointCount(activity, bCurrent);
				wpEditor = Database.startAddingTracklogPoints(activity, bCurrent);		
				n = 0;
				for (i = 0; i<nCount2 ; i++) {
					// Same track log cap as the GPX branch, counted from the caller-supplied
					// nNewInd2.
					if (bFree && nNewInd2 >= nFreeLimitTracklogPoints) {
						break;
					}
					tl = rk.m_vBreadcrumbs.elementAt(i);
					Boolean b = false;
					if (i == 0) {
						b = false;
					} else {
						b = rk.m_vBreadcrumbJoin.elementAt(i);						
					}
					tl.bJoin = b;
					Database.addTracklogPoint(wpEditor, nNewInd2, tl, bHighPrecision);
					nNewInd2++;
					n++;
				}
				Database.finishAddingTracklogPoints(wpEditor, nNewInd2);
				// As in the GPX branch, the reference set returns the track log count read before
				// appending.
				if (!bCurrent) {
					nNewInd2 = nNewInd;
				}
				File f2 = new File(sPath);
				String sBC = "";
				if (n!=0) {
					sBC = " and "+Integer.toString(n)+" track log points";
				}
				if (!bOverrideToastCLI) {
					Toast.makeText(activity, Integer.toString(nRead)+" waypoints"+sBC+" read from "+f2.getName(),
						Toast.LENGTH_LONG).show();
				}
			} else {
				new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Waypoint conflict")
					.setMessage("This file has not been loaded because one or more waypoints with the same name already exist." +
						"\n\nTo import this file anyway, tick the \"Allow waypoints to be overwritten when importing\" option on the preferences page.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
				// Returns the caller's nNewInd2 unchanged, since no track log points were written.
				return nNewInd2;
			}
		}
		
		// The GPX branch always reaches this return, including after a conflict, in which case
		// nNewInd2 is still the value passed in.
		return nNewInd2;
	}
}
