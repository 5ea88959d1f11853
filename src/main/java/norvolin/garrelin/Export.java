/*
 * Writes the stored waypoints and tracklog points to a KML or GPX file and runs the Android dialog
 * that chooses the file name. ExportWaypoints checks that there is data and reads the preferred
 * format. Export then builds the name dialog and an overwrite prompt, and on OK calls
 * WriteWaypoints, which hands off to WriteWaypointsToGPX or WriteWaypointsToKML. Both writers read
 * all records through Database, clamp coordinates with ClipToValidLatitude and
 * ClipToValidLongitude, and start a new track wherever a point is not flagged to join. Export
 * state is shared through default SharedPreferences keys such as OutputFilename, LastExportTime
 * and AllDataExported.
 */
package norvolin.garrelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Export {
 /**
  * Orders symbol files by their full path string, ignoring case. Since every file comes from the
  * one Symbols folder, this orders them by name, e.g. "A.png" before "b.png". The resulting
  * positions become the icon style numbers.
  */
 static class IgnoreFileCaseComparator implements Comparator<File> {
	@Override
	public int compare(File son1, File son2) {
		return son1.toString().compareToIgnoreCase(son2.toString());
	}
 }
 
 
/**
 * Writes a KML document to outputFile: a shared line style, icon styles, one Placemark per
 * waypoint, then one Placemark per tracklog segment as a LineString or Polygon. sOutputFilename is
 * only shown in the success toast. Returns false after an error toast when an IOException is
 * caught, otherwise true, and calls callback.onKmlSaved only on the success path.
 */
public static boolean WriteWaypointsToKML(Context context, File outputFile, 
		String sOutputFilename, String sSessionName, String sSessionDate, 
		boolean bExportWaypoints, boolean bExportTracklogs, boolean bExportTracklogsAsPolygons, 
		GarreLinFreeActivity 		callback,
		String 					sDataIdentifier,
		boolean					bSilent,
		boolean					bAppendDescriptionToName)
 {
	// Preferences are read on each call, so a changed setting applies to the next export.
	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	// The first flag adds a "Time=..." text to descriptions, the second adds KML TimeStamp
	// elements; both apply to waypoints and tracklog placemarks alike.
	boolean bAddTimestampsToWaypoints = settings.getBoolean("AddTimestampsToWaypoints", true);
	boolean bAddKMLTimeStampTags = settings.getBoolean("AddKMLTimestampTags", false);
	
	try {
		// Get UTC offset for the KML timestamps
		String sUTCOffsetString = "";
		// The offset is computed once, for the current moment, and the same suffix is appended to
		// every TimeStamp in the file.
		if (bAddKMLTimeStampTags) {
			Calendar cal = Calendar.getInstance();
			float utcOffsetHours = Utility.getUTCOffset(cal);
			sUTCOffsetString = Utility.formatUTCOffset(utcOffsetHours);
		}
		
		// Base name for tracklog placemarks, to which a segment number is appended later. Example:
		// session "Hike" with an empty date gives "Hike Tracklog", so placemarks are named "Hike
		// Tracklog 1", "Hike Tracklog 2". Angle brackets become underscores so the name cannot
		// open a tag.
		String sOutputFileName = "BreadcrumbTrack";
		if (sSessionName.isEmpty() == false) {
			if (sSessionDate.isEmpty() == false)
				sOutputFileName = sSessionName + "_" + sSessionDate + " Tracklog";
			else
				sOutputFileName = sSessionName + " Tracklog";
			sOutputFileName = sOutputFileName.replace('<', '_');
			sOutputFileName = sOutputFileName.replace('>', '_');
		}
				
		// If the file cannot be created, FileNotFoundException, an IOException, goes to the catch
		// below before anything is written.
		FileOutputStream fout = new FileOutputStream(outputFile);
	    PrintStream ps = new PrintStream(fout);
	    ps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	    ps.println("<kml xmlns=\"http://earth.google.com/kml/2.1\"><Document>");
	    // The id "mystyle" is what every tracklog placemark references through its styleUrl.
	    ps.println("<Style id=\"mystyle\">"); 
	    ps.println("<LineStyle><color>ff00ffff</color><width>2</width></LineStyle>"); 
	    ps.println("<PolyStyle><color>80ffffff</color></PolyStyle>"); 
	    ps.println("</Style>"); 
		
		// Counted once and used as the loop bound over the waypoint list, so getAllWaypoints must
		// return at least this many entries.
		int nNumberOfWaypoints = Database.getWaypointCount(context, true);
		if (bExportWaypoints) {
			int nWpIdx;
			
			List<String> symbolsList = new ArrayList<String>();
			// The Symbols folder is seeded with the default symbols only when it does not exist
			// yet; an existing folder is used as found, even if empty.
			final String sSymbolsDir = context.getExternalFilesDir(null).getAbsolutePath() + "/Symbols";
			File filesFolder = new File(sSymbolsDir);
			if (filesFolder.exists() == false) {   // todo: show dialog box asking permission to copy icons folder
				filesFolder.mkdirs();
				Utility.CopyDefaultSymbols(context, sSymbolsDir);
			}
			
			// Get a list of .png files
			FilenameFilter filter = new FilenameFilter() {
				File file;
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".png") == true || name.endsWith(".PNG") == true;
					}
			   };
			
			symbolsList.clear();
			// listFiles returns null if the folder cannot be read. In that case symbolsList stays
			// empty, no icon styles are written and no waypoint gets a styleUrl. Only names ending
			// exactly in ".png" or ".PNG" pass the filter.
			File[] files = filesFolder.listFiles(filter);
			
			if (files != null) {
				Arrays.sort(files, new IgnoreFileCaseComparator());
				
				for (File f : files) {
					symbolsList.add(f.getName());
				}
			}
			
			ArrayList<Waypoint> waypointsArray;

			// Scan the waypoints table of our single database
			waypointsArray = Database.getAllWaypoints(context, true);
			
			// Create a <style> block for each symbol used by a waypoint
			if (symbolsList.size() > 0) {
				// Writes an icon style only for symbols that at least one waypoint uses. The id is
				// the symbol's sorted index, e.g. the third file gives "icon2", and the waypoint
				// loop below finds the same index. Matching is case-sensitive and against the full
				// file name.
				for ( int i=0; i < symbolsList.size(); ++i ) {
					boolean bFound = false;
					for (nWpIdx = 0; nWpIdx < nNumberOfWaypoints; ++nWpIdx) {
						Waypoint wp = waypointsArray.get(nWpIdx);
						if (symbolsList.get(i).compareTo(wp.sSymbol) == 0) {
							bFound = true;
							break;  // found
						}
					}
					if (bFound)
						ps.println("<Style id=\"icon" + Integer.toString(i) +  "\"><IconStyle><Icon><href>" + symbolsList.get(i) + "</href></Icon></IconStyle></Style>\n");
				}
			}
			
			for (nWpIdx = 0; nWpIdx < nNumberOfWaypoints; ++nWpIdx) {
				Waypoint wp = waypointsArray.get(nWpIdx);
				
				// The Date getters give local time fields. The year is counted from 1900 and the
				// month is zero-based, hence the +1900 and +1.
				Date date = new Date(wp.nTime);  // convert from milliseconds to YY-MM-DD etc.
				
				int nYear = date.getYear() + 1900;
				int nMonth = date.getMonth() + 1;
				int nDate = date.getDate();
				int nHours = date.getHours();
				int nMins = date.getMinutes();
				int nSecs = date.getSeconds();

		    	String sDescription = "";
		    	if (wp.sDesc.length() > 0) {
		    		sDescription = wp.sDesc;
		    		// A description of five characters or fewer is always kept, even "<html"
		    		// itself, because the prefix test needs more than five characters. Kept text
		    		// has angle brackets replaced by underscores.
		    		if (sDescription.length() <= 5 || sDescription.substring(0, 5).equalsIgnoreCase("<html") == false) {
			    		sDescription = sDescription.replace('<', '_');
			    		sDescription = sDescription.replace('>', '_');
		    		}
		    		else
		    			sDescription = "";   // Descriptions starting "<html" are left out
		    	}
				
				String sIcon = "";
				if (wp.sSymbol.length() > 0) {
					// Linear search for the same sorted index used when the icon styles were
					// written, so "#iconN" points at an existing style. A symbol that is not in
					// the folder gets no styleUrl.
					int symbolIndex = -1;
					for(int i=0; i < symbolsList.size(); i++) {
						if (symbolsList.get(i).compareTo( wp.sSymbol ) == 0) {
							symbolIndex = i;
							break;
						}
					}
					if (symbolIndex >= 0)
						sIcon = "<styleUrl>#icon" + Integer.toString(symbolIndex) + "</styleUrl>";
				}
				
				String sWaypointName = wp.sName;
				// The appended description is the cleaned one, so an HTML description dropped
				// above is never appended.
				if (bAppendDescriptionToName == true && sDescription.length() > 0)
					sWaypointName += " - " + sDescription;
				sWaypointName = sWaypointName.replace('<', '_');
				sWaypointName = sWaypointName.replace('>', '_');
				
				// The ";" separates the time text from the description only when both exist, e.g.
				// "Time=...;Spring near trail". Without timestamps the prefix is never used.
				String sDescPrefix = "";
				if (sDescription.length() > 0)
					sDescPrefix = ";";
				String sDescTag = "";
				if (bAddTimestampsToWaypoints)
					sDescTag += "Time=" + String.format("%04d", nYear) +  "-" + String.format("%02d", nMonth) +
							  "-" + String.format("%02d", nDate) +  " " + String.format("%02d", nHours) +  ":" +
							  String.format("%02d", nMins) +  ":" + String.format("%02d", nSecs) + sDescPrefix;
				sDescTag = "<description>" + sDescTag + sDescription + "</description>";
								
				sDescTag = "<Placemark>" + sIcon + "<name>" + sWaypointName + "</name>" + sDescTag;
				// The TimeStamp uses the same local fields with a "T" separator, followed by the
				// offset suffix computed at the start.
				if (bAddKMLTimeStampTags) {
					String sTimeTag = "";
					sTimeTag = "<TimeStamp><when>" + String.format("%04d", nYear) +  "-" + String.format("%02d", nMonth) +
					  "-" + String.format("%02d", nDate) +  "T" + String.format("%02d", nHours) +  ":" +
					  String.format("%02d", nMins) +  ":" + String.format("%02d", nSecs) + sUTCOffsetString + "</when></TimeStamp>";
					sDescTag += sTimeTag;
				}
				
				// KML coordinates are written as longitude, latitude, altitude, with both angles
				// clamped to their valid ranges first.
				ps.println(sDescTag + "<Point><coordinates>" + Double.toString(ClipToValidLongitude(wp.dLonWGS84)) +
						"," + Double.toString(ClipToValidLatitude(wp.dLatWGS84)) + "," + 
						Double.toString(wp.dAlt) + "</coordinates></Point></Placemark>");
			}
		}
		
		
		if (bExportTracklogs) {
			int nNumTracklogPoints = Database.getTracklogPointCount(context, true);
			// With zero points nothing is written for tracklogs, not even an empty placemark.
			if (nNumTracklogPoints > 0) {   // Only export if Tracklog points exist
		        
		        double dLat = 0;
		        double dLon = 0;
		        double dFirstPointLat = 0;
		        double dFirstPointLon = 0;
		        double dFirstPointAlt = 0;
		        double dAlt = 0;
		        // Marks the first point of the tracklog. At a segment break the code below
		        // records the new ring's closing point directly.
		        boolean bFirstPointInSession = true;
				
				// Segment counter for placemark names. It starts at 1 for the placemark opened
				// before the loop and grows by one at each point whose join flag is false.
				int nNumSegments = 1;
				
				int nYear, nMonth, nDate, nHours, nMins, nSecs;

		       	ArrayList<TracklogPoint> tpArray = Database.getAllTracklogPoints(context, true);
				
				String sDescription = "";
				String sDescTag = "";
				
				// The first placemark's description and TimeStamp come from the first point's
				// time.
				if (tpArray.size() > 0) {
					TracklogPoint tp = tpArray.get(0);
					Date date = new Date(tp.nTime);  // Convert from milliseconds to YY-MM-DD etc.
					nYear = date.getYear() + 1900;
					nMonth = date.getMonth() + 1;
					nDate = date.getDate();
					nHours = date.getHours();
					nMins = date.getMinutes();
					nSecs = date.getSeconds();
					String sTimeText = "";
					if (bAddTimestampsToWaypoints) {
						sTimeText = "Time=" + String.format("%04d", nYear) +  "-" + String.format("%02d", nMonth) +
								  "-" + String.format("%02d", nDate) +  " " + String.format("%02d", nHours) +  ":" +
								  String.format("%02d", nMins) +  ":" + String.format("%02d", nSecs);
					}
					// Unlike waypoints, the description element is written even when timestamps
					// are off; it is then just an empty description element.
					sDescription = "<description>" + sTimeText + "</description>";
					
					// Only the first tracklog placemark gets a TimeStamp; placemarks opened at
					// segment breaks below carry only the description.
					if (bAddKMLTimeStampTags) {						
						sDescTag = "<TimeStamp><when>" + String.format("%04d", nYear) +  "-" + String.format("%02d", nMonth) +
								  "-" + String.format("%02d", nDate) +  "T" + String.format("%02d", nHours) +  ":" +
								  String.format("%02d", nMins) +  ":" + String.format("%02d", nSecs) + sUTCOffsetString + "</when></TimeStamp>";
					}
				}
				
			    ps.println("<Placemark><name>" + sOutputFileName + " " + "1</name>" + sDescription + sDescTag + "<styleUrl>#mystyle</styleUrl>");  				

			    // Polygon mode wraps the points in an outer LinearRing; line mode uses a
			    // tessellated LineString. The same choice is repeated at each segment break and at
			    // the end, so opening and closing tags must stay in step.
			    if (bExportTracklogsAsPolygons) {
					ps.println("<Polygon>");	
					ps.println("<outerBoundaryIs>");	
					ps.println("<LinearRing>");	
					ps.println("<coordinates>");
			    }
			    else {
			    	ps.println("<LineString><tessellate>1</tessellate>");
			    	ps.println("<coordinates>");
			    }
				
		        // The loop bound is the count from getTracklogPointCount, so tpArray must hold at
		        // least that many points.
		        for ( int j = 0; j < nNumTracklogPoints; j++ )   // Output all tracklog points
		        {
		        	TracklogPoint tp = tpArray.get(j);

		        	dLon = ClipToValidLongitude(tp.dLonWGS84);
		        	dLat = ClipToValidLatitude(tp.dLatWGS84);
		        	dAlt = tp.dAlt;
		        	
		            boolean bJoinPoint = tp.bJoin;
		        	
		            // Records the ring start for point 0 only. Its join flag is ignored because
		            // the break test below requires j > 0.
		            if (bFirstPointInSession) {   // Ignore join point flag for first point in session
		            	dFirstPointLon = dLon;
		            	dFirstPointLat = dLat;
		            	dFirstPointAlt = dAlt;
		            	bFirstPointInSession = false;
		            }
		        	
		        	// A point with bJoin false closes the current placemark and opens a new one
		        	// before the point itself is written, so it becomes the first point of the new
		        	// segment. Example: flags true, true, false, true give segments of points 0-1
		        	// and 2-3.
		        	if (bJoinPoint == false && j > 0) {   // If current point is flagged NOT to be joined end current sub track and start new one
		        		nNumSegments = nNumSegments + 1;
		        		
		            	// These time fields belong to the point that starts the new segment and
		            	// feed only its description text.
		            	Date date = new Date(tp.nTime);  // Convert from milliseconds to YY-MM-DD etc.
		            	nYear = date.getYear() + 1900;
		            	nMonth = date.getMonth() + 1;
		            	nDate = date.getDate();
		            	nHours = date.getHours();
		            	nMins = date.getMinutes();
		            	nSecs = date.getSeconds();
		            	String sTimeText = "";
		            	if (bAddTimestampsToWaypoints) {
		            		sTimeText = "Time=" + String.format("%04d", nYear) +  "-" + String.format("%02d", nMonth) +
		            				  "-" + String.format("%02d", nDate) +  " " + String.format("%02d", nHours) +  ":" +
		            				  String.format("%02d", nMins) +  ":" + String.format("%02d", nSecs);
		            	}
		            	sDescription = "<description>" + sTimeText + "</description>";
		            	
				        if (bExportTracklogsAsPolygons) {	
				        	// The previous point is clamped again so it can be compared with the
				        	// ring start. The ring is closed by repeating the start point only
				        	// when they differ, so a track that already ends where it began is not
				        	// doubled.
				        	TracklogPoint tpLast = tpArray.get(j - 1);
				        	if (ClipToValidLatitude(tpLast.dLatWGS84) != dFirstPointLat ||  ClipToValidLongitude(tpLast.dLonWGS84) != dFirstPointLon)   // Append first point if different from last to close polygon
					        {
				        		String sNewTrackPoint = Double.toString(dFirstPointLon) + "," + Double.toString(dFirstPointLat) + "," + Double.toString(dFirstPointAlt);
				        		ps.println(sNewTrackPoint);
					        }

				        	ps.println("</coordinates>");
							ps.println("</LinearRing>");
							ps.println("</outerBoundaryIs>");
							ps.println("</Polygon>");
				        }
				        else {
				        	ps.println("</coordinates>");
				            ps.println("</LineString>");
				        }
				        
				        ps.println("</Placemark>");
						// The new placemark's name carries the updated segment number, e.g. "Hike
						// Tracklog 2".
						ps.println("<Placemark><name>" + sOutputFileName + " " + Integer.toString(nNumSegments) +"</name>" + sDescription + "<styleUrl>#mystyle</styleUrl>");

				        if (bExportTracklogsAsPolygons) {
							ps.println("<Polygon>");	
							ps.println("<outerBoundaryIs>");	
							ps.println("<LinearRing>");	
							ps.println("<coordinates>");
				        }
				        else {
				        	ps.println("<LineString><tessellate>1</tessellate>");
					        ps.println("<coordinates>");
				        }
				        
				        // The current point starts the new ring, so its clamped values become the
				        // point that later closes this ring.
				        dFirstPointLon = dLon;
				        dFirstPointLat = dLat;
				        dFirstPointAlt = dAlt;
		        	}
		        	
		            // KML coordinates: lon, lat, alt
		            String sNewTrackPoint = Double.toString(dLon) + "," + Double.toString(dLat) + "," + Double.toString(dAlt);
		            ps.println(sNewTrackPoint);
		        }

		        // After the loop, dLat and dLon hold the last written point, so the final ring is
		        // closed the same way as at a segment break.
		        if (bExportTracklogsAsPolygons) {
		        	if (dLat != dFirstPointLat ||  dLon != dFirstPointLon)   // Append first point if different from last to close polygon
			        {
		        		String sNewTrackPoint = Double.toString(dFirstPointLon) + "," + Double.toString(dFirstPointLat) + "," + Double.toString(dFirstPointAlt);
		        		ps.println(sNewTrackPoint);
			        }

		        	ps.println("</coordinates>");
					ps.println("</LinearRing>");
					ps.println("</outerBoundaryIs>");
					ps.println("</Polygon>");
		        }
		        else {
		        	ps.println("</coordinates>");
		            ps.println("</LineString>");
		        }
		        
		        ps.println("</Placemark>");
			}
		}
		
		
	    ps.println("</Document></kml>");
        ps.flush();
	    // Closing the PrintStream also closes fout.
	    ps.close();
	    // The media scan only makes the file visible to other apps. Any exception from it is
	    // ignored, so it cannot turn a written file into a failed export.
	    try {
            MediaScannerConnection.scanFile(context, 
            		new String[] { outputFile.getAbsolutePath() }, null, null);
        } catch (Exception e) {}
	    
	    // bSilent suppresses only this success toast; the error toast in the catch is shown either
	    // way.
	    if (bSilent == false)
			Toast.makeText(context, sOutputFilename + " saved to internal storage",
					Toast.LENGTH_LONG).show();
		

		// Reached only when no IOException occurred. On failure a toast is shown, the callback
		// is not called and false is returned.
		if (callback != null)
			callback.onKmlSaved(context, sDataIdentifier);
		
	} catch (IOException e) {
		// Reached when an IOException escapes the block, such as the output file failing to open.
		Toast.makeText(context, "IOException occurred\n" +
				e.toString(),
				   Toast.LENGTH_LONG).show();
		return false;
	}
	return true;
 }

	/**
	 * Formats epoch milliseconds as a UTC ISO 8601 time with milliseconds and a literal Z, as GPX
	 * time elements use. Example: 1500 ends in ":01.500Z". Unlike the KML writer, the result does
	 * not depend on the device time zone.
	 */
	public static String ToGPXTimeFormat(long nTime) {
		Date date = new Date(nTime);
		SimpleDateFormat s;
		
		s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		s.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		String sOutputDateTimeString = s.format(date);
		return sOutputDateTimeString;
	}
	
	/**
	 * Writes a GPX 1.1 document: metadata, one wpt per waypoint, then one trk per tracklog
	 * segment, each with a single trkseg. It has no polygon option. It follows the same return and
	 * toast rules as the KML writer and calls onGpxSaved with true on success.
	 */
	public static boolean WriteWaypointsToGPX(Context context, File outputFile,
			String sOutputFilename, String sSessionName, String sSessionDate, boolean bExportWaypoints, boolean bExportTracklogs, GarreLinFreeActivity callback,
			String sDataIdentifier, boolean bSilent, boolean bAppendDescriptionToName)
	{
		try {
			// Same base name rules as in the KML writer. Here it names each trk and its overlay
			// label, with the track number appended.
			String sOutputFile = "BreadcrumbTrack";
			if (sSessionName.isEmpty() == false) {
				if (sSessionDate.isEmpty() == false)
					sOutputFile = sSessionName + "_" + sSessionDate + " Tracklog";
				else
					sOutputFile = sSessionName + " Tracklog";
				sOutputFile = sOutputFile.replace('<', '_');
				sOutputFile = sOutputFile.replace('>', '_');
			}
			
			FileOutputStream fout = new FileOutputStream(outputFile);
			PrintStream ps = new PrintStream(fout);
		    ps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		    ps.println("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"GarreLin\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
		    		"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.topografix.com/GPX/gpx_overlay/0/3 " +
		    		"http://www.topografix.com/GPX/gpx_overlay/0/3/gpx_overlay.xsd http://www.topografix.com/GPX/gpx_modified/0/1 " +
		    		"http://www.topografix.com/GPX/gpx_modified/0/1/gpx_modified.xsd\">\n");
		    
		    ps.println("<metadata>\n");
			ps.println("<extensions>\n");
			
		    ps.println("</extensions>\n");
		    ps.println("</metadata>\n");
		    
		    int nNumberOfWaypoints = Database.getWaypointCount(context, true);
		    if (bExportWaypoints) {
		    	int nWpIdx;
				
				// Get the waypoints
				ArrayList<Waypoint> waypointsArray;

				waypointsArray = Database.getAllWaypoints(context, true);
				
				for (nWpIdx = 0; nWpIdx < nNumberOfWaypoints; ++nWpIdx) {
					Waypoint wp = waypointsArray.get(nWpIdx);

			    	// Every description gets its angle brackets replaced. Unlike in KML,
			    	// descriptions starting "<html" are kept in this cleaned form.
			    	String sDescription = wp.sDesc;
			    	sDescription = sDescription.replace('<', '_');
			    	sDescription = sDescription.replace('>', '_');
			    	
				    // GPX puts latitude and longitude in attributes, in that order, both clamped.
				    ps.println("<wpt lat=\"" + Double.toString(ClipToValidLatitude(wp.dLatWGS84)) + "\" lon=\"" + Double.toString(ClipToValidLongitude(wp.dLonWGS84)) + "\">\n");

				    ps.println("<ele>" + Double.toString(wp.dAlt) + "</ele>\n");
				    ps.println("<time>" + ToGPXTimeFormat(wp.nTime) + "</time>\n");

				    String sWaypointName = wp.sName;
					if (bAppendDescriptionToName == true && sDescription.length() > 0)
						sWaypointName += " - " + sDescription;
					sWaypointName = sWaypointName.replace('<', '_');
					sWaypointName = sWaypointName.replace('>', '_');
				    ps.println("<name>" + sWaypointName + "</name>\n");
				    ps.println("<desc>" + sDescription + "</desc>\n");
				    
				    if (wp.sSymbol.length() > 0) {
				    	String sOutputSymbol = "";
				    	// Strips a four-character ".png" or ".PNG" suffix, so "Campsite.png" is
				    	// written as "Campsite". A waypoint with no symbol gets the generic
				    	// "Waypoint".
				    	if (wp.sSymbol.endsWith(".png") || wp.sSymbol.endsWith(".PNG"))   // Remove ".png" suffix if it exists
				    		sOutputSymbol = wp.sSymbol.substring(0, wp.sSymbol.length() - 4);
				    	ps.println("<sym>" + sOutputSymbol + "</sym>\n");
				    }
				    else
				    	ps.println("<sym>" + "Waypoint" + "</sym>\n");
				    ps.println("<type>" + "Summit" + "</type>\n");
				    ps.println("<extensions>\n");
					ps.println("<label xmlns=\"http://www.topografix.com/GPX/gpx_overlay/0/3\">\n");
					// The overlay label uses the plain waypoint name, without any appended
					// description.
					ps.println("<label_text>" + wp.sName.replace('<', '_').replace('>', '_') + "</label_text>\n");
					ps.println("</label>\n");
					ps.println("</extensions>\n");
				    ps.println("</wpt>\n");
				}
		    }
		    
		    if (bExportTracklogs) {
		    	int nNumTracklogPoints = Database.getTracklogPointCount(context, true);
		    	// With zero points no trk element is written at all.
		    	if (nNumTracklogPoints > 0) {   // Only export if Tracklog points exist		    	
			        long nTime1 = 0;
			        double dLat = 0;
			        double dLon = 0;
			        double dAlt = 0;
			        
					// Track number used in names; it starts at 1 for the trk opened before the
					// loop.
					int nNumSegments = 1;

					ps.println("<trk>\n");
				    ps.println("<name>" + sOutputFile + " " + "1</name>\n");  				
				    ps.println("<desc>" + "" + "</desc>\n");
				    ps.println("<type>" + "GPS Tracklog" + "</type>\n");
				    ps.println("<extensions>\n");
					ps.println("<label xmlns=\"http://www.topografix.com/GPX/gpx_overlay/0/3\">\n");
					ps.println("<label_text>" + sOutputFile + " " + "1" + "</label_text>\n");
					ps.println("</label>\n");
					ps.println("</extensions>\n");
				    ps.println("<trkseg>\n");
				    
				    // Get the tracklog points
					ArrayList<TracklogPoint> tpArray;
					
					tpArray = Database.getAllTracklogPoints(context, true);
				    
			        for (int j = 0; j < nNumTracklogPoints; j++) {   // Output all tracklog points
			        	TracklogPoint tp = tpArray.get(j);

			        	dLon = ClipToValidLongitude(tp.dLonWGS84);
			        	dLat = ClipToValidLatitude(tp.dLatWGS84);
			            boolean bJoinPoint = tp.bJoin;
			        	dAlt = tp.dAlt;
			        	nTime1 = tp.nTime;
	
			            // A point with bJoin false ends the whole trk and starts a new one
			            // numbered nNumSegments, rather than opening only a new trkseg. The point
			            // is then written as the first trkpt of the new track, and point 0's flag
			            // is ignored because of j > 0.
			            if (bJoinPoint == false && j > 0) {   // If current point is flagged NOT to be joined end current track and start a new one
			        		nNumSegments = nNumSegments + 1;

							ps.println("</trkseg>\n");
						    ps.println("</trk>\n");

							ps.println("<trk>\n");
						    ps.println("<name>" + sOutputFile + " " + Integer.toString(nNumSegments) + "</name>\n");				    
						    ps.println("<desc>" + "" + "</desc>\n");
						    ps.println("<type>" + "GPS Tracklog" + "</type>\n");
						    ps.println("<extensions>\n");
							ps.println("<label xmlns=\"http://www.topografix.com/GPX/gpx_overlay/0/3\">\n");
							ps.println("<label_text>" + sOutputFile + " " + Integer.toString(nNumSegments) + "</label_text>\n");
							ps.println("</label>\n");
							ps.println("</extensions>\n");
						    ps.println("<trkseg>\n");
			        	}

			            ps.println("<trkpt lat=\"" + Double.toString(dLat) + "\" lon=\"" + Double.toString(dLon) + "\">\n");
			            ps.println("<ele>" + Double.toString(dAlt) + "</ele>\n");
			            // Each point keeps its own recorded time, converted to UTC by
			            // ToGPXTimeFormat.
			            ps.println("<time>" + ToGPXTimeFormat(nTime1) + "</time>\n");
			            ps.println("</trkpt>\n");
			        }
			        
					ps.println("</trkseg>\n");
				    ps.println("</trk>\n");
		    	}
		    }
		    
		    ps.println("<extensions>\n");
		    ps.println("</extensions>\n");
		    ps.println("</gpx>\n");
		    ps.flush();
		    ps.close();
		    
		    // Same ignored media scan as in the KML writer.
		    try {
		        MediaScannerConnection.scanFile(context, 
		        		new String[] { outputFile.getAbsolutePath() }, null, null);
		    } catch (Exception e) {
		    }
		    
		    if (bSilent == false)
				Toast.makeText(context, sOutputFilename + " saved to internal storage",
						Toast.LENGTH_LONG).show();
			

			if (callback != null)
				callback.onGpxSaved(context, sDataIdentifier, true);
			
		} catch (IOException e) {
			Toast.makeText(context, "IOException occurred\n" +
					e.toString(),
					   Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Chooses the writer by format: "gpx" in any case goes to GPX, and everything else goes to
	 * KML. The polygon flag only reaches the KML writer, and bSilent is always false here, so a
	 * success toast is shown.
	 */
	public static boolean WriteWaypoints(Context context, File outputFile,
			String sOutputFilename, String sExportFormat, String sSessionName, 
			String sSessionDate, boolean bExportWaypoints, boolean bExportTracklogs, boolean bExportTracklogsAsPolygons,
			GarreLinFreeActivity 		callback,
			String sDataIdentifier,
			boolean					bAppendDescriptionToName)
	{
		if (sExportFormat.equalsIgnoreCase("gpx")) {
			return WriteWaypointsToGPX(context, outputFile, sOutputFilename, sSessionName, sSessionDate, bExportWaypoints, bExportTracklogs, 
					callback, sDataIdentifier, false, bAppendDescriptionToName);
		}
		else {   // kml
			return WriteWaypointsToKML(context, outputFile, sOutputFilename, sSessionName, sSessionDate, bExportWaypoints, bExportTracklogs, 
					bExportTracklogsAsPolygons, callback, sDataIdentifier, false, bAppendDescriptionToName);
		}

	}	
	
	/**
	 * Shows a dialog for the file name and the data to export, suggests a name from preferences,
	 * and on OK writes the file, asking before it overwrites one. After a successful write it
	 * records LastExportTime and possibly AllDataExported. It returns without any dialog when
	 * session folders are on and no folder can be created.
	 */
	public static void Export(Activity activity, final Context context, 
			final String sExportFormat,
			GarreLinFreeActivity 		callback,
			String 					sDataIdentifier) 
	{
		final GarreLinFreeActivity callback2 = callback;   // Local copies as otherwise compiler generates warning in onClick function
		final String sDataIdentifier2 = sDataIdentifier;
		
		LayoutInflater factory = LayoutInflater.from(activity);
		final View textEntryView = factory.inflate(R.layout.enter_name_layout, null);
		final EditText mEditTextName = (EditText) textEntryView.findViewById(R.id.editTextName);
		final CheckBox mCheckBoxExportWaypoints = (CheckBox) textEntryView.findViewById(R.id.checkBoxExportWaypoints);
		final CheckBox mCheckBoxExportTracklogs = (CheckBox) textEntryView.findViewById(R.id.checkBoxExportTracklogs);
		final CheckBox mCheckBoxTracklogsAsPolygons = (CheckBox) textEntryView.findViewById(R.id.checkBoxTracklogsAsPolygons);
		mCheckBoxExportWaypoints.setVisibility(View.VISIBLE);
		mCheckBoxExportTracklogs.setVisibility(View.VISIBLE);
		// Polygons exist only in KML, so the checkbox is hidden for any other format. Its checked
		// state is still passed on, but the GPX writer ignores it.
		if (sExportFormat.equalsIgnoreCase("kml"))
			mCheckBoxTracklogsAsPolygons.setVisibility(View.VISIBLE);		
		else
			mCheckBoxTracklogsAsPolygons.setVisibility(View.GONE);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		TextView mTextViewLastExport = (TextView) textEntryView.findViewById(R.id.textViewLastExport);
		String sLastExportTime = settings.getString("LastExportTime", "");
		boolean bAllDataExported = settings.getBoolean("AllDataExported", false);
		// The suffix is added before the empty test, so with unsaved data the label is shown even
		// when no export time is stored, reading "Last export:  (Unsaved data)".
		if (bAllDataExported == false)
			sLastExportTime += " (Unsaved data)";
		if (sLastExportTime.isEmpty() == true)
			mTextViewLastExport.setVisibility(View.GONE);
		else {
			mTextViewLastExport.setVisibility(View.VISIBLE);
			mTextViewLastExport.setText("Last export: " + sLastExportTime);
		}
		
		// The fallback suggestion is the last name used, or "Waypoints." plus the format when none
		// was saved; both branches below may replace it.
		String sSuggestedName =  settings.getString("OutputFilename", "Waypoints." + sExportFormat);
		String sSessionName = settings.getString("SessionName", "");
		String sSessionDate = settings.getString("SessionDate", "");
		final String sOutputDir;
		
		final boolean bAppendDescriptionToName = settings.getBoolean("AppendDescToNameOnExport", false);
		
	    final boolean bSortableDates = settings.getBoolean("SortableDateFormat", false);
	    
	    final boolean bAllFilesInSessionFolder = settings.getBoolean("AllFilesInSessionFolder", true);

 		Time today = new Time();
 		today.setToNow();

		// With session folders on, the suggestion is always built from the session name,
		// defaulting to "Unnamed", and the stored session date or today's date in the chosen
		// style. An empty folder path ends the export here.
		if (bAllFilesInSessionFolder == true) {
			sOutputDir = Utility.CreateSessionFolderIfNotExists(context, "");
			if (sOutputDir.isEmpty() == false) {
				if (sSessionName.isEmpty()) sSessionName = "Unnamed";
				if (sSessionDate.length() <= 0) {
					if (bSortableDates == true)
						sSessionDate = today.format("%Y-%m-%d");  // ISO 8601 Format
					else
						sSessionDate = today.format("%d%b%Y");  // Default traditional date format
				}
				sSuggestedName = sSessionName + "_" + sSessionDate + "." + sExportFormat;
			}
			else
				return;   // Cannot export without an output folder
		}
		else {
			// Without session folders, a session name gives a suggestion dated today; otherwise
			// the saved name stays. Files go to the app's external files folder, which is created
			// if missing.
			if (sSessionName.isEmpty() == false) {
				String sOutputDate = "";
				if (bSortableDates == true)
					sOutputDate = today.format("%Y-%m-%d");
				else
					sOutputDate = today.format("%d%b%Y");
				sSuggestedName = sSessionName + "_" + sOutputDate + "." + sExportFormat;
			}

			sOutputDir = activity.getExternalFilesDir(null).getAbsolutePath() + "/";
			File filesFolder = new File(sOutputDir);
			if (filesFolder.exists() == false)
				filesFolder.mkdirs();
		}
		
	    // Takes the last four characters as the extension and replaces them when they differ from
	    // the format, e.g. "Trip.gpx" with format "kml" becomes "Trip.kml". Names of four
	    // characters or fewer are left unchanged, and the four-character test assumes a
	    // three-letter format.
	    String sFileExt = "";
	    int nEnteredLen = sSuggestedName.length();
	    if (nEnteredLen > 4)
	    	sFileExt = sSuggestedName.substring(nEnteredLen - 4, nEnteredLen);

	    if (sFileExt.isEmpty() == false && sFileExt.equalsIgnoreCase("." + sExportFormat) == false)   // Replace a different extension with the export format's
	    	sSuggestedName = sSuggestedName.substring(0, nEnteredLen - 4) + "." + sExportFormat;
		
		
		mEditTextName.setText(sSuggestedName);
		
		new AlertDialog.Builder(activity)
	    .setTitle("Enter file name")
	    .setView(textEntryView)
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	// Works on the name as typed, which may differ from the suggestion.
	        	String sEnteredFilename = mEditTextName.getText().toString();
	        	
			    String sFileExt = "";
			    
			    int nEnteredLen = sEnteredFilename.length();
			    if (nEnteredLen > 4)
			    	sFileExt = sEnteredFilename.substring(nEnteredLen - 4, nEnteredLen);
	        	
	            // Massage data
			    String sNewFilename = sEnteredFilename;
			    // A name ending in ".kml" or ".gpx" is kept as typed; any other gets a dot and the
			    // format appended. Example: "My trip" with kml becomes "My trip.kml", then
			    // "My_trip.kml" after the space replacement. The content format still follows
			    // sExportFormat, whatever extension is kept.
			    if (sFileExt.equalsIgnoreCase(".kml") == true || sFileExt.equalsIgnoreCase(".gpx") == true)
			    	sNewFilename = sEnteredFilename;
			    else
			    	sNewFilename = sEnteredFilename + "." + sExportFormat;
			    
			    sNewFilename = sNewFilename.replace(' ', '_');   // Replace any spaces with underscores
	        	
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = settings.edit();
			   	// The name is saved before the existence check, so it becomes the next suggestion
			   	// even if the overwrite is declined or the write fails.
			   	editor.putString("OutputFilename", sNewFilename);
		    	editor.commit();

		    	// Session values are read again here, so the writers get the stored values, not
		    	// the "Unnamed" or today's-date defaults used only for the suggestion. An empty
		    	// session name gives the "BreadcrumbTrack" base name.
		    	final String sSessionName = settings.getString("SessionName", "");
		    	final String sSessionDate = settings.getString("SessionDate", "");

			   	// Check if file exists
				final File targetFile = new File(sOutputDir, sNewFilename);
				
				// An existing file is only written after the user confirms; "No" closes the prompt
				// and nothing is written.
				if (targetFile.exists() == true) {   // ask before overwriting file
					
					final String fileName = new String(sNewFilename);   // Local copies as otherwise compiler generates warning in onClick function
					final String fileExt = new String(sExportFormat);
					new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Warning")
		            .setMessage(fileName + " already exists. Do you want to replace it ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {

		        	    	// A failed write returns before the export time is recorded, so
		        	    	// LastExportTime only changes after a success.
		        	    	if (!WriteWaypoints(context, targetFile, fileName, fileExt, sSessionName, sSessionDate, 
		        	    			mCheckBoxExportWaypoints.isChecked(), mCheckBoxExportTracklogs.isChecked(), mCheckBoxTracklogsAsPolygons.isChecked(),
		        	    			callback2, sDataIdentifier2, bAppendDescriptionToName))
								return;
		        		    
							Time today = new Time();
							today.setToNow();
							String sLastExportTime = today.format("%d %b %Y  %r");

		        			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor editor = settings.edit();
						    editor.putString("LastExportTime", sLastExportTime);
						    // AllDataExported is set only when both waypoints and tracklogs were
						    // exported; this code never sets it back to false.
						    if (mCheckBoxExportWaypoints.isChecked() == true && mCheckBoxExportTracklogs.isChecked() == true)   // Save export status
						    	editor.putBoolean("AllDataExported", true);
						    editor.commit();   
		        			
		        		    
		                    return;
		                }
		            }).setNegativeButton("No", null).show();
				}
				else {
	        	    	// Same write and bookkeeping as the confirmed overwrite branch above.
	        	    	if (!WriteWaypoints(context, targetFile, sNewFilename, sExportFormat, sSessionName, sSessionDate, 
	        	    			mCheckBoxExportWaypoints.isChecked(), mCheckBoxExportTracklogs.isChecked(), mCheckBoxTracklogsAsPolygons.isChecked(),
	        	    			callback2, sDataIdentifier2, bAppendDescriptionToName))
	        				return;
		

	        				Time today = new Time();
	        				today.setToNow();
	        				String sLastExportTime = today.format("%d %b %Y  %r");

	        				SharedPreferences.Editor editor2 = settings.edit();
	        			    editor2.putString("LastExportTime", sLastExportTime);
	        			    if (mCheckBoxExportWaypoints.isChecked() == true && mCheckBoxExportTracklogs.isChecked() == true)   // Save export status
	        			    	editor2.putBoolean("AllDataExported", true);
	        			    editor2.commit();   
	        			}   
	        }
	    })
	    .setNegativeButton("Cancel", null)
	    .create()
	    .show();
	}

	/**
	 * Starts an export. It refuses with a short toast when there are neither waypoints nor
	 * tracklog points; otherwise it opens the name dialog in the format stored as OutputFileType,
	 * "kml" by default.
	 */
	public static void ExportWaypoints(Activity activity, final Context context, 
			GarreLinFreeActivity 		callback,
			String sDataIdentifier)
	{
		int nNumberOfWaypoints = Database.getWaypointCount(context, true);
		int nNumTracklogPoints = Database.getTracklogPointCount(context, true);
		if (nNumberOfWaypoints <= 0 && nNumTracklogPoints <= 0) {
			Toast.makeText(context, "No waypoints to export", Toast.LENGTH_SHORT).show();
			return;
		}
		
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	    String sExportFormat = settings.getString("OutputFileType", "kml");
	    
	    Export(activity, context, sExportFormat, callback, sDataIdentifier);
	}   
	

	/** Limit latitude to fall in the range -90 to +90 degrees */
	static double ClipToValidLatitude(double latitude){
		// Values out of range are clamped, e.g. 95 becomes 90 and -100 becomes -90. NaN fails both
		// comparisons and is returned unchanged.
		if (latitude < -90)     
			latitude = -90;
		else if (latitude > 90)
			latitude = 90;
		return latitude;
	  } 
	
	/** Limit longitude to fall in the range -180 to 180 degrees */
	static double ClipToValidLongitude(double longitude){
		// Example: 200 becomes 180 and -190 becomes -180; NaN is returned unchanged.
		if (longitude < -180)
			longitude = -180;
		else if (longitude > 180)
			longitude = 180;
		return longitude;
	  } 
}
