/*
 * Keeps a user's waypoints and breadcrumb track points in SharedPreferences under numbered keys,
 * and moves that data in and out of GPX, KML and CSV files. There is one store pair for the
 * current datum (WaypointPref, BreadcrumbPref) and one for a reference datum (RefWaypointPref,
 * RefBreadcrumbPref). Each store holds a count key (NofWaypoints or NofBreadcrumbs) and a
 * HighPrecision flag that picks between a string layout with 8-decimal coordinates and an older
 * float layout; every reader and writer branches on that flag, and the reference stores are always
 * read in the string layout. Methods that change stored data commit and then call
 * markDataUnexported, which clears the AllDataExported flag that the export dialog reports and
 * refreshExportState can set again. The remaining methods are standalone geodesy and formatting
 * helpers: map tile numbers, UTM zones and projection, Vincenty destination points, datum
 * conversion for display, track area, length and climb, and distance and bearing text.
 */
package app.garrelin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.dialogs.ActionClickListener;
import app.dialogs.CoordResult;
import app.json.KmlParser;
import astro.Bounds;
import datum.DatumIndex;
import app.json.GpxParser;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.coords.MGRSCoord;
import tiles.TileCoord;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

import com.google.android.gms.internal.ads.StringHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Holds only static members; because the class is abstract it is never instantiated itself.
 */
public abstract class WaypointUtils {

    /**
     * Filters handed to File.listFiles: IMPORT_FILTER picks the entries that listImportableFiles
     * and listSessionFiles look at, and SESSION_FILE_FILTER picks the files gathered from each
     * session subfolder.
     */
    public static final FileTypeFilter SESSION_FILE_FILTER = new FileTypeFilter(6);
    public static final FileTypeFilter IMPORT_FILTER = new FileTypeFilter(7);
    public static final Vec2 ORIGIN = new Vec2(0.0d, 0.0d);

    /**
     * Empties the chosen breadcrumb store, leaving only a zero count and HighPrecision set to
     * true. Any breadcrumbs written afterwards therefore use the string layout (X, Y, Z, T and J
     * keys), even if the store used the float layout before. commit writes synchronously, so the
     * store is already empty when markDataUnexported runs.
     */
    public static void clearBreadcrumbs(Context context, boolean currentDatum) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(currentDatum ? "BreadcrumbPref" : "RefBreadcrumbPref", Context.MODE_PRIVATE);
        if (currentDatum) {
            sharedPreferences.getBoolean("HighPrecision", false);
        }
        SharedPreferences.Editor editorEdit = sharedPreferences.edit();
        // SharedPreferences applies clear() before the puts of the same editor at commit time, so
        // the count and flag written next survive the clear.
        editorEdit.clear();
        editorEdit.putInt("NofBreadcrumbs", 0);
        editorEdit.putBoolean("HighPrecision", true);
        editorEdit.commit();
        markDataUnexported(context);
    }

    /**
     * Applies the same reset to a waypoint store: all numbered keys go, NofWaypoints becomes 0 and
     * HighPrecision becomes true, which switches later writes to this store to the string layout.
     */
    public static void clearWaypoints(Context context, boolean currentDatum) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(currentDatum ? "WaypointPref" : "RefWaypointPref", Context.MODE_PRIVATE);
        if (currentDatum) {
            sharedPreferences.getBoolean("HighPrecision", false);
        }
        SharedPreferences.Editor editorEdit = sharedPreferences.edit();
        editorEdit.clear();
        editorEdit.putInt("NofWaypoints", 0);
        editorEdit.putBoolean("HighPrecision", true);
        editorEdit.commit();
        markDataUnexported(context);
    }

    /**
     * Removes every waypoint in the current store whose name equals waypointName exactly
     * (case-sensitive compareTo) and rewrites the survivors in order at numbers 1..keptCount. With
     * five waypoints and the second deleted, old 3, 4 and 5 are written again as 2, 3 and 4 and
     * the count becomes 4. The keys numbered 5 stay behind, but they lie beyond the count, so no
     * reader reaches them.
     */
    public static void deleteWaypoint(Context context, String waypointName) {
        // The list is built from the same store and count that the loop below walks, so every
        // index stays within it.
        ArrayList arrayListLoadWaypoints = loadWaypoints(context, true);
        SharedPreferences sharedPreferences = context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorEdit = sharedPreferences.edit();
        int waypointCount = sharedPreferences.getInt("NofWaypoints", 0);
        boolean highPrecision = sharedPreferences.getBoolean("HighPrecision", false);
        // Locale.US formats with a point as the decimal separator, which parseDoubleSafe reads
        // back directly. Latitude and longitude keep up to 8 decimals and altitude up to 2, and
        // trailing zeros are dropped.
        NumberFormat numberFormatCreateNumberFormat = createNumberFormat("#.########");
        NumberFormat numberFormatCreateNumberFormat2 = createNumberFormat("#.##");
        // keptCount is the number of survivors so far and also the 1-based number under which the
        // next survivor is written.
        int keptCount = 0;
        boolean removed = false;
        for (int index = 0; index < waypointCount; index++) {
            Waypoint waypoint = (Waypoint) arrayListLoadWaypoints.get(index);
            if (waypointName.compareTo(waypoint.name) == 0) {
                removed = true;
            } else {
                keptCount++;
                // The rewrite keeps the store's own layout, so a float-layout store stays
                // float-layout after a delete.
                if (highPrecision) {
                    // The nested UiHelper calls are read innermost first: they pair the name with
                    // the N key before this put stores the latitude text under Y, the same keys
                    // loadWaypoints reads back.
                    editorEdit.putString(UiHelper.appendInt(keptCount, UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendInt(keptCount, new StringBuilder("N")), waypoint.name, "Y")), numberFormatCreateNumberFormat.format(waypoint.latitude));
                    editorEdit.putString(UiHelper.appendInt(keptCount, new StringBuilder("X")), numberFormatCreateNumberFormat.format(waypoint.longitude));
                    editorEdit.putString(UiHelper.appendInt(keptCount, new StringBuilder("Z")), numberFormatCreateNumberFormat2.format(waypoint.altitude));
                    editorEdit.putLong(UiHelper.appendInt(keptCount, new StringBuilder("T")), waypoint.time);
                    // Same nesting for the text fields: description, symbol, route note and route
                    // label go with D, S, F and B, and the outermost putFloat stores the
                    // orientation under O.
                    editorEdit.putFloat(UiHelper.appendInt(keptCount, UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendInt(keptCount, UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendInt(keptCount, UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendInt(keptCount, UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendInt(keptCount, new StringBuilder("D")), waypoint.description, "S")), waypoint.symbol, "F")), waypoint.routeNote, "B")), waypoint.routeLabel, "O")), waypoint.orientation);
                } else {
                    // The float layout keeps only name, latitude, longitude, altitude, time and
                    // description, so symbol, route fields and orientation are lost. The cast to
                    // float keeps about 7 significant digits; longitudes between 128 and 256
                    // degrees, for example, move in steps of about 1.5e-5 degrees.
                    editorEdit.putFloat(UiHelper.appendString(keptCount, "Lat", UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendString(keptCount, "Name", new StringBuilder("Waypoint")), waypoint.name, "Waypoint")), (float) waypoint.latitude);
                    editorEdit.putFloat(UiHelper.appendString(keptCount, "Lon", new StringBuilder("Waypoint")), (float) waypoint.longitude);
                    editorEdit.putFloat(UiHelper.appendString(keptCount, "Alt", new StringBuilder("Waypoint")), (float) waypoint.altitude);
                    editorEdit.putLong(UiHelper.appendString(keptCount, "Time", new StringBuilder("Waypoint")), waypoint.time);
                    editorEdit.putString(UiHelper.appendString(keptCount, "Desc", new StringBuilder("Waypoint")), waypoint.description);
                }
            }
        }
        // The count becomes the number of survivors even when nothing matched; in that case every
        // entry was simply rewritten unchanged.
        editorEdit.putInt("NofWaypoints", keptCount);
        editorEdit.commit();
        // The export flag is cleared only when an entry was actually removed.
        if (removed) {
            markDataUnexported(context);
        }
    }

    // Checks whether a KML/GPX file's cached extent ("<name>.ext": minLat,minLon,maxLat,maxLon)
    // comes within rangeKm of the given position. A range of 0 accepts every file.
    public static boolean isWithinFileBounds(String fileName, double rangeKm, double latitude, double longitude) {
        // A zero range returns true before the file name is even examined, so the type and extent
        // checks below run only for a positive or negative range.
        if (rangeKm == 0.0d) {
            return true;
        }
        // Only these four spellings count; a mixed-case name such as .Gpx falls through to false.
        if (fileName.endsWith(".kml") || fileName.endsWith(".KML") || fileName.endsWith(".gpx") || fileName.endsWith(".GPX")) {
            // The last three characters are replaced, so /data/walk.gpx gets its extent in
            // /data/walk.ext beside it.
            String boundsFileName = fileName.substring(0, fileName.length() - 3) + "ext";
            File boundsFile = new File(boundsFileName);
            if (boundsFile.exists()) {
                long lastModified = boundsFile.lastModified();
                // A track file modified after its extent file makes the cached extent stale, so
                // the extent is deleted and built again from the track file.
                if (new File(fileName).lastModified() > lastModified) {
                    boundsFile.delete();
                    writeBoundsFile(fileName, boundsFileName);
                }
            } else {
                // writeBoundsFile writes nothing for a file without waypoints or track points. The
                // read below then fails to open the extent and the method ends with false.
                writeBoundsFile(fileName, boundsFileName);
            }
            Bounds bounds = null;
            try {
                // Only the first line is read. A missing or unreadable extent file throws and
                // leaves bounds null.
                String line = new BufferedReader(new FileReader(boundsFileName)).readLine();
                if (line != null && line.length() > 0) {
                    String[] parts = line.split(",");
                    // A line with fewer than four fields, or any field that fails to parse, also
                    // leaves bounds null.
                    if (parts.length >= 4) {
                        try {
                            double minLat = Double.parseDouble(parts[0]);
                            double minLon = Double.parseDouble(parts[1]);
                            double maxLat = Double.parseDouble(parts[2]);
                            double maxLon = Double.parseDouble(parts[3]);
                            bounds = new Bounds(minLon, maxLat, maxLon, minLat, 1);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            } catch (IOException ignored) {
            }
            if (bounds != null) {
                // The range becomes two angular half-widths: metres divided by the local radius
                // for latitude, and metres divided by the radius of the parallel (radius times cos
                // latitude) for longitude, which widens toward the poles.
                double rangeMetres = 1000.0d * rangeKm;
                double latRad = latitude * Math.PI / 180.0d;
                double lonRad = longitude * Math.PI / 180.0d;
                // Geocentric radius of the WGS84 ellipsoid at this latitude
                double aSqCos = Math.cos(latRad) * 4.0680631590769E13d;
                double bSqSin = Math.sin(latRad) * 4.040829980355529E13d;
                double aCos = Math.cos(latRad) * 6.378137E06d;
                double bSin = Math.sin(latRad) * 6.3567523E06d;
                // At the equator aSqCos is a squared and the sine terms vanish, so radius =
                // sqrt(a^4 / a^2) = 6378137 m. A 10 km range then gives latDelta = 10000 /
                // 6378137, about 0.00157 rad or 0.09 degrees.
                double radius = Math.sqrt((bSqSin * bSqSin + aSqCos * aSqCos) / (bSin * bSin + aCos * aCos));
                double parallelRadius = Math.cos(latRad) * radius;
                double latDelta = rangeMetres / radius;
                double lonDelta = rangeMetres / parallelRadius;
                // The box of the position plus and minus the deltas, turned back into degrees,
                // overlaps the file's extent when each side reaches past the opposite edge. All
                // four comparisons are strict, so boxes that only touch an edge do not count.
                return (lonRad - lonDelta) * 180.0d / Math.PI < bounds.east
                        && (lonRad + lonDelta) * 180.0d / Math.PI > bounds.west
                        && (latRad - latDelta) * 180.0d / Math.PI < bounds.north
                        && (latRad + latDelta) * 180.0d / Math.PI > bounds.south;
            }
        }
        // Reached for other extensions and when no extent could be read.
        return false;
    }

    /**
     * Writes the new count through the caller's editor and commits it together with any breadcrumb
     * puts already queued there, as importFile does after putBreadcrumb. Readers trust only this
     * count, so entries beyond it are ignored.
     */
    public static void setBreadcrumbCount(Context context, SharedPreferences.Editor editor, int nrOfBreadcrumbs) {
        editor.putInt("NofBreadcrumbs", nrOfBreadcrumbs);
        editor.commit();
        markDataUnexported(context);
    }

    /**
     * Rounds half up to latRnd decimals with a pattern from buildDecimalPattern(4, latRnd): latRnd
     * 3 gives ####.000 and turns 12.34567 into 12.346, while latRnd 0 turns 2.5 into 3. Unlike
     * createNumberFormat, this DecimalFormat uses the default locale, so the decimal separator can
     * be a comma.
     */
    public static String formatDecimal(double latIn, int latRnd) {
        DecimalFormat decimalFormat = new DecimalFormat(buildDecimalPattern(4, latRnd));
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(latIn);
    }

    /**
     * Formats an offset in hours as a signed, zero-padded hours:minutes string; exportKml appends
     * it to KML time stamps. Minutes are truncated rather than rounded: -5.5 gives -05:30, 5.75
     * gives +05:45, and zero gets a plus sign.
     */
    public static String formatDegreesMinutes(float offsetHours) {
        String sign = offsetHours < 0.0d ? "-" : "+";
        float fAbs = Math.abs(offsetHours);
        int hours = (int) fAbs;
        String hoursText = Integer.toString(hours);
        if (hoursText.length() < 2) {
            hoursText = "0".concat(hoursText);
        }
        String minutesText = Integer.toString((int) ((fAbs - hours) * 60.0f));
        if (minutesText.length() < 2) {
            minutesText = "0".concat(minutesText);
        }
        return sign + hoursText + ":" + minutesText;
    }

    /**
     * Reads breadcrumbs 1..NofBreadcrumbs in order, so list index i holds key number i + 1. The
     * reference store is always read in the string layout; the current store follows its
     * HighPrecision flag, and an unset flag selects the BC-prefixed float keys. A missing value
     * reads as zero, and a missing join flag reads as true, so that point joins the one before it.
     */
    public static ArrayList loadBreadcrumbs(Context context, boolean currentDatum) {
        ArrayList arrayList = new ArrayList();
        SharedPreferences sharedPreferences = context.getSharedPreferences(currentDatum ? "BreadcrumbPref" : "RefBreadcrumbPref", Context.MODE_PRIVATE);
        int breadcrumbCount = sharedPreferences.getInt("NofBreadcrumbs", 0);
        boolean highPrecision = currentDatum ? sharedPreferences.getBoolean("HighPrecision", false) : true;
        for (int index = 0; index < breadcrumbCount; index++) {
            String number = Integer.toString(index + 1);
            PositionFix positionFix = new PositionFix();
            if (highPrecision) {
                // Coordinates are stored as text and go through parseDoubleSafe, so text saved
                // with a comma separator still reads back, and unreadable text reads as 0.
                positionFix.longitude = parseDoubleSafe(sharedPreferences.getString("X" + number, "0"));
                positionFix.latitude = parseDoubleSafe(sharedPreferences.getString("Y" + number, "0"));
                positionFix.altitude = parseDoubleSafe(sharedPreferences.getString("Z" + number, "0"));
                positionFix.time = sharedPreferences.getLong("T" + number, 0L);
                positionFix.joined = sharedPreferences.getBoolean("J" + number, true);
            } else {
                positionFix.longitude = sharedPreferences.getFloat("BCX" + number, 0.0f);
                positionFix.latitude = sharedPreferences.getFloat("BCY" + number, 0.0f);
                positionFix.altitude = sharedPreferences.getFloat("BCZ" + number, 0.0f);
                positionFix.time = sharedPreferences.getLong("BCT" + number, 0L);
                positionFix.joined = sharedPreferences.getBoolean("BCJ" + number, true);
            }
            arrayList.add(positionFix);
        }
        return arrayList;
    }

    /**
     * Lists only the names in the current store, in stored order, with Unknown for a missing name.
     * An empty store, or a count of zero or less, gives an empty list.
     */
    public static ArrayList loadWaypointNames(Context context) {
        ArrayList arrayList = new ArrayList();
        SharedPreferences sharedPreferences = context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
        int waypointCount = sharedPreferences.getInt("NofWaypoints", 0);
        boolean highPrecision = sharedPreferences.getBoolean("HighPrecision", false);
        if (waypointCount > 0) {
            for (int index = 0; index < waypointCount; index++) {
                if (highPrecision) {
                    arrayList.add(sharedPreferences.getString("N" + Integer.toString(index + 1), "Unknown"));
                } else {
                    arrayList.add(sharedPreferences.getString("Waypoint" + Integer.toString(index + 1) + "Name", "Unknown"));
                }
            }
        }
        return arrayList;
    }

    /**
     * Builds full Waypoint objects for numbers 1..NofWaypoints of the chosen store, with index i
     * holding number i + 1; deleteWaypoint, indexOfWaypoint, putWaypointAt and importFile all use
     * this numbering. As with breadcrumbs, the reference store is always read in the string
     * layout, and missing fields fall back to Unknown, empty text or zero.
     */
    public static ArrayList loadWaypoints(Context context, boolean currentDatum) {
        ArrayList arrayList = new ArrayList();
        SharedPreferences sharedPreferences = context.getSharedPreferences(currentDatum ? "WaypointPref" : "RefWaypointPref", Context.MODE_PRIVATE);
        int waypointCount = sharedPreferences.getInt("NofWaypoints", 0);
        boolean highPrecision = currentDatum ? sharedPreferences.getBoolean("HighPrecision", false) : true;
        if (waypointCount > 0) {
            for (int index = 0; index < waypointCount; index++) {
                Waypoint waypoint = new Waypoint();
                int number = index + 1;
                if (highPrecision) {
                    waypoint.name = UiHelper.getIntKeyPref(number, new StringBuilder("N"), sharedPreferences, "Unknown");
                    waypoint.latitude = parseDoubleSafe(sharedPreferences.getString("Y" + Integer.toString(number), "0"));
                    waypoint.longitude = parseDoubleSafe(sharedPreferences.getString("X" + Integer.toString(number), "0"));
                    waypoint.altitude = parseDoubleSafe(sharedPreferences.getString("Z" + Integer.toString(number), "0"));
                    waypoint.time = sharedPreferences.getLong("T" + Integer.toString(number), 0L);
                    waypoint.description = UiHelper.getIntKeyPref(number, new StringBuilder("D"), sharedPreferences, "");
                    waypoint.symbol = UiHelper.getIntKeyPref(number, new StringBuilder("S"), sharedPreferences, "");
                    waypoint.routeNote = UiHelper.getIntKeyPref(number, new StringBuilder("F"), sharedPreferences, "");
                    waypoint.routeLabel = UiHelper.getIntKeyPref(number, new StringBuilder("B"), sharedPreferences, "");
                    // Orientation defaults to -1 when no "O" key exists. The legacy layout has no
                    // orientation, symbol or route (F, B) keys at all.
                    waypoint.orientation = sharedPreferences.getFloat("O" + Integer.toString(number), -1.0f);
                } else {
                    // Float-layout values widen from float to double, so a latitude stored as
                    // -33.8688 comes back with float rounding in its trailing digits.
                    waypoint.name = sharedPreferences.getString("Waypoint" + Integer.toString(number) + "Name", "Unknown");
                    waypoint.latitude = sharedPreferences.getFloat("Waypoint" + Integer.toString(number) + "Lat", 0.0f);
                    waypoint.longitude = sharedPreferences.getFloat("Waypoint" + Integer.toString(number) + "Lon", 0.0f);
                    waypoint.altitude = sharedPreferences.getFloat("Waypoint" + Integer.toString(number) + "Alt", 0.0f);
                    waypoint.time = sharedPreferences.getLong(UiHelper.appendString(number, "Time", new StringBuilder("Waypoint")), 0L);
                    waypoint.description = sharedPreferences.getString("Waypoint" + Integer.toString(number) + "Desc", "");
                }
                arrayList.add(waypoint);
            }
        }
        return arrayList;
    }

    /**
     * Builds a DecimalFormat pattern of intDigits # marks, followed by a point and decimalDigits
     * zeros when decimalDigits is above zero. (4, 2) gives ####.00 and (4, 0) gives #### with no
     * point. The zeros force digits to show, so 1.5 at two decimals formats as 1.50.
     */
    public static String buildDecimalPattern(int intDigits, int decimalDigits) {
        String strConcat = "";
        for (int index = 0; index < intDigits; index++) {
            strConcat = StringHelper.join(strConcat, "#");
        }
        for (int index = 0; index < decimalDigits; index++) {
            if (index == 0) {
                strConcat = StringHelper.join(strConcat, ".");
            }
            strConcat = StringHelper.join(strConcat, "0");
        }
        return strConcat;
    }

    /**
     * Reads the stored count only; no entries are loaded.
     */
    public static int getBreadcrumbCount(Context context, boolean currentDatum) {
        return context.getSharedPreferences(currentDatum ? "BreadcrumbPref" : "RefBreadcrumbPref", Context.MODE_PRIVATE).getInt("NofBreadcrumbs", 0);
    }

    /**
     * Adds the zone's raw offset and the calendar's current daylight-saving offset (field 16 is
     * Calendar.DST_OFFSET), both in milliseconds, and divides by 3,600,000. A raw offset of
     * 36,000,000 plus 3,600,000 of daylight saving gives 11.0 hours, and a zone at UTC-03:30 with
     * no daylight saving gives -3.5.
     */
    public static float getTimeZoneOffsetHours(Calendar calendar) {
        return (calendar.getTimeZone().getRawOffset() + calendar.get(16)) / 3600000.0f;
    }

    /**
     * Scans the current store for the first waypoint whose name equals waypointName exactly and
     * builds it from that number's keys in the store's layout. Unlike the import conflict check,
     * the match is case-sensitive. Returns null when nothing matches or the store is empty; only
     * the matched entry's other fields are ever read.
     */
    public static Waypoint findWaypointByName(Context context, String waypointName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
        int waypointCount = sharedPreferences.getInt("NofWaypoints", 0);
        boolean highPrecision = sharedPreferences.getBoolean("HighPrecision", false);
        if (waypointCount > 0) {
            for (int index = 0; index < waypointCount; index++) {
                int number = index + 1;
                if (highPrecision) {
                    String intKeyPref = UiHelper.getIntKeyPref(number, new StringBuilder("N"), sharedPreferences, "");
                    if (intKeyPref.compareTo(waypointName) == 0) {
                        Waypoint waypoint = new Waypoint();
                        waypoint.name = intKeyPref;
                        waypoint.latitude = parseDoubleSafe(sharedPreferences.getString("Y" + Integer.toString(number), "0"));
                        waypoint.longitude = parseDoubleSafe(sharedPreferences.getString("X" + Integer.toString(number), "0"));
                        waypoint.altitude = parseDoubleSafe(sharedPreferences.getString("Z" + Integer.toString(number), "0"));
                        waypoint.time = sharedPreferences.getLong("T" + Integer.toString(number), 0L);
                        waypoint.description = UiHelper.getIntKeyPref(number, new StringBuilder("D"), sharedPreferences, "");
                        waypoint.symbol = UiHelper.getIntKeyPref(number, new StringBuilder("S"), sharedPreferences, "");
                        waypoint.routeNote = UiHelper.getIntKeyPref(number, new StringBuilder("F"), sharedPreferences, "");
                        waypoint.routeLabel = UiHelper.getIntKeyPref(number, new StringBuilder("B"), sharedPreferences, "");
                        waypoint.orientation = sharedPreferences.getFloat("O" + Integer.toString(number), -1.0f);
                        return waypoint;
                    }
                } else {
                    String string = sharedPreferences.getString("Waypoint" + Integer.toString(number) + "Name", "");
                    if (string.compareTo(waypointName) == 0) {
                        Waypoint waypoint = new Waypoint();
                        waypoint.name = string;
                        waypoint.latitude = sharedPreferences.getFloat("Waypoint" + Integer.toString(number) + "Lat", 0.0f);
                        waypoint.longitude = sharedPreferences.getFloat("Waypoint" + Integer.toString(number) + "Lon", 0.0f);
                        waypoint.altitude = sharedPreferences.getFloat("Waypoint" + Integer.toString(number) + "Alt", 0.0f);
                        waypoint.time = sharedPreferences.getLong(UiHelper.appendString(number, "Time", new StringBuilder("Waypoint")), 0L);
                        waypoint.description = sharedPreferences.getString("Waypoint" + Integer.toString(number) + "Desc", "");
                        return waypoint;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Count only; a store that was never written gives 0.
     */
    public static int getWaypointCount(Context context, boolean currentDatum) {
        return context.getSharedPreferences(currentDatum ? "WaypointPref" : "RefWaypointPref", Context.MODE_PRIVATE).getInt("NofWaypoints", 0);
    }

    /**
     * Returns the 0-based list index of the first exact name match, that is, the stored number
     * minus one, the same index loadWaypoints uses; returns -1 when no entry matches.
     */
    public static int indexOfWaypoint(Context context, String waypointName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
        int waypointCount = sharedPreferences.getInt("NofWaypoints", 0);
        boolean highPrecision = sharedPreferences.getBoolean("HighPrecision", false);
        if (waypointCount > 0) {
            for (int index = 0; index < waypointCount; index++) {
                if (highPrecision) {
                    if (sharedPreferences.getString("N" + Integer.toString(index + 1), "").compareTo(waypointName) == 0) {
                        return index;
                    }
                } else {
                    if (sharedPreferences.getString("Waypoint" + Integer.toString(index + 1) + "Name", "").compareTo(waypointName) == 0) {
                        return index;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Parses an MGRS grid reference with WorldWind's MGRSCoord and returns {latitude, longitude}
     * in degrees. Any parse failure, and a library class that is missing or fails verification,
     * yields {0, 0}, so a result of 0, 0 may mean the text did not parse.
     */
    public static double[] parseCoordinates(String gridRef) {
        try {
            MGRSCoord parsed = MGRSCoord.fromString(gridRef, null);
            return new double[]{parsed.getLatitude().degrees, parsed.getLongitude().degrees};
        } catch (Exception e) {
            return new double[]{0.0d, 0.0d};
        } catch (NoClassDefFoundError e) {
            return new double[]{0.0d, 0.0d};
        } catch (VerifyError e) {
            return new double[]{0.0d, 0.0d};
        }
    }

    /**
     * Converts degrees to Web Mercator tile numbers at zoomLevel, where the world is 2^zoom tiles
     * wide: x is linear in longitude and y comes from ln(sec lat + tan lat). Adding 0.5 before
     * truncating rounds to the nearest tile boundary instead of flooring, so lat 0, lon 0 at zoom
     * 1 gives x = 1.5 truncated to 1 and y = 1.5 truncated to 1.
     */
    public static TileCoord latLonToTile(int zoomLevel, double latDeg, double lonDeg) {
        double radLat = (latDeg * Math.PI) / 180.0d;
        double dPow = Math.pow(2.0d, zoomLevel);
        TileCoord tileCoord = new TileCoord();
        tileCoord.x = (int) (((lonDeg + 180.0d) / 360.0d) * dPow + 0.5d);
        double tan = Math.tan(radLat);
        tileCoord.y = (int) (((1.0d - (Math.log((1.0d / Math.cos(radLat)) + tan) / Math.PI)) * dPow) / 2.0d + 0.5d);
        return tileCoord;
    }

    /**
     * Gathers the paths of importable files directly in folder, plus session files from a
     * subfolder named Sessions in any letter case; other subfolders are skipped. After a toast it
     * returns null when folder cannot be listed (not a directory, or an I/O error), and it returns
     * an empty list when nothing matches.
     */
    public static ArrayList listImportableFiles(Context context, File folder) {
        ArrayList arrayList = new ArrayList();
        File[] fileArrListFiles = folder.listFiles(IMPORT_FILTER);
        if (fileArrListFiles == null) {
            Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
            return null;
        }
        arrayList.clear();
        for (File file : fileArrListFiles) {
            if (file.isDirectory()) {
                if (file.getName().equalsIgnoreCase("Sessions")) {
                    // listSessionFiles looks one level deeper, into the individual session folders
                    // inside Sessions.
                    ArrayList sessionFiles = listSessionFiles(context, file);
                    if (sessionFiles != null) {
                        for (String sessionFile : (ArrayList<String>) sessionFiles) {
                            new File(sessionFile).getName().toLowerCase();
                            // With a zero range isWithinFileBounds returns true for every path, so
                            // every file found here is kept.
                            if (isWithinFileBounds(sessionFile, 0.0d, 0.0d, 0.0d)) {
                                arrayList.add(sessionFile);
                            }
                        }
                    }
                }
            } else {
                String path = file.getPath();
                new File(path).getName().toLowerCase();
                if (isWithinFileBounds(path, 0.0d, 0.0d, 0.0d)) {
                    arrayList.add(path);
                }
            }
        }
        return arrayList;
    }

    /**
     * Walks each subdirectory of folder that passes IMPORT_FILTER and collects the paths of its
     * files that pass SESSION_FILE_FILTER, so given Sessions it returns files from
     * Sessions/<session>/. Plain files directly in folder are ignored. After a toast it returns
     * null when folder itself cannot be listed.
     */
    public static ArrayList listSessionFiles(Context context, File folder) {
        ArrayList arrayList = new ArrayList();
        File[] fileArrListFiles = folder.listFiles(IMPORT_FILTER);
        if (fileArrListFiles == null) {
            Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
            return null;
        }
        arrayList.clear();
        for (File file : fileArrListFiles) {
            if (file.isDirectory()) {
                for (File sessionFile : file.listFiles(SESSION_FILE_FILTER)) {
                    arrayList.add(sessionFile.getPath());
                }
            }
        }
        return arrayList;
    }

    /**
     * Formats degrees as an MGRS grid reference through WorldWind. Any failure, including class
     * loading and verification errors, returns ? instead of throwing.
     */
    public static String toGridReference(double latDeg, double lonDeg) {
        Angle latitude = Angle.fromDegrees(latDeg);
        Angle longitude = Angle.fromDegrees(lonDeg);
        try {
            return MGRSCoord.fromLatLon(latitude, longitude).toString();
        } catch (Exception | ExceptionInInitializerError | VerifyError | NoClassDefFoundError e) {
            return "?";
        }
    }

    /**
     * Overwrites the entry at 0-based waypointId (stored number waypointId + 1) in the current
     * store, in the store's own layout, and commits without touching NofWaypoints. An id at or
     * beyond the count writes keys that readers ignore until the count grows past them.
     */
    public static void saveWaypoint(Context context, int waypointId, Waypoint waypoint) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
        boolean highPrecision = sharedPreferences.getBoolean("HighPrecision", false);
        SharedPreferences.Editor editorEdit = sharedPreferences.edit();
        int number = waypointId + 1;
        if (highPrecision) {
            // Uses the same Locale.US patterns as every other writer here, so stored coordinate
            // text always uses a point.
            NumberFormat numberFormatCreateNumberFormat = createNumberFormat("#.########");
            NumberFormat numberFormatCreateNumberFormat2 = createNumberFormat("#.##");
            editorEdit.putString(UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendInt(number, new StringBuilder("N")), waypoint.name, "Y")), numberFormatCreateNumberFormat.format(waypoint.latitude));
            editorEdit.putString(UiHelper.appendInt(number, new StringBuilder("X")), numberFormatCreateNumberFormat.format(waypoint.longitude));
            editorEdit.putString(UiHelper.appendInt(number, new StringBuilder("Z")), numberFormatCreateNumberFormat2.format(waypoint.altitude));
            editorEdit.putLong(UiHelper.appendInt(number, new StringBuilder("T")), waypoint.time);
            editorEdit.putFloat(UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendInt(number, new StringBuilder("D")), waypoint.description, "S")), waypoint.symbol, "F")), waypoint.routeNote, "B")), waypoint.routeLabel, "O")), waypoint.orientation);
        } else {
            editorEdit.putFloat(UiHelper.appendString(number, "Lat", UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendString(number, "Name", new StringBuilder("Waypoint")), waypoint.name, "Waypoint")), (float) waypoint.latitude);
            editorEdit.putFloat(UiHelper.appendString(number, "Lon", new StringBuilder("Waypoint")), (float) waypoint.longitude);
            editorEdit.putFloat(UiHelper.appendString(number, "Alt", new StringBuilder("Waypoint")), (float) waypoint.altitude);
            editorEdit.putLong(UiHelper.appendString(number, "Time", new StringBuilder("Waypoint")), waypoint.time);
            editorEdit.putString(UiHelper.appendString(number, "Desc", new StringBuilder("Waypoint")), waypoint.description);
        }
        editorEdit.commit();
        markDataUnexported(context);
    }

    /**
     * Queues one entry at 0-based index on the caller's editor, without committing and without
     * changing the count; importFile uses it to overwrite a waypoint whose name matched and then
     * commits once. The highPrecision argument picks the layout, not the store's flag, so the
     * caller must pass the flag of the store the editor writes to.
     */
    public static void putWaypointAt(SharedPreferences.Editor editor, int index, Waypoint w, boolean highPrecision) {
        int number = index + 1;
        if (highPrecision) {
            NumberFormat numberFormatCreateNumberFormat = createNumberFormat("#.########");
            NumberFormat numberFormatCreateNumberFormat2 = createNumberFormat("#.##");
            editor.putString(UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editor, UiHelper.appendInt(number, new StringBuilder("N")), w.name, "Y")), numberFormatCreateNumberFormat.format(w.latitude));
            editor.putString(UiHelper.appendInt(number, new StringBuilder("X")), numberFormatCreateNumberFormat.format(w.longitude));
            editor.putString(UiHelper.appendInt(number, new StringBuilder("Z")), numberFormatCreateNumberFormat2.format(w.altitude));
            editor.putLong(UiHelper.appendInt(number, new StringBuilder("T")), w.time);
            editor.putFloat(UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editor, UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editor, UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editor, UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editor, UiHelper.appendInt(number, new StringBuilder("D")), w.description, "S")), w.symbol, "F")), w.routeNote, "B")), w.routeLabel, "O")), w.orientation);
            // The early return means the float layout below is written only when highPrecision is
            // false.
            return;
        }
        editor.putFloat(UiHelper.appendString(number, "Lat", UiHelper.putStringAndStartBuilder(editor, UiHelper.appendString(number, "Name", new StringBuilder("Waypoint")), w.name, "Waypoint")), (float) w.latitude);
        editor.putFloat(UiHelper.appendString(number, "Lon", new StringBuilder("Waypoint")), (float) w.longitude);
        editor.putFloat(UiHelper.appendString(number, "Alt", new StringBuilder("Waypoint")), (float) w.altitude);
        editor.putLong(UiHelper.appendString(number, "Time", new StringBuilder("Waypoint")), w.time);
        editor.putString(UiHelper.appendString(number, "Desc", new StringBuilder("Waypoint")), w.description);
    }

    // Shoelace formula; a closing point equal to the first one is not counted twice
    public static double polygonArea(ProfileSample[] points, int pointCount) {
        // At least one point is required, because points[0] and points[pointCount - 1] are read
        // unconditionally. Each term previous.y * x - previous.x * y is a shoelace cross product
        // with the opposite orientation, which only flips the sign that the end removes. For the
        // square (0,0), (1,0), (1,1), (0,1), previous starts at (0,1) and the terms sum to 0 + 0 -
        // 1 - 1 = -2, giving area 1.
        int start = 0;
        ProfileSample first = points[0];
        ProfileSample last = points[pointCount - 1];
        double previousX = first.x;
        double lastX = last.x;
        double previousY;
        // For an open ring, previous starts at the last point, so the first term supplies the
        // closing edge from the last point back to the first.
        if (previousX == lastX && (previousY = first.y) == last.y) {
            start = 1;
        } else {
            previousY = last.y;
            previousX = lastX;
        }
        double sum = 0.0d;
        for (int index = start; index < pointCount; index++) {
            ProfileSample point = points[index];
            double x = point.x;
            double y = point.y;
            sum += previousY * x - previousX * y;
            previousY = y;
            previousX = x;
        }
        double area = sum / 2.0d;
        // The absolute value makes the result the same whether the points run clockwise or
        // counter-clockwise. The result is in squared input units, for example square metres when
        // x and y are in metres.
        return area < 0.0d ? area * (-1.0d) : area;
    }

    // Returns (total ascent, total descent) of the smoothed altitude profile
    public static Vec2 elevationGainLoss(ProfileSample[] points, int pointCount) {
        // Each smoothed value is the mean of a sample's altitude and the one before it, because
        // the offset loop covers only -1 and 0; the first sample stands alone. For altitudes 10,
        // 20, 15 the smoothed profile is 10, 15, 17.5, so gain is 5 + 2.5 = 7.5 and loss is 0.
        double[] smoothed = new double[pointCount];
        for (int index = 0; index < pointCount; index++) {
            double sum = 0.0d;
            double samples = 0.0d;
            for (int offset = -1; offset < 1; offset++) {
                int neighbour = index + offset;
                if (neighbour >= 0 && neighbour < pointCount) {
                    samples += 1.0d;
                    sum += points[neighbour].z;
                }
            }
            smoothed[index] = sum / samples;
        }
        double gain = 0.0d;
        double loss = 0.0d;
        // Pairs are walked from the end, which does not change the totals: each rise adds to gain,
        // each fall adds to loss, and equal neighbours add nothing. Zero or one point gives (0,
        // 0).
        for (int index = pointCount - 1; index > 0; index--) {
            double previous = smoothed[index - 1];
            double current = smoothed[index];
            if (current > previous) {
                gain = current - previous + gain;
            } else if (previous > current) {
                loss = previous - current + loss;
            }
        }
        return new Vec2(gain, loss);
    }

    /**
     * Sums straight-line distances between consecutive samples in the x-y plane and ignores z, so
     * x and y must share one linear unit for the result to be a length. For (0,0), (3,4), (3,10)
     * the result is 5 + 6 = 11; zero or one point gives 0.
     */
    public static double trackLength(ProfileSample[] points, int pointCount) {
        double total = 0.0d;
        for (int index = pointCount - 1; index > 0; index--) {
            ProfileSample current = points[index];
            ProfileSample previous = points[index - 1];
            double dx = previous.x - current.x;
            double dy = previous.y - current.y;
            total += Math.sqrt(dy * dy + dx * dx);
        }
        return total;
    }

    /**
     * Applied to coordinates before they are written to GPX and KML, so an out-of-range latitude
     * becomes the nearest pole. NaN passes through unchanged because both comparisons are false
     * for it.
     */
    public static double clampLatitude(double latitude) {
        if (latitude < -90.0d) {
            return -90.0d;
        }
        return latitude > 90.0d ? 90.0d : latitude;
    }

    // Vincenty's direct formula on the WGS84 ellipsoid; result x = longitude, y = latitude
    public static Vec2 destinationPoint(double startLat, double startLon, double distance, double bearing) {
        // Bearing is in degrees clockwise from north and distance is in metres, matching the
        // metre-based ellipsoid constants. 0.9966471893352525 equals 1 - 0.0033528106647474805,
        // the flattening used below; multiplying tan of the latitude by it gives tan of the
        // reduced latitude U1.
        Vec2 result = new Vec2();
        double bearingRad = bearing * 0.017453292519943295d;
        double sinBearing = Math.sin(bearingRad);
        double cosBearing = Math.cos(bearingRad);
        double tanU1 = Math.tan(0.017453292519943295d * startLat) * 0.9966471893352525d;
        double cosU1 = 1.0d / Math.sqrt(tanU1 * tanU1 + 1.0d);
        double sinU1 = tanU1 * cosU1;
        double sigma1 = Math.atan2(tanU1, cosBearing);
        double sinAlpha = cosU1 * sinBearing;
        double sinSqAlpha = sinAlpha * sinAlpha;
        double cosSqAlpha = 1.0d - sinSqAlpha;
        double uSq = 2.723316066819453E11d * cosSqAlpha / 4.0408299984087055E13d;
        // coefficientB is Vincenty's B; the expression in sigmaStart's denominator is his A, so
        // sigmaStart is distance / (b·A).
        double coefficientB = (((74.0d - 47.0d * uSq) * uSq + -128.0d) * uSq + 256.0d) * (uSq / 1024.0d);
        double sigmaStart = distance
                / (((((320.0d - 175.0d * uSq) * uSq + -768.0d) * uSq + 4096.0d) * (uSq / 16384.0d) + 1.0d) * 6.3567523142E06d);
        double sinSigma = 0.0d;
        double sigma = sigmaStart;
        double cos2SigmaM = 0.0d;
        double cosSigma = 0.0d;
        // The for header carries the iteration: its update clause is Vincenty's sigma formula, and
        // the body refreshes cos 2σm, sin σ and cos σ for it. previousSigma starts at 2π, so the
        // body runs at least once, and the loop stops when sigma changes by 1e-12 rad or less.
        // With distance 0, sigmaStart is 0, sin σ stays 0, and the loop ends after one pass.
        for (double previousSigma = 6.283185307179586d; Math.abs(sigma - previousSigma) > 1e-12; previousSigma = sigma, sigma = (((2.0d * cos2SigmaM * cos2SigmaM + -1.0d)
                * cosSigma - (4.0d * cos2SigmaM * cos2SigmaM + -3.0d) * ((sinSigma * 4.0d * sinSigma + -3.0d) * (coefficientB / 6.0d * cos2SigmaM))) * (coefficientB / 4.0d) + cos2SigmaM)
                * (coefficientB * sinSigma) + sigmaStart) {
            cos2SigmaM = Math.cos(sigma1 * 2.0d + sigma);
            sinSigma = Math.sin(sigma);
            cosSigma = Math.cos(sigma);
        }
        double sinU1SinSigma = sinU1 * sinSigma;
        double cosU1CosSigma = cosU1 * cosSigma;
        double latTerm = sinU1SinSigma - cosU1CosSigma * cosBearing;
        // Check with distance 0 and bearing 0: sinAlpha is 0 and latTerm is -cosU1, so endLat =
        // atan2(sinU1, cosU1·(1 - f)) = atan(tanU1 / (1 - f)), which is the start latitude. lambda
        // is 0 as well, so the start point comes back unchanged.
        double endLat = Math.atan2(cosU1 * sinSigma * cosBearing + sinU1 * cosSigma, Math.sqrt(latTerm * latTerm + sinSqAlpha) * 0.9966471893352525d);
        double lambda = Math.atan2(sinBearing * sinSigma, cosU1CosSigma - sinU1SinSigma * cosBearing);
        // Vincenty's C = f/16 · cos²α · (4 + f(4 - 3cos²α)); 0.00020955066654671753 is
        // 0.0033528106647474805 divided by 16.
        double coefficientC = ((4.0d - cosSqAlpha * 3.0d) * 0.0033528106647474805d + 4.0d) * (0.00020955066654671753d * cosSqAlpha);
        result.y = endLat * 57.29577951308232d;
        // The longitude difference is lambda minus the (1 - C)·f·sinα correction term, converted
        // to degrees and added to startLon with no wrapping, so results can fall outside
        // -180..180.
        result.x = (lambda - (((2.0d * cos2SigmaM * cos2SigmaM + -1.0d) * (coefficientC * cosSigma) + cos2SigmaM) * (sinSigma * coefficientC) + sigma)
                * ((1.0d - coefficientC) * 0.0033528106647474805d * sinAlpha)) * 57.29577951308232d + startLon;
        return result;
    }

    /**
     * Clamps rather than wraps: 190 becomes 180, not -170.
     */
    public static double clampLongitude(double value) {
        if (value < -180.0d) {
            return -180.0d;
        }
        return value > 180.0d ? 180.0d : value;
    }

    /**
     * Renames only the first entry in the current store whose name equals oldName exactly, writing
     * newName under the same number. It commits and marks the data unexported only when such an
     * entry exists. newName is not checked against existing names, so two entries can end up with
     * the same name.
     */
    public static void renameWaypoint(Context context, String oldName, String newName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
        int waypointCount = sharedPreferences.getInt("NofWaypoints", 0);
        if (waypointCount > 0) {
            boolean highPrecision = sharedPreferences.getBoolean("HighPrecision", false);
            for (int index = 0; index < waypointCount; index++) {
                int number = index + 1;
                if (highPrecision) {
                    if (sharedPreferences.getString("N" + Integer.toString(number), "").compareTo(oldName) == 0) {
                        SharedPreferences.Editor editorEdit = sharedPreferences.edit();
                        editorEdit.putString("N" + Integer.toString(number), newName);
                        editorEdit.commit();
                        markDataUnexported(context);
                        return;
                    }
                } else {
                    if (sharedPreferences.getString("Waypoint" + Integer.toString(number) + "Name", "").compareTo(oldName) == 0) {
                        SharedPreferences.Editor editorEdit = sharedPreferences.edit();
                        editorEdit.putString("Waypoint" + Integer.toString(number) + "Name", newName);
                        editorEdit.commit();
                        markDataUnexported(context);
                        return;
                    }
                }
            }
        }
    }

    // Projects longitude/latitude samples to UTM (zone from their mean longitude) using the
    // Transverse Mercator series expansion; altitudes are carried over
    public static ProfileSample[] toUtmCoords(ProfileSample[] points, int pointCount) {
        // All points share one zone and one hemisphere, taken from the mean longitude and mean
        // latitude, so a track that crosses a zone edge or the equator is projected in the zone of
        // its average. Samples are read as x = longitude and y = latitude in degrees, and each
        // mean is accumulated as value / count. With pointCount 0 the means stay 0 and an empty
        // array is returned.
        double count = pointCount;
        double meanLat = 0.0d;
        double meanLon = 0.0d;
        for (int index = 0; index < pointCount; index++) {
            ProfileSample point = points[index];
            meanLat += point.y / count;
            meanLon += point.x / count;
        }
        boolean south = meanLat < 0.0d;
        if (meanLon >= -180.0d && meanLon <= 180.0d) {
            int zone;
            if (meanLon >= 0.0d) {
                // Zones are 6 degrees wide, counted from -180. A mean of 151.2 gives 25 + 31 = 56,
                // and exactly 180 would give 61, which is capped to 60. Western means use the
                // count from -180 directly, so -0.1 gives 1 + 29 = 30.
                zone = (int) (meanLon / 6.0d) + 31;
                if (zone > 60) {
                    zone = 60;
                }
            } else {
                zone = 1 + (int) ((meanLon + 180.0d) / 6.0d);
            }
            ProfileSample[] projected = new ProfileSample[pointCount];
            for (int index = 0; index < pointCount; index++) {
                ProfileSample point = points[index];
                double lat = point.y;
                double lon = point.x;
                double altitude = point.z;
                double lonRad = lon * Math.PI / 180.0d;
                double latRad = lat * Math.PI / 180.0d;
                double zoneNumber = zone;
                // Southern mean latitudes get a 10,000,000 m false northing for every point.
                double falseNorthing = south ? 1E07 : 0.0d;
                double polarCurvatureRadius = 6.378137E06 / Math.sqrt(0.9933056199957392d);
                // The central meridian in degrees is (zone - 53)·6 + 135, which equals 6·zone -
                // 183; zone 56 gives 153.
                double deltaLon = lonRad - ((zoneNumber - 53.0d) * 6.0d + 135.0d) * Math.PI / 180.0d;
                // arcBase and meridianArc together give the meridian distance from the equator as
                // a sine series in 2, 4 and 6 times the latitude, scaled by 6378137.
                double arcBase = 0.9983242984492564d * latRad - Math.sin(latRad * 2.0d) * 0.0025146070658313272d;
                double meridianArc = (Math.sin(latRad * 4.0d) * 2.639046605497765e-06 + arcBase
                        - Math.sin(latRad * 6.0d) * 3.4180461082233935e-09) * 6.378137E06;
                double secondEccCos = Math.cos(latRad) * 0.0067394967565868645d;
                double psi = Math.cos(latRad) * secondEccCos + 1.0d;
                // nu divides polarCurvatureRadius by sqrt(psi); it scales every easting and
                // northing term below.
                double nu = polarCurvatureRadius / Math.sqrt(psi);
                double tanLat = Math.sin(latRad) / Math.cos(latRad);
                double lon2Term = Math.pow(deltaLon, 2.0d) / 6.0d;
                double lon2CosTerm = Math.pow(Math.cos(latRad), 2.0d) * lon2Term;
                double tanSq = tanLat * tanLat;
                double lon4Term = Math.pow(deltaLon, 4.0d) / 120.0d;
                double lon4CosTerm = Math.pow(Math.cos(latRad), 4.0d) * lon4Term;
                double psiCubed4 = Math.pow(psi, 3.0d) * 4.0d;
                double oneMinus6TanSq = 1.0d - tanLat * 6.0d * tanLat;
                double psiSq = psi * psi;
                double easting5Term = (Math.pow(tanLat, 4.0d) + ((tanLat * 8.0d * tanLat + 1.0d) * psiSq + psiCubed4 * oneMinus6TanSq - psi * 2.0d * tanLat * tanLat))
                        * lon4CosTerm;
                double lon6Term = Math.pow(deltaLon, 6.0d) / 5040.0d;
                double lon6CosTerm = Math.pow(Math.cos(latRad), 6.0d) * lon6Term;
                // Easting is a series in powers of deltaLon up to the sixth, scaled by 0.9996,
                // with 500000 m added when the sample is built. On the central meridian deltaLon
                // is 0, so the easting comes out at exactly 500000.
                double easting = ((psi - tanSq) * lon2CosTerm + 1.0d + easting5Term
                        + (Math.pow(tanLat, 4.0d) * 179.0d + (61.0d - 479.0d * tanLat * tanLat) - Math.pow(tanLat, 6.0d)) * lon6CosTerm)
                        * (Math.cos(latRad) * (nu * 0.9996d * deltaLon));
                double northing2Base = Math.sin(latRad) * (deltaLon * deltaLon / 2.0d * nu);
                double northing2Term = Math.cos(latRad) * northing2Base;
                double northing4Base = Math.pow(deltaLon, 4.0d) / 24.0d * nu;
                double northing4Sin = Math.sin(latRad) * northing4Base;
                double northing4Term = (psi * 4.0d * psi + psi - tanSq) * (Math.pow(Math.cos(latRad), 3.0d) * northing4Sin);
                double northing6Base = Math.pow(deltaLon, 6.0d) / 720.0d * nu;
                double northing6Sin = Math.sin(latRad) * northing6Base;
                double northing6CosSin = Math.pow(Math.cos(latRad), 5.0d) * northing6Sin;
                double northing6Poly = (1.0d - 32.0d * tanLat * tanLat) * psiSq
                        + ((11.0d - 24.0d * tanLat * tanLat) * (Math.pow(psi, 4.0d) * 8.0d) - Math.pow(psi, 3.0d) * 28.0d * oneMinus6TanSq)
                        - tanLat * 2.0d * tanLat * psi;
                double northing6Term = (Math.pow(tanLat, 4.0d) + northing6Poly) * northing6CosSin;
                double northing8Base = Math.pow(deltaLon, 8.0d) / 40320.0d * nu;
                double northing8Sin = Math.sin(latRad) * northing8Base;
                double northing8CosSin = Math.pow(Math.cos(latRad), 7.0d) * northing8Sin;
                // Northing adds even powers of deltaLon up to the eighth to the meridian arc and
                // scales the sum by 0.9996. At the equator on the central meridian it is 0 before
                // the false northing is added.
                double northing = (meridianArc + northing2Term + northing4Term + northing6Term
                        + (Math.pow(tanLat, 4.0d) * 543.0d + (1385.0d - 3111.0d * tanLat * tanLat) - Math.pow(tanLat, 6.0d)) * northing8CosSin)
                        * 0.9996d;
                // Altitude is copied unchanged into z, so each result carries the x, y and z that
                // polygonArea, trackLength and elevationGainLoss read.
                projected[index] = new ProfileSample(easting + 500000.0d, northing + falseNorthing, altitude);
            }
            return projected;
        }
        // A mean longitude outside -180..180, including NaN, returns null instead of an array.
        return null;
    }

    /**
     * Returns a fresh editor on the chosen breadcrumb store; nothing queued on it is saved until
     * commit, for example through setBreadcrumbCount.
     */
    public static SharedPreferences.Editor getBreadcrumbEditor(Context context, boolean currentDatum) {
        return context.getSharedPreferences(currentDatum ? "BreadcrumbPref" : "RefBreadcrumbPref", Context.MODE_PRIVATE).edit();
    }

    /**
     * Copies the bundled symbol images from the app assets into folder str, each under its own
     * file name. flag_red.png is copied directly. The others go through the chained
     * UiHelper.saveAndStartBuilder calls, each given a destination suffix, the context, an asset
     * name and str, and the outermost copyAsset receives the finished path ending in /train.png.
     */
    public static void copySymbolAssets(Context context, String str) {
        copyAsset(context, "flag_red.png", str + "/flag_red.png");
        copyAsset(context, "train.png",
                UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(UiHelper.saveAndStartBuilder(new StringBuilder()
                .append(str), "/flag_blue.png", context, "flag_blue.png", str), "/flag_green.png", context,
                "flag_green.png", str), "/circle_red.png", context, "circle_red.png", str), "/circle_blue.png", context,
                "circle_blue.png", str), "/circle_green.png", context, "circle_green.png", str), "/square_red.png",
                context, "square_red.png", str), "/square_blue.png", context, "square_blue.png", str),
                "/square_green.png", context, "square_green.png", str), "/triangle_red.png", context, "triangle_red.png",
                str), "/triangle_blue.png", context, "triangle_blue.png", str), "/triangle_green.png", context,
                "triangle_green.png", str), "/cache.png", context, "cache.png", str), "/camp.png", context, "camp.png",
                str), "/home.png", context, "home.png", str), "/lookout.png", context, "lookout.png", str),
                "/picnic_table.png", context, "picnic_table.png", str), "/water.png", context, "water.png", str),
                "/car.png", context, "car.png", str), "/boat.png", context, "boat.png", str), "/bike.png", context,
                "bike.png", str), "/aeroplane.png", context, "aeroplane.png", str), "/bus.png", context, "bus.png", str)
                .append("/train.png").toString());
    }

    /**
     * Returns an editor on the chosen waypoint store; its changes stay pending until committed.
     */
    public static SharedPreferences.Editor getWaypointEditor(Context context, boolean currentDatum) {
        return context.getSharedPreferences(currentDatum ? "WaypointPref" : "RefWaypointPref", Context.MODE_PRIVATE).edit();
    }

    /**
     * Every stored coordinate and altitude is formatted with this, pinned to Locale.US so the
     * separator is a point whatever the device locale. With #.######## trailing zeros are dropped
     * and there is no grouping: 2.0 is stored as 2, and 1.123456789 is rounded to 1.12345679.
     */
    public static DecimalFormat createNumberFormat(String pattern) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        decimalFormat.applyPattern(pattern);
        return decimalFormat;
    }

    /**
     * Inverse of latLonToTile for a tile's top-left corner: latitude = atan(sinh(π(1 - 2y/2^z)))
     * and longitude = 360x/2^z - 180. The result holds latitude in x and longitude in y. Zoom 1, x
     * 1, y 1 gives (0, 0), and zoom 0, x 0, y 0 gives about (85.05, -180).
     */
    public static Vec2 tileToLatLon(int zoom, int x, int y) {
        double dPow = Math.pow(2.0d, zoom);
        double deg = Math.atan(Math.sinh((1.0d - y * 2.0d / dPow) * Math.PI)) * 180.0d / Math.PI;
        Vec2 vec2 = new Vec2(0);
        vec2.x = deg;
        vec2.y = x / dPow * 360.0d - 180.0d;
        return vec2;
    }

    /**
     * Builds and creates <external files dir>/Sessions/<session name or Unnamed>_<session date>,
     * with subFolder appended as given and no separator added. Without a stored SessionDate it
     * uses today's date: year-month-day with dashes when SortableDateFormat is set, otherwise day,
     * abbreviated month and four-digit year run together. When external storage is unavailable it
     * shows a toast and returns empty text, which showExportDialog treats as failure.
     */
    public static String createSessionFolder(Context context, String subFolder) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean sortableDate = defaultSharedPreferences.getBoolean("SortableDateFormat", false);
        String sessionName = defaultSharedPreferences.getString("SessionName", "");
        String sessionDate = defaultSharedPreferences.getString("SessionDate", "");
        Time time = new Time();
        time.setToNow();
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            String folder = StringHelper.join(externalFilesDir.getAbsolutePath(), "/Sessions") + "/"
                    + (sessionName.isEmpty() ? "Unnamed" : sessionName) + "_"
                    + (sessionDate.length() <= 0 ? time.format(sortableDate ? "%Y-%m-%d" : "%d%b%Y") : sessionDate) + subFolder;
            File file = new File(folder);
            // An existing folder is reused, so exports on the same day with the same session name
            // share one folder.
            if (!file.exists()) {
                file.mkdirs();
            }
            return folder;
        }
        Toast.makeText(context, "Could not access the Handy GPS folder. Check you have provided the app file access permission.", Toast.LENGTH_LONG).show();
        return "";
    }

    /**
     * Returns the point that lies ratio of the way from mid to end, expressed relative to start:
     * ((1 - ratio)·mid + ratio·end) - start, for x and y alike. With ratio 0.25, mid (0, 0), end
     * (4, 8) and start (1, 1) the result is (0, 1); ratio 0 gives mid - start and ratio 1 gives
     * end - start.
     */
    public static Vec2 interpolateLatLon(double ratio, Vec2 start, Vec2 mid, Vec2 end) {
        double remaining = 1.0d - ratio;
        return new Vec2((remaining * mid.x) + (ratio * end.x) - start.x,
                (remaining * mid.y) + (ratio * end.y) - start.y);
    }

    /**
     * Shows a three-item chooser built on owner; the tapped item's index goes to an
     * ActionClickListener created with owner, 3 and caller.
     */
    public static void showDeleteOptions(Activity caller, Activity owner) {
        CharSequence[] charSequenceArr = {"Delete all", "Delete waypoints", "Delete track logs"};
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);
        builder.setTitle("Choose action");
        builder.setItems(charSequenceArr, new ActionClickListener(owner, 3, caller));
        builder.create().show();
    }

    /**
     * Maps beta to one of eight 45-degree sectors centred on N, NE, E and so on. N covers both
     * beta >= 337.5 and beta < 22.5, so negative bearings and bearings of 360 or more also read as
     * N. displayNominal returns just the letters and takes precedence over displayWordy.
     */
    public static String formatCompassBearing(double beta, String suff, boolean displayWordy, boolean displayNominal) {
        String compass;
        if (beta >= 337.5d || beta < 22.5d) {
            compass = "N";
        } else if (beta >= 22.5d && beta < 67.5d) {
            compass = "NE";
        } else if (beta >= 67.5d && beta < 112.5d) {
            compass = "E";
        } else if (beta >= 112.5d && beta < 157.5d) {
            compass = "SE";
        } else if (beta >= 157.5d && beta < 202.5d) {
            compass = "S";
        } else if (beta >= 202.5d && beta < 247.5d) {
            compass = "SW";
        } else if (beta >= 247.5d && beta < 292.5d) {
            compass = "W";
        } else {
            compass = (beta < 292.5d || beta >= 337.5d) ? "?" : "NW";
        }
        if (displayNominal) {
            return compass;
        }
        // The wordy form gives whole degrees and rounded minutes: 123.45 becomes 123° 27' (SE),
        // because 0.45 × 60 + 0.5 = 27.5 truncates to 27.
        if (displayWordy) {
            int wholeDegrees = (int) beta;
            return StringHelper.append(new StringBuilder().append(Integer.toString(wholeDegrees)).append("\u00b0 ")
                    .append(Integer.toString((int) ((beta - wholeDegrees) * 60.0d + 0.5d))).append("' ("), compass, ")");
        }
        // The default form puts the bearing, rounded to whole degrees and followed by suff, in
        // brackets after the letters; 123.45 with suff T gives SE (123°T).
        return UiHelper.concatStrings(compass, " (").append(Integer.toString((int) (beta + 0.5d))).append("\u00b0").append(suff).append(")").toString();
    }

    /**
     * Chooses one of three unit families: metric when useKilometersWhenLong is set, otherwise
     * nautical when imperialAndVeryLong is set, otherwise statute. Magnitudes above 2e9 give ?. In
     * each family short values show as the small unit (m or ft) and longer ones as the large unit,
     * and abbreviateLongDistance drops decimals once the large-unit value reaches 10. The
     * DecimalFormats here use the default locale, so the decimal separator follows the device.
     */
    public static String formatDistance(double meters, boolean useKilometersWhenLong, boolean imperialAndVeryLong, boolean decimalWordy, boolean formatDecimal, boolean abbreviateLongDistance) {
        if (Math.abs(meters) > 2.0E9d) {
            return "?";
        }
        if (useKilometersWhenLong) {
            // Below 1 m with formatDecimal, up to two decimals are kept; otherwise metres are
            // rounded half up, so 999.6 shows as 1000 m because the km switch tests the unrounded
            // value.
            if (meters < 1000.0d) {
                if (formatDecimal && meters < 1.0d) {
                    return UiHelper.appendFormatted(new DecimalFormat("#.##"), meters, new StringBuilder(), " m");
                }
                return UiHelper.appendString((int) (meters + 0.5d), " m", new StringBuilder());
            }
            // decimalWordy shows kilometres to three decimals, that is to the metre, so 12345
            // gives 12.345 km.
            if (decimalWordy) {
                return UiHelper.appendFormatted(new DecimalFormat("###.###"), meters / 1000.0d, new StringBuilder(), " km");
            }
            // Otherwise one decimal is shown below 10 km or when not abbreviating: 12345 gives
            // 12.3 km unabbreviated and 12 km abbreviated.
            if (!abbreviateLongDistance || meters / 1000.0d < 10.0d) {
                return UiHelper.appendFormatted(new DecimalFormat("###.#"), meters / 1000.0d, new StringBuilder(), " km");
            }
            return UiHelper.appendFormatted(new DecimalFormat("###"), meters / 1000.0d, new StringBuilder(), " km");
        }
        // Nautical family: the value is labelled ft as it stands and divided by 6076.12 for
        // nautical miles. Below 607.612, or with decimalWordy, a short value is shown as whole ft;
        // from 607.612 up to 6076.12 it shows as nm with up to two decimals, so 3000 gives 0.49
        // nm.
        if (imperialAndVeryLong) {
            if (meters < 6076.12d) {
                if (decimalWordy || meters < 607.612d) {
                    return UiHelper.appendString((int) (meters + 0.5d), " ft", new StringBuilder());
                }
                if (abbreviateLongDistance && meters / 6076.12d >= 10.0d) {
                    return UiHelper.appendFormatted(new DecimalFormat("###"), meters / 6076.12d, new StringBuilder(), " nm");
                }
                return UiHelper.appendFormatted(new DecimalFormat("###.##"), meters / 6076.12d, new StringBuilder(), " nm");
            }
            // From 6076.12 up, decimalWordy splits the value into whole nm and leftover ft: 13000
            // gives 2 nm, 848 ft, because 13000 - 2 × 6076.12 = 847.76 rounds to 848.
            if (decimalWordy) {
                int nauticalMiles = (int) (meters / 6076.12d);
                return UiHelper.appendString((int) ((meters - (nauticalMiles * 6076.12d)) + 0.5d), " ft",
                        new StringBuilder().append(Integer.toString(nauticalMiles)).append(" nm, "));
            }
            // When abbreviating, whole nm are shown from 10 nm (60761.2) up; otherwise up to two
            // decimals.
            if (abbreviateLongDistance && meters / 6076.12d >= 10.0d) {
                return UiHelper.appendFormatted(new DecimalFormat("###"), meters / 6076.12d, new StringBuilder(), " nm");
            }
            return UiHelper.appendFormatted(new DecimalFormat("###.##"), meters / 6076.12d, new StringBuilder(), " nm");
        }
        // The statute family mirrors the nautical one, with 5280 per mile and 528 as the threshold
        // below which whole feet are shown.
        if (meters < 5280.0d) {
            if (decimalWordy || meters < 528.0d) {
                return UiHelper.appendString((int) (meters + 0.5d), " ft", new StringBuilder());
            }
            if (abbreviateLongDistance && meters / 5280.0d >= 10.0d) {
                return UiHelper.appendFormatted(new DecimalFormat("###"), meters / 5280.0d, new StringBuilder(), " miles");
            }
            return UiHelper.appendFormatted(new DecimalFormat("###.##"), meters / 5280.0d, new StringBuilder(), " miles");
        }
        // decimalWordy gives whole miles and leftover feet, with the singular for exactly one
        // mile: 6000 gives 1 mile, 720 ft.
        if (decimalWordy) {
            int miles = (int) (meters / 5280.0d);
            return UiHelper.appendString((int) ((meters - (miles * 5280.0d)) + 0.5d), " ft",
                    new StringBuilder().append(Integer.toString(miles)).append(miles == 1 ? " mile, " : " miles, "));
        }
        if (abbreviateLongDistance && meters / 5280.0d >= 10.0d) {
            return UiHelper.appendFormatted(new DecimalFormat("###"), meters / 5280.0d, new StringBuilder(), " miles");
        }
        return UiHelper.appendFormatted(new DecimalFormat("###.##"), meters / 5280.0d, new StringBuilder(), " miles");
    }

    /**
     * Prepares and shows the export file-name dialog for the current datum's data. The writing
     * itself happens in ExportClickListener2 when OK is pressed; it receives the folder, file
     * type, the three check boxes, callback, mode and the description-append flag. When both
     * stores are empty only a toast is shown.
     */
    public static void showExportDialog(Activity activity, Context appCtx, GarreLinFreeActivity callback, String mode) {
        int waypointCount = getWaypointCount(appCtx, true);
        int breadcrumbCount = getBreadcrumbCount(appCtx, true);
        if (waypointCount <= 0 && breadcrumbCount <= 0) {
            Toast.makeText(appCtx, "No waypoints to export", Toast.LENGTH_SHORT).show();
            return;
        }
        // OutputFileType, kml by default, sets the extension and decides whether the polygon
        // option is offered.
        String fileType = PreferenceManager.getDefaultSharedPreferences(appCtx).getString("OutputFileType", "kml");
        View viewInflate = LayoutInflater.from(activity).inflate(R.layout.enter_name_layout, null);
        TextView fileNameText = (EditText) viewInflate.findViewById(R.id.editTextName);
        CheckBox waypointsBox = (CheckBox) viewInflate.findViewById(R.id.checkBoxExportWaypoints);
        CheckBox trackLogBox = (CheckBox) viewInflate.findViewById(R.id.checkBoxExportTracklogs);
        CheckBox polygonBox = (CheckBox) viewInflate.findViewById(R.id.checkBoxTracklogsAsPolygons);
        // Visibility values are View constants: 0 is VISIBLE and 8 is GONE, so the polygon box
        // appears only for KML output.
        waypointsBox.setVisibility(0);
        trackLogBox.setVisibility(0);
        polygonBox.setVisibility(fileType.equalsIgnoreCase("kml") ? 0 : 8);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appCtx);
        TextView lastExportText = (TextView) viewInflate.findViewById(R.id.textViewLastExport);
        String extension = "";
        String lastExport = defaultSharedPreferences.getString("LastExportTime", "");
        // Without the AllDataExported flag the label gains (Unsaved data), so it shows even when
        // no export time was ever stored. It is hidden only when there is neither a stored time
        // nor unsaved data.
        if (!defaultSharedPreferences.getBoolean("AllDataExported", false)) {
            lastExport = StringHelper.join(lastExport, " (Unsaved data)");
        }
        if (lastExport.isEmpty()) {
            lastExportText.setVisibility(8);
        } else {
            lastExportText.setVisibility(0);
            lastExportText.setText("Last export: ".concat(lastExport));
        }
        // The stored OutputFilename is only the starting name; session naming below may replace
        // it.
        String outputFileName = defaultSharedPreferences.getString("OutputFilename", "Waypoints.".concat(fileType));
        String sessionName = defaultSharedPreferences.getString("SessionName", "");
        String sessionDate = defaultSharedPreferences.getString("SessionDate", "");
        boolean appendDescToName = defaultSharedPreferences.getBoolean("AppendDescToNameOnExport", false);
        boolean sortableDate = defaultSharedPreferences.getBoolean("SortableDateFormat", false);
        boolean allFilesInSessionFolder = defaultSharedPreferences.getBoolean("AllFilesInSessionFolder", true);
        Time time = new Time();
        time.setToNow();
        String folder;
        // With AllFilesInSessionFolder, which is on by default, the file goes into the session
        // folder from createSessionFolder and is named like that folder plus the file type. An
        // empty path means storage was unavailable, and the dialog is abandoned after
        // createSessionFolder's toast.
        if (allFilesInSessionFolder) {
            folder = createSessionFolder(appCtx, "");
            if (folder.isEmpty()) {
                return;
            }
            outputFileName = (sessionName.isEmpty() ? "Unnamed" : sessionName) + "_"
                    + (sessionDate.length() <= 0 ? sortableDate ? time.format("%Y-%m-%d") : time.format("%d%b%Y") : sessionDate) + "."
                    + fileType;
        } else {
            // Outside session folders a session name still renames the file, but always with
            // today's date rather than SessionDate, and the file goes to the root of the app's
            // external files folder.
            if (!sessionName.isEmpty()) {
                outputFileName = sessionName + "_" + (sortableDate ? time.format("%Y-%m-%d") : time.format("%d%b%Y")) + "." + fileType;
            }
            folder = UiHelper.appendFilePath(activity.getExternalFilesDir(null), new StringBuilder(), "/");
            File folderFile = new File(folder);
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }
        }
        // A four-character ending that differs from the file type is swapped for it: with fileType
        // kml, Trip.gpx is offered as Trip.kml. Trip.kml, and names of four characters or fewer,
        // are offered unchanged.
        int length = outputFileName.length();
        if (length > 4) {
            extension = outputFileName.substring(length - 4, length);
        }
        fileNameText.setText(!extension.isEmpty() && !extension.equalsIgnoreCase(".".concat(fileType))
                ? StringHelper.append(new StringBuilder().append(outputFileName.substring(0, length - 4)), ".", fileType) : outputFileName);
        // A null listener on Cancel lets the dialog simply close.
        new AlertDialog.Builder(activity).setTitle("Enter file name").setView(viewInflate)
                .setPositiveButton("OK", new ExportClickListener2(viewInflate, fileType, appCtx, folder, waypointsBox, trackLogBox, polygonBox, callback, mode, appendDescToName))
                .setNegativeButton("Cancel", null).create().show();
    }

    // Returns the given column of a CSV row; a quoted field keeps its leading quote
    public static String csvField(String row, int columnIndex) {
        // Scans the row one character at a time, flipping inQuotes at each double quote and
        // counting commas outside quotes as column breaks; at the first non-quote character of the
        // wanted column it cuts the field. For a,"b,c",d and column 1, the quote at index 2 sets
        // inQuotes, and at index 3 the cut runs to the next quote and the comma after it. The
        // result is "b,c" with both quotes, which csvFieldUnquoted strips.
        int length = row.length();
        int column = 0;
        boolean inQuotes = false;
        boolean quoted = false;
        for (int index = 0; index < length; index++) {
            String rest = row.substring(index);
            if (row.charAt(index) == '"') {
                inQuotes = !inQuotes;
                quoted = true;
            } else {
                if (column == columnIndex) {
                    int end;
                    if (inQuotes) {
                        // Inside quotes the field ends at the first comma after the next double
                        // quote (34 and 44 are the char codes of the double quote and the comma).
                        // If no comma follows that quote, end becomes -1 and the field runs to the
                        // end of the row.
                        end = rest.indexOf(34);
                        if (end != -1) {
                            int comma = rest.substring(end).indexOf(44);
                            if (comma != -1) {
                                end += comma;
                            } else {
                                end = -1;
                            }
                        }
                    } else {
                        end = rest.indexOf(44);
                    }
                    if (end == -1) {
                        if (quoted) {
                            return StringHelper.join("\"", rest);
                        }
                        return rest;
                    }
                    if (quoted) {
                        return "\"" + rest.substring(0, end);
                    }
                    // An empty unquoted field, such as column 1 of a,,b, returns empty text
                    // because its comma sits at offset 0 of rest.
                    return "" + rest.substring(0, end);
                }
                if (!inQuotes && row.charAt(index) == ',') {
                    column++;
                    quoted = false;
                }
            }
        }
        // Also reached when the row has fewer than columnIndex + 1 columns, or when the wanted
        // column holds nothing but quote characters.
        return "";
    }

    /**
     * Removes at most one leading and one trailing double quote from csvField's result, so "b,c"
     * becomes b,c. Inner quotes, including doubled ones, are left as they are.
     */
    public static String csvFieldUnquoted(String row, int columnIndex) {
        String field = csvField(row, columnIndex);
        if (field.length() > 0) {
            if (field.charAt(0) == '"') {
                field = field.substring(1);
            }
            if (field.length() > 0 && field.substring(field.length() - 1).compareTo("\"") == 0) {
                field = field.substring(0, field.length() - 1);
            }
        }
        return field;
    }

    /**
     * Accepts a point or a comma as the decimal separator: 12,5 fails the first parse and then
     * succeeds as 12.5. Text that fails both parses, such as 1,234.5 (which becomes 1.234.5),
     * gives 0, and so does null, whose NullPointerException reaches the outer handler.
     */
    public static double parseDoubleSafe(String str) {
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
            try {
                return Double.parseDouble(str.replaceAll(",", "."));
            } catch (Exception ignored) {
                return 0.0d;
            }
        } catch (Exception e) {
            return 0.0d;
        }
    }

    /**
     * Moves a point by metre offsets on its UTM grid. The zone comes from the longitude, clamped
     * to 1..60, and the hemisphere from the sign of the latitude. The point is projected,
     * eastOffset and northOffset are added, and the sum is converted back with the same
     * projection; utmToGeographic uses the same projection code 7.
     */
    public static Vec2 fromUtmOffset(double latitude, double longitude, double eastOffset, double northOffset) {
        int zone = ((int) ((longitude + 180.0d) / 6.0d)) + 1;
        if (zone < 1) {
            zone = 1;
        } else if (zone > 60) {
            zone = 60;
        }
        GeodeticConverter geodeticConverterCreateProjection = GeodeticConverter.createProjection(7, zone, latitude < 0.0d);
        Vec2 vec2PlaneC = geodeticConverterCreateProjection.toPlane(longitude, latitude);
        return geodeticConverterCreateProjection.toGeographic(vec2PlaneC.x + eastOffset, vec2PlaneC.y + northOffset);
    }

    /**
     * Imports one GPX, KML or CSV file into the current or the reference stores, choosing the
     * format from the last four characters of fileName in any case; other extensions return
     * breadcrumbOffset untouched. For the current datum, waypoints is the caller's in-memory list
     * and is updated alongside the store. For the reference datum that list is ignored and names
     * are checked against the stored reference waypoints. breadcrumbOffset must equal the number
     * of breadcrumbs already stored, because track points are written from there and the count is
     * then set to where writing stopped.
     */
    public static int importFile(Activity activity, ArrayList waypoints, int breadcrumbOffset, boolean liteMode, int liteWaypointLimit, int liteImportLimit, boolean currentDatum, File file, String fileName, boolean silent) {
        int length = fileName.length();
        String extension;
        if (length > 4) {
            extension = fileName.substring(length - 4);
        } else {
            extension = "";
        }
        // The GPX, KML and CSV branches follow the same steps: parse, check names for conflicts,
        // write waypoints, and for GPX and KML then append track points.
        if (extension.equalsIgnoreCase(".gpx")) {
            GpxParser gpxParser = new GpxParser(file);
            int fileWaypointCount = gpxParser.waypoints.size();
            int fileTrackPointCount = gpxParser.trackPoints.size();
            // storedCount is the slot where new waypoints are written and becomes the new count.
            // existingCount is what names are checked against and where lite-mode numbering
            // starts. For the reference datum the two are equal.
            int storedCount = getWaypointCount(activity, currentDatum);
            int existingCount;
            if (currentDatum) {
                existingCount = waypoints.size();
            } else {
                existingCount = storedCount;
            }
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // The reference stores always allow overwriting, so a name conflict there never blocks
            // an import.
            boolean allowOverwrite = currentDatum ? defaultSharedPreferences.getBoolean("AllowOverwriteOnImport", false) : true;
            ArrayList matchIndices = new ArrayList<>();
            ArrayList emptyList = new ArrayList<>();
            // Stored reference waypoints are loaded only when there are some; the empty list is
            // never indexed, because existingCount is then 0.
            ArrayList referenceWaypoints = !currentDatum && existingCount > 0 ? loadWaypoints(activity, false) : emptyList;
            boolean conflict = false;
            // For each file waypoint, records the 0-based index of the first existing waypoint
            // with the same name ignoring case, or -1. With overwriting off, the first conflict
            // stops the scan, since the import will be refused anyway.
            for (int index = 0; index < fileWaypointCount; index++) {
                matchIndices.add(Integer.valueOf(-1));
                for (int existing = 0; existing < existingCount; existing++) {
                    String existingName;
                    if (currentDatum) {
                        existingName = ((Waypoint) waypoints.get(existing)).name;
                    } else {
                        existingName = ((Waypoint) referenceWaypoints.get(existing)).name;
                    }
                    // A null name in the file never matches, because equalsIgnoreCase(null) is
                    // false.
                    if (existingName != null && existingName.equalsIgnoreCase(((Waypoint) gpxParser.waypoints.elementAt(index)).name)) {
                        matchIndices.set(index, existing);
                        conflict = true;
                        break;
                    }
                }
                if (conflict && !allowOverwrite) {
                    break;
                }
            }
            // A refused import writes nothing, neither waypoints nor track points, and returns
            // breadcrumbOffset unchanged.
            if (conflict && !allowOverwrite) {
                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Waypoint conflict")
                        .setMessage("This file has not been loaded because one or more waypoints with the same name already exist.\n\nTo import this file anyway, tick the \"Allow waypoints to be overwritten when importing\" option on the preferences page.")
                        .setPositiveButton("OK", new NoOpDialogClickListener(22)).show();
                return breadcrumbOffset;
            }
            // The layout flag is read from the store being written (reference stores always use
            // the string layout) and passed to putWaypoint and putWaypointAt for every entry.
            SharedPreferences waypointPrefs = activity.getSharedPreferences(currentDatum ? "WaypointPref" : "RefWaypointPref", Context.MODE_PRIVATE);
            boolean waypointHighPrecision;
            if (currentDatum) {
                waypointHighPrecision = waypointPrefs.getBoolean("HighPrecision", false);
            } else {
                waypointHighPrecision = true;
            }
            SharedPreferences.Editor waypointEditor = getWaypointEditor(activity, currentDatum);
            int added = 0;
            int imported = 0;
            for (int index = 0; index < fileWaypointCount; index++) {
                int number;
                boolean isNew;
                // A matched name overwrites that entry in place, with number as its 1-based
                // position. Every other waypoint is appended and numbered after the existing
                // entries and the ones added so far.
                if (allowOverwrite && ((Integer) matchIndices.get(index)).intValue() >= 0) {
                    number = ((Integer) matchIndices.get(index)).intValue() + 1;
                    isNew = false;
                } else {
                    number = existingCount + added + 1;
                    added++;
                    isNew = true;
                }
                // Lite mode checks the 1-based number against liteWaypointLimit and stops at the
                // first waypoint past it, keeping those already queued. With a limit of 10 and 8
                // existing, two new waypoints go in and the third, number 11, ends the loop.
                // Overwrites have numbers no higher than existingCount, so they pass unless the
                // store already exceeds the limit.
                if (liteMode && number > liteWaypointLimit) {
                    Toast.makeText(activity,
                            "Sorry, the lite version of this program can only store " + liteWaypointLimit
                            + " waypoints. Please upgrade to Handy GPS.", Toast.LENGTH_LONG).show();
                    break;
                }
                Waypoint waypoint = (Waypoint) gpxParser.waypoints.elementAt(index);
                if (isNew) {
                    if (currentDatum) {
                        waypoints.add(waypoint);
                    }
                    // New entries go into storedCount, the next free stored slot, and the count
                    // advances with each one.
                    putWaypoint(waypointEditor, storedCount, waypoint, waypointHighPrecision);
                    storedCount++;
                } else {
                    if (currentDatum) {
                        waypoints.set(number - 1, waypoint);
                    }
                    // Converts back to a 0-based index for putWaypointAt, which adds the 1 again
                    // when building keys.
                    number--;
                    putWaypointAt(waypointEditor, number, waypoint, waypointHighPrecision);
                }
                imported++;
            }
            // A single commit covers all waypoint writes and the new count, so the store changes
            // in one step.
            waypointEditor.putInt("NofWaypoints", storedCount);
            waypointEditor.commit();
            markDataUnexported(activity);
            SharedPreferences breadcrumbPrefs = activity.getSharedPreferences(currentDatum ? "BreadcrumbPref" : "RefBreadcrumbPref", Context.MODE_PRIVATE);
            boolean breadcrumbHighPrecision;
            if (currentDatum) {
                breadcrumbHighPrecision = breadcrumbPrefs.getBoolean("HighPrecision", false);
            } else {
                breadcrumbHighPrecision = true;
            }
            // For the current datum, the remembered last breadcrumb position is reset to zero
            // before the imported track is appended, written as text or as floats to match the
            // breadcrumb layout.
            if (currentDatum) {
                SharedPreferences.Editor lastBreadcrumbEditor = activity.getSharedPreferences("LastBreadcrumbPref", Context.MODE_PRIVATE).edit();
                if (breadcrumbHighPrecision) {
                    lastBreadcrumbEditor.putString("LastBCLonS", "0");
                    lastBreadcrumbEditor.putString("LastBCLatS", "0");
                } else {
                    lastBreadcrumbEditor.putFloat("LastBCLon", 0.0f);
                    lastBreadcrumbEditor.putFloat("LastBCLat", 0.0f);
                }
                lastBreadcrumbEditor.commit();
            }
            // Holds the stored count from before this import. A reference-datum import returns it,
            // while a current-datum import returns the new offset.
            int result = getBreadcrumbCount(activity, currentDatum);
            SharedPreferences.Editor breadcrumbEditor = getBreadcrumbEditor(activity, currentDatum);
            int trackPointsRead = 0;
            // Lite mode caps the total number of stored breadcrumbs, not the number taken from
            // this file: with liteImportLimit 500 and breadcrumbOffset 480, only 20 points are
            // imported.
            for (int index = 0; index < fileTrackPointCount && (!liteMode || breadcrumbOffset < liteImportLimit); index++) {
                PositionFix positionFix = (PositionFix) gpxParser.trackPoints.elementAt(index);
                // The first imported point always starts a new segment, so it is not joined to the
                // existing trail. Later points take their flag from segmentStarts, which runs
                // parallel to trackPoints.
                positionFix.joined = index == 0 ? false : ((Boolean) gpxParser.segmentStarts.elementAt(index)).booleanValue();
                putBreadcrumb(breadcrumbEditor, breadcrumbOffset, positionFix, breadcrumbHighPrecision);
                breadcrumbOffset++;
                trackPointsRead++;
            }
            // Commits the queued track points together with the new count and marks the data
            // unexported.
            setBreadcrumbCount(activity, breadcrumbEditor, breadcrumbOffset);
            if (currentDatum) {
                result = breadcrumbOffset;
            }
            File importedFile = new File(fileName);
            // The track part of the message appears only when points were read, giving for example
            // 3 waypoints and 120 track log points read from walk.gpx; silent suppresses the
            // toast.
            String trackText = trackPointsRead == 0 ? "" : UiHelper.appendString(trackPointsRead, " track log points", new StringBuilder(" and "));
            if (!silent) {
                Toast.makeText(activity, Integer.toString(imported) + " waypoints" + trackText + " read from " + importedFile.getName(), Toast.LENGTH_LONG)
                        .show();
            }
            return result;
        }
        // Same steps as the GPX branch, with KmlParser supplying the waypoints, track points and
        // segment flags.
        if (extension.equalsIgnoreCase(".kml")) {
            KmlParser kmlParser = new KmlParser(file);
            int fileWaypointCount = kmlParser.waypoints.size();
            int fileTrackPointCount = kmlParser.trackPoints.size();
            int storedCount = getWaypointCount(activity, currentDatum);
            int existingCount;
            if (currentDatum) {
                existingCount = waypoints.size();
            } else {
                existingCount = storedCount;
            }
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean allowOverwrite = currentDatum ? defaultSharedPreferences.getBoolean("AllowOverwriteOnImport", false) : true;
            ArrayList matchIndices = new ArrayList<>();
            ArrayList emptyList = new ArrayList<>();
            ArrayList referenceWaypoints = !currentDatum && existingCount > 0 ? loadWaypoints(activity, false) : emptyList;
            boolean conflict = false;
            for (int index = 0; index < fileWaypointCount; index++) {
                matchIndices.add(Integer.valueOf(-1));
                for (int existing = 0; existing < existingCount; existing++) {
                    String existingName;
                    if (currentDatum) {
                        existingName = ((Waypoint) waypoints.get(existing)).name;
                    } else {
                        existingName = ((Waypoint) referenceWaypoints.get(existing)).name;
                    }
                    if (existingName != null && existingName.equalsIgnoreCase(((Waypoint) kmlParser.waypoints.elementAt(index)).name)) {
                        matchIndices.set(index, existing);
                        conflict = true;
                        break;
                    }
                }
                if (conflict && !allowOverwrite) {
                    break;
                }
            }
            if (conflict && !allowOverwrite) {
                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Waypoint conflict")
                        .setMessage("This file has not been loaded because one or more waypoints with the same name already exist.\n\nTo import this file anyway, tick the \"Allow waypoints to be overwritten when importing\" option on the preferences page.")
                        .setPositiveButton("OK", new NoOpDialogClickListener(23)).show();
                // As in the GPX branch, a refused import changes nothing and returns the offset it
                // was given.
                return breadcrumbOffset;
            }
            SharedPreferences waypointPrefs = activity.getSharedPreferences(currentDatum ? "WaypointPref" : "RefWaypointPref", Context.MODE_PRIVATE);
            boolean waypointHighPrecision;
            if (currentDatum) {
                waypointHighPrecision = waypointPrefs.getBoolean("HighPrecision", false);
            } else {
                waypointHighPrecision = true;
            }
            SharedPreferences.Editor waypointEditor = getWaypointEditor(activity, currentDatum);
            int added = 0;
            int imported = 0;
            for (int index = 0; index < fileWaypointCount; index++) {
                int number;
                boolean isNew;
                if (allowOverwrite && ((Integer) matchIndices.get(index)).intValue() >= 0) {
                    number = ((Integer) matchIndices.get(index)).intValue() + 1;
                    isNew = false;
                } else {
                    number = existingCount + added + 1;
                    added++;
                    isNew = true;
                }
                if (liteMode && number > liteWaypointLimit) {
                    Toast.makeText(activity,
                            "Sorry, the lite version of this program can only store " + liteWaypointLimit
                            + " waypoints. Please upgrade to Handy GPS.", Toast.LENGTH_LONG).show();
                    break;
                }
                Waypoint waypoint = (Waypoint) kmlParser.waypoints.elementAt(index);
                if (isNew) {
                    if (currentDatum) {
                        waypoints.add(waypoint);
                    }
                    putWaypoint(waypointEditor, storedCount, waypoint, waypointHighPrecision);
                    storedCount++;
                } else {
                    if (currentDatum) {
                        waypoints.set(number - 1, waypoint);
                    }
                    number--;
                    putWaypointAt(waypointEditor, number, waypoint, waypointHighPrecision);
                }
                imported++;
            }
            waypointEditor.putInt("NofWaypoints", storedCount);
            waypointEditor.commit();
            markDataUnexported(activity);
            SharedPreferences breadcrumbPrefs = activity.getSharedPreferences(currentDatum ? "BreadcrumbPref" : "RefBreadcrumbPref", Context.MODE_PRIVATE);
            boolean breadcrumbHighPrecision;
            if (currentDatum) {
                breadcrumbHighPrecision = breadcrumbPrefs.getBoolean("HighPrecision", false);
            } else {
                breadcrumbHighPrecision = true;
            }
            if (currentDatum) {
                SharedPreferences.Editor lastBreadcrumbEditor = activity.getSharedPreferences("LastBreadcrumbPref", Context.MODE_PRIVATE).edit();
                if (breadcrumbHighPrecision) {
                    lastBreadcrumbEditor.putString("LastBCLonS", "0");
                    lastBreadcrumbEditor.putString("LastBCLatS", "0");
                } else {
                    lastBreadcrumbEditor.putFloat("LastBCLon", 0.0f);
                    lastBreadcrumbEditor.putFloat("LastBCLat", 0.0f);
                }
                lastBreadcrumbEditor.commit();
            }
            int result = getBreadcrumbCount(activity, currentDatum);
            SharedPreferences.Editor breadcrumbEditor = getBreadcrumbEditor(activity, currentDatum);
            int trackPointsRead = 0;
            for (int index = 0; index < fileTrackPointCount && (!liteMode || breadcrumbOffset < liteImportLimit); index++) {
                PositionFix positionFix = (PositionFix) kmlParser.trackPoints.elementAt(index);
                // As in the GPX branch, the first point starts a new segment and later points take
                // their flag from segmentStarts.
                positionFix.joined = index == 0 ? false : ((Boolean) kmlParser.segmentStarts.elementAt(index)).booleanValue();
                putBreadcrumb(breadcrumbEditor, breadcrumbOffset, positionFix, breadcrumbHighPrecision);
                breadcrumbOffset++;
                trackPointsRead++;
            }
            setBreadcrumbCount(activity, breadcrumbEditor, breadcrumbOffset);
            if (currentDatum) {
                result = breadcrumbOffset;
            }
            File importedFile = new File(fileName);
            String trackText = trackPointsRead == 0 ? "" : UiHelper.appendString(trackPointsRead, " track log points", new StringBuilder(" and "));
            if (!silent) {
                Toast.makeText(activity, Integer.toString(imported) + " waypoints" + trackText + " read from " + importedFile.getName(), Toast.LENGTH_LONG)
                        .show();
            }
            return result;
        }
        // CSV files carry waypoints only: a header row names the columns and each later line
        // becomes one waypoint. Breadcrumbs are never touched, and breadcrumbOffset is returned as
        // given.
        if (extension.equalsIgnoreCase(".csv")) {
            Vector csvWaypoints = new Vector<>();
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                // An empty file reads as an empty header, which lacks the required columns.
                String header = bufferedReader.readLine();
                if (header == null) {
                    header = "";
                }
                int headerLength = header.length();
                int commaCount = 0;
                boolean inQuotes = false;
                // Counts the commas outside double quotes so the loop below knows how many header
                // columns to examine.
                for (int index = 0; index < headerLength; index++) {
                    char charAt = header.charAt(index);
                    if (inQuotes) {
                        if (charAt == '"') {
                            inQuotes = false;
                        }
                    } else if (charAt == '"') {
                        inQuotes = true;
                    } else if (charAt == ',') {
                        commaCount++;
                    }
                }
                int altColumn = -1;
                int latColumn = -1;
                int descColumn = -1;
                int lonColumn = -1;
                int nameColumn = -1;
                // a header with n commas has n + 1 columns
                for (int column = 0; column <= commaCount; column++) {
                    String heading = csvField(header, column);
                    // Headings match ignoring case. Lat/Latitude, Lon/Longitude and Name are
                    // required, Alt/Altitude and Desc/Description are optional, and a repeated
                    // heading keeps the last column that carries it.
                    if (heading.compareToIgnoreCase("Lat") == 0 || heading.compareToIgnoreCase("Latitude") == 0) {
                        latColumn = column;
                    } else if (heading.compareToIgnoreCase("Lon") == 0 || heading.compareToIgnoreCase("Longitude") == 0) {
                        lonColumn = column;
                    } else if (heading.compareToIgnoreCase("Name") == 0) {
                        nameColumn = column;
                    } else if (heading.compareToIgnoreCase("Alt") == 0 || heading.compareToIgnoreCase("Altitude") == 0) {
                        altColumn = column;
                    } else if (heading.compareToIgnoreCase("Desc") == 0 || heading.compareToIgnoreCase("Description") == 0) {
                        descColumn = column;
                    }
                }
                // Without all three required columns no rows are read; the import still runs below
                // with no waypoints and reports 0 waypoints read.
                if (latColumn != -1 && lonColumn != -1 && nameColumn != -1) {
                    for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                        Waypoint waypoint = new Waypoint();
                        waypoint.name = csvFieldUnquoted(line, nameColumn);
                        double altitude = 0.0d;
                        double latitude = 0.0d;
                        try {
                            // An unparsable latitude, longitude or altitude becomes 0; unlike
                            // parseDoubleSafe, this parse does not accept a comma as decimal
                            // separator.
                            latitude = Double.parseDouble(csvFieldUnquoted(line, latColumn));
                        } catch (NumberFormatException ignored) {
                        }
                        waypoint.latitude = latitude;
                        double longitude = 0.0d;
                        try {
                            longitude = Double.parseDouble(csvFieldUnquoted(line, lonColumn));
                        } catch (NumberFormatException ignored) {
                        }
                        waypoint.longitude = longitude;
                        // Altitude and description keep the Waypoint defaults when their columns
                        // are absent.
                        if (altColumn >= 0) {
                            try {
                                altitude = Double.parseDouble(csvFieldUnquoted(line, altColumn));
                            } catch (NumberFormatException ignored) {
                            }
                            waypoint.altitude = altitude;
                        }
                        if (descColumn >= 0) {
                            waypoint.description = csvFieldUnquoted(line, descColumn);
                        }
                        csvWaypoints.add(waypoint);
                    }
                } else {
                    Toast.makeText(activity, "Lat, Lon, or Name field missing", Toast.LENGTH_LONG).show();
                }
                bufferedReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            int fileWaypointCount = csvWaypoints.size();
            int storedCount = getWaypointCount(activity, currentDatum);
            int existingCount;
            if (currentDatum) {
                existingCount = waypoints.size();
            } else {
                existingCount = storedCount;
            }
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean allowOverwrite;
            if (currentDatum) {
                allowOverwrite = defaultSharedPreferences.getBoolean("AllowOverwriteOnImport", false);
            } else {
                allowOverwrite = true;
            }
            ArrayList matchIndices = new ArrayList<>();
            ArrayList referenceWaypoints = new ArrayList<>();
            if (!currentDatum && existingCount > 0) {
                referenceWaypoints = loadWaypoints(activity, false);
            }
            boolean conflict = false;
            // Same conflict check as for GPX and KML, comparing names ignoring case.
            for (int index = 0; index < fileWaypointCount; index++) {
                matchIndices.add(Integer.valueOf(-1));
                for (int existing = 0; existing < existingCount; existing++) {
                    String existingName;
                    if (currentDatum) {
                        existingName = ((Waypoint) waypoints.get(existing)).name;
                    } else {
                        existingName = ((Waypoint) referenceWaypoints.get(existing)).name;
                    }
                    if (existingName != null && existingName.equalsIgnoreCase(((Waypoint) csvWaypoints.elementAt(index)).name)) {
                        matchIndices.set(index, existing);
                        conflict = true;
                        break;
                    }
                }
                if (conflict && !allowOverwrite) {
                    break;
                }
            }
            if (conflict && !allowOverwrite) {
                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Waypoint conflict")
                        .setMessage("This file has not been loaded because one or more waypoints with the same name already exist.\n\nTo import this file anyway, tick the \"Allow waypoints to be overwritten when importing\" option on the preferences page.")
                        .setPositiveButton("OK", new NoOpDialogClickListener(24)).show();
                return breadcrumbOffset;
            }
            SharedPreferences waypointPrefs = activity.getSharedPreferences(currentDatum ? "WaypointPref" : "RefWaypointPref", Context.MODE_PRIVATE);
            boolean waypointHighPrecision;
            if (currentDatum) {
                waypointHighPrecision = waypointPrefs.getBoolean("HighPrecision", false);
            } else {
                waypointHighPrecision = true;
            }
            SharedPreferences.Editor waypointEditor = getWaypointEditor(activity, currentDatum);
            int added = 0;
            int imported = 0;
            for (int index = 0; index < fileWaypointCount; index++) {
                int number;
                boolean isNew;
                if (allowOverwrite && ((Integer) matchIndices.get(index)).intValue() >= 0) {
                    number = ((Integer) matchIndices.get(index)).intValue() + 1;
                    isNew = false;
                } else {
                    number = existingCount + added + 1;
                    added++;
                    isNew = true;
                }
                if (liteMode && number > liteWaypointLimit) {
                    Toast.makeText(activity,
                            "Sorry, the lite version of this program can only store " + liteWaypointLimit
                            + " waypoints. Please upgrade to Handy GPS.", Toast.LENGTH_LONG).show();
                    break;
                }
                Waypoint waypoint = (Waypoint) csvWaypoints.elementAt(index);
                if (isNew) {
                    if (currentDatum) {
                        waypoints.add(waypoint);
                    }
                    putWaypoint(waypointEditor, storedCount, waypoint, waypointHighPrecision);
                    storedCount++;
                } else {
                    if (currentDatum) {
                        waypoints.set(number - 1, waypoint);
                    }
                    number--;
                    putWaypointAt(waypointEditor, number, waypoint, waypointHighPrecision);
                }
                imported++;
            }
            waypointEditor.putInt("NofWaypoints", storedCount);
            waypointEditor.commit();
            markDataUnexported(activity);
            File importedFile = new File(fileName);
            // This toast ignores silent and is always shown.
            Toast.makeText(activity, Integer.toString(imported) + " waypoints read from " + importedFile.getName(), Toast.LENGTH_LONG).show();
            return breadcrumbOffset;
        }
        // Other file types are ignored, and the offset comes back unchanged.
        return breadcrumbOffset;
    }

    /**
     * Clears AllDataExported in the default preferences, which showExportDialog reports as unsaved
     * data. The committing writers in this class call it after they change stored waypoints or
     * breadcrumbs.
     */
    public static void markDataUnexported(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("AllDataExported", false);
        editor.commit();
    }

    /**
     * With no waypoints and no breadcrumbs stored for that datum there is nothing to lose, so the
     * data counts as exported. Otherwise the flag is left as it is.
     */
    public static void refreshExportState(Context context, boolean currentDatum) {
        // Both counts are read for the same datum, so the current and reference stores are checked
        // separately.
        if (getWaypointCount(context, currentDatum) == 0 && getBreadcrumbCount(context, currentDatum) == 0) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("AllDataExported", true);
            editor.commit();
        }
    }

    public static char utmBandLetter(double latitudeDeg) {
        char[] cArr = {'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'X'};
        if (-80.0d <= latitudeDeg && latitudeDeg <= 84.0d) {
            int band = (int) Math.floor((latitudeDeg + 80.0d) / 8.0d);
            if (band >= 0 && band < 21) {
                return cArr[band];
            }
        }
        return ' ';
    }

    /**
     * Writes the current datum's waypoints and breadcrumbs to targetFile as GPX 1.1, one println
     * per element, with < and > in names, descriptions and track names replaced by _. Returns
     * false after a toast when the file cannot be opened. On success the file is passed to the
     * media scanner, a toast names title unless noToast is set, and parent is told. The extra
     * newline in each println leaves blank lines between elements, which XML parsers ignore.
     */
    public static boolean exportGpx(Context context, File targetFile, String title, String fileName, String exportDate, boolean exportWpts, boolean exportBcs, GarreLinFreeActivity parent, String gpxName, boolean noToast, boolean appendDescToName) {
        try {
            // The track name is fileName, plus _exportDate when a date is given, plus Tracklog;
            // with an empty date, Walk becomes Walk Tracklog, and each track then gets a running
            // number: Walk Tracklog 1, 2 and so on. An empty fileName gives BreadcrumbTrack.
            String trackName = !fileName.isEmpty()
                    ? ((!exportDate.isEmpty() ? fileName + "_" + exportDate : fileName) + " Tracklog").replace('<', '_').replace('>', '_')
                    : "BreadcrumbTrack";
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            PrintStream printStream = new PrintStream(fileOutputStream);
            printStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            printStream.println("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"GarreLin\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.topografix.com/GPX/gpx_overlay/0/3 http://www.topografix.com/GPX/gpx_overlay/0/3/gpx_overlay.xsd http://www.topografix.com/GPX/gpx_modified/0/1 http://www.topografix.com/GPX/gpx_modified/0/1/gpx_modified.xsd\">\n");
            printStream.println("<metadata>\n");
            printStream.println("<extensions>\n");
            printStream.println("</extensions>\n");
            printStream.println("</metadata>\n");
            // waypointCount bounds the loop over the list that loadWaypoints builds from the same
            // stored count.
            int waypointCount = getWaypointCount(context, true);
            if (exportWpts) {
                ArrayList arrayListLoadWaypoints = loadWaypoints(context, true);
                for (int index = 0; index < waypointCount; index++) {
                    Waypoint waypoint = (Waypoint) arrayListLoadWaypoints.get(index);
                    // The description is sanitised once and used both for desc and for the
                    // optional name suffix, giving for example Camp - near river.
                    String description = waypoint.description.replace('<', '_').replace('>', '_');
                    printStream.println("<wpt lat=\"" + Double.toString(clampLatitude(waypoint.latitude)) + "\" lon=\""
                            + Double.toString(clampLongitude(waypoint.longitude)) + "\">\n");
                    printStream.println("<ele>" + Double.toString(waypoint.altitude) + "</ele>\n");
                    long time = waypoint.time;
                    Date date = new Date(time);
                    // Times are written in UTC, ISO form with milliseconds and a literal Z; a
                    // waypoint time of 0 comes out as the Unix epoch.
                    DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    printStream.println("<time>" + simpleDateFormat.format(date) + "</time>\n");
                    String name = waypoint.name;
                    if (appendDescToName && description.length() > 0) {
                        name = name + " - " + description;
                    }
                    printStream.println("<name>" + name.replace('<', '_').replace('>', '_') + "</name>\n");
                    printStream.println("<desc>" + description + "</desc>\n");
                    // A symbol ending in .png is written without that extension, so camp.png gives
                    // camp. A symbol with any other ending gives an empty sym element, and no
                    // symbol gives Waypoint.
                    if (waypoint.symbol.length() > 0) {
                        String symbolName = "";
                        if (waypoint.symbol.endsWith(".png") || waypoint.symbol.endsWith(".PNG")) {
                            String symbol = waypoint.symbol;
                            symbolName = symbol.substring(0, symbol.length() - 4);
                        }
                        printStream.println("<sym>" + symbolName + "</sym>\n");
                    } else {
                        printStream.println("<sym>Waypoint</sym>\n");
                    }
                    printStream.println("<type>Summit</type>\n");
                    printStream.println("<extensions>\n");
                    printStream.println("<label xmlns=\"http://www.topografix.com/GPX/gpx_overlay/0/3\">\n");
                    // The overlay label repeats the plain name without the appended description.
                    printStream.println("<label_text>" + waypoint.name.replace('<', '_').replace('>', '_') + "</label_text>\n");
                    printStream.println("</label>\n");
                    printStream.println("</extensions>\n");
                    printStream.println("</wpt>\n");
                }
            }
            // Breadcrumbs become tracks: each point after the first whose joined flag is false
            // closes the current trk and opens the next, and every trk is numbered from 1 and
            // holds one trkseg.
            if (exportBcs) {
                int breadcrumbCount = getBreadcrumbCount(context, true);
                if (breadcrumbCount > 0) {
                    printStream.println("<trk>\n");
                    printStream.println("<name>" + trackName + " 1</name>\n");
                    printStream.println("<desc></desc>\n");
                    printStream.println("<type>GPS Tracklog</type>\n");
                    printStream.println("<extensions>\n");
                    printStream.println("<label xmlns=\"http://www.topografix.com/GPX/gpx_overlay/0/3\">\n");
                    printStream.println("<label_text>" + trackName + " 1</label_text>\n");
                    printStream.println("</label>\n");
                    printStream.println("</extensions>\n");
                    printStream.println("<trkseg>\n");
                    ArrayList arrayListLoadBreadcrumbs = loadBreadcrumbs(context, true);
                    int segment = 1;
                    for (int index = 0; index < breadcrumbCount; index++) {
                        PositionFix positionFix = (PositionFix) arrayListLoadBreadcrumbs.get(index);
                        double longitude = clampLongitude(positionFix.longitude);
                        double latitude = clampLatitude(positionFix.latitude);
                        boolean joined = positionFix.joined;
                        double altitude = positionFix.altitude;
                        long time = positionFix.time;
                        if (!joined && index > 0) {
                            segment++;
                            printStream.println("</trkseg>\n");
                            printStream.println("</trk>\n");
                            printStream.println("<trk>\n");
                            printStream.println("<name>" + trackName + " " + Integer.toString(segment) + "</name>\n");
                            printStream.println("<desc></desc>\n");
                            printStream.println("<type>GPS Tracklog</type>\n");
                            printStream.println("<extensions>\n");
                            printStream.println("<label xmlns=\"http://www.topografix.com/GPX/gpx_overlay/0/3\">\n");
                            printStream.println("<label_text>" + trackName + " " + Integer.toString(segment) + "</label_text>\n");
                            printStream.println("</label>\n");
                            printStream.println("</extensions>\n");
                            printStream.println("<trkseg>\n");
                        }
                        printStream.println("<trkpt lat=\"" + Double.toString(latitude) + "\" lon=\"" + Double.toString(longitude)
                                + "\">\n");
                        printStream.println("<ele>" + Double.toString(altitude) + "</ele>\n");
                        Date date = new Date(time);
                        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        printStream.println("<time>" + simpleDateFormat.format(date) + "</time>\n");
                        printStream.println("</trkpt>\n");
                    }
                    printStream.println("</trkseg>\n");
                    printStream.println("</trk>\n");
                }
            }
            printStream.println("<extensions>\n");
            printStream.println("</extensions>\n");
            printStream.println("</gpx>\n");
            printStream.flush();
            printStream.close();
        } catch (IOException e) {
            // PrintStream records write errors internally instead of throwing, so this handler is
            // reached when the FileOutputStream cannot be opened.
            Toast.makeText(context, "IOException occurred\n" + e.toString(), Toast.LENGTH_LONG).show();
            return false;
        }
        try {
            // The media scan is best-effort; any exception is ignored, and the export still counts
            // as successful.
            MediaScannerConnection.scanFile(context, new String[]{targetFile.getAbsolutePath()}, null, null);
        } catch (Exception ignored) {
        }
        if (!noToast) {
            Toast.makeText(context, title + " saved to internal storage", Toast.LENGTH_LONG).show();
        }
        // When given, the main screen hears that the file was saved.
        if (parent != null) {
            parent.onGpxSaved(context, gpxName, true);
        }
        return true;
    }

    /**
     * Writes the current datum's waypoints and breadcrumbs as KML: one shared line style, an icon
     * style for each symbol actually used, a Placemark per waypoint, and a Placemark per track
     * segment drawn as a line or, with exportAsFilled, as a closed polygon.
     * AddTimestampsToWaypoints (on by default) adds Time= text to descriptions, and
     * AddKMLTimestampTags adds TimeStamp elements. The return value, toasts and parent callback
     * work as in exportGpx.
     */
    public static boolean exportKml(Context context, File targetFile, String title, String fileName, String exportDate, boolean exportWpts, boolean exportBcs, boolean exportAsFilled, GarreLinFreeActivity parent, String kmlName, boolean noToast, boolean appendDescToNameOnExport) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean addTimestamps = defaultSharedPreferences.getBoolean("AddTimestampsToWaypoints", true);
        boolean addTimestampTags = defaultSharedPreferences.getBoolean("AddKMLTimestampTags", false);
        String utcOffset;
        if (addTimestampTags) {
            // The offset is taken once from the current time and attached to every TimeStamp after
            // the seconds; an offset of +10 hours appears as +10:00.
            utcOffset = formatDegreesMinutes(getTimeZoneOffsetHours(Calendar.getInstance()));
        } else {
            utcOffset = "";
        }
        try {
            String trackName = "BreadcrumbTrack";
            if (!fileName.isEmpty()) {
                trackName = ((!exportDate.isEmpty() ? fileName + "_" + exportDate : fileName) + " Tracklog").replace('<', '_').replace('>', '_');
            }
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            PrintStream printStream = new PrintStream(fileOutputStream);
            printStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            printStream.println("<kml xmlns=\"http://earth.google.com/kml/2.1\"><Document>");
            printStream.println("<Style id=\"mystyle\">");
            printStream.println("<LineStyle><color>ff00ffff</color><width>2</width></LineStyle>");
            printStream.println("<PolyStyle><color>80ffffff</color></PolyStyle>");
            printStream.println("</Style>");
            int waypointCount = getWaypointCount(context, true);
            if (exportWpts) {
                ArrayList symbols = new ArrayList<>();
                String symbolsPath = context.getExternalFilesDir(null).getAbsolutePath() + "/Symbols";
                File symbolsFolder = new File(symbolsPath);
                // On first use the Symbols folder is created and filled with the bundled images by
                // copySymbolAssets; an existing folder is left as it is.
                if (!symbolsFolder.exists()) {
                    symbolsFolder.mkdirs();
                    copySymbolAssets(context, symbolsPath);
                }
                FileTypeFilter symbolFilter = new FileTypeFilter(0);
                symbols.clear();
                File[] symbolFiles = symbolsFolder.listFiles(symbolFilter);
                if (symbolFiles != null) {
                    // The sorted order fixes each symbol's index, and that index names its style
                    // (icon0, icon1 and so on) both where the styles are declared and where
                    // waypoints refer to them.
                    Arrays.sort(symbolFiles, new SortComparator(1));
                    for (File symbolFile : symbolFiles) {
                        symbols.add(symbolFile.getName());
                    }
                }
                ArrayList arrayListLoadWaypoints = loadWaypoints(context, true);
                if (symbols.size() > 0) {
                    // A style is declared only for symbols that at least one waypoint uses; its
                    // href is the bare file name, a relative reference.
                    for (int symbolIndex = 0; symbolIndex < symbols.size(); symbolIndex++) {
                        for (int index = 0; index < waypointCount; index++) {
                            Waypoint waypoint = (Waypoint) arrayListLoadWaypoints.get(index);
                            if (((String) symbols.get(symbolIndex)).compareTo(waypoint.symbol) == 0) {
                                printStream.println("<Style id=\"icon" + Integer.toString(symbolIndex)
                                        + "\"><IconStyle><Icon><href>" + (String) symbols.get(symbolIndex)
                                        + "</href></Icon></IconStyle></Style>\n");
                                break;
                            }
                        }
                    }
                }
                for (int index = 0; index < waypointCount; index++) {
                    Waypoint waypoint = (Waypoint) arrayListLoadWaypoints.get(index);
                    // The Date getters return fields in the device's default time zone, so both
                    // the Time= text and the TimeStamp values are local times.
                    Date date = new Date(waypoint.time);
                    int year = date.getYear() + 1900;
                    int month = date.getMonth() + 1;
                    int day = date.getDate();
                    int hours = date.getHours();
                    int minutes = date.getMinutes();
                    int seconds = date.getSeconds();
                    String description;
                    if (waypoint.description.length() > 0) {
                        String rawDescription = waypoint.description;
                        // A description longer than five characters that starts with <html in any
                        // case is dropped; any other description has its angle brackets replaced
                        // by _.
                        if (rawDescription.length() <= 5 || !rawDescription.substring(0, 5).equalsIgnoreCase("<html")) {
                            description = rawDescription.replace('<', '_').replace('>', '_');
                        } else {
                            description = "";
                        }
                    } else {
                        description = "";
                    }
                    String styleUrl = "";
                    if (waypoint.symbol.length() > 0) {
                        int symbolIndex = -1;
                        for (int candidate = 0; candidate < symbols.size(); candidate++) {
                            if (((String) symbols.get(candidate)).compareTo(waypoint.symbol) == 0) {
                                symbolIndex = candidate;
                                break;
                            }
                        }
                        if (symbolIndex >= 0) {
                            styleUrl = "<styleUrl>#icon" + Integer.toString(symbolIndex) + "</styleUrl>";
                        }
                    }
                    String name = waypoint.name;
                    if (appendDescToNameOnExport && description.length() > 0) {
                        name = name + " - " + description;
                    }
                    String safeName = name.replace('<', '_').replace('>', '_');
                    // The semicolon separates the time from the description only when a
                    // description exists, for example Time=... 08:15:00;Camp.
                    String separator = description.length() > 0 ? ";" : "";
                    String timeText;
                    if (addTimestamps) {
                        timeText = "Time=" + String.format("%04d", Integer.valueOf(year)) + "-"
                                + String.format("%02d", Integer.valueOf(month)) + "-"
                                + String.format("%02d", Integer.valueOf(day)) + " "
                                + String.format("%02d", Integer.valueOf(hours)) + ":"
                                + String.format("%02d", Integer.valueOf(minutes)) + ":"
                                + String.format("%02d", Integer.valueOf(seconds)) + separator;
                    } else {
                        timeText = "";
                    }
                    String placemark = "<Placemark>" + styleUrl + "<name>" + safeName + "</name><description>" + timeText + description
                            + "</description>";
                    if (addTimestampTags) {
                        String timeStamp = "<TimeStamp><when>" + String.format("%04d", Integer.valueOf(year)) + "-"
                                + String.format("%02d", Integer.valueOf(month)) + "-"
                                + String.format("%02d", Integer.valueOf(day)) + "T"
                                + String.format("%02d", Integer.valueOf(hours)) + ":"
                                + String.format("%02d", Integer.valueOf(minutes)) + ":"
                                + String.format("%02d", Integer.valueOf(seconds)) + utcOffset + "</when></TimeStamp>";
                        placemark = placemark + timeStamp;
                    }
                    // Coordinates follow KML order, longitude then latitude then altitude, with
                    // both angles clamped to their valid ranges.
                    printStream.println(placemark + "<Point><coordinates>" + Double.toString(clampLongitude(waypoint.longitude)) + ","
                            + Double.toString(clampLatitude(waypoint.latitude)) + "," + Double.toString(waypoint.altitude)
                            + "</coordinates></Point></Placemark>");
                }
            }
            if (exportBcs) {
                int breadcrumbCount = getBreadcrumbCount(context, true);
                if (breadcrumbCount > 0) {
                    ArrayList arrayListLoadBreadcrumbs = loadBreadcrumbs(context, true);
                    String trackDescription;
                    String trackTimeStamp;
                    // breadcrumbCount > 0 here and loadBreadcrumbs returns that many entries, so
                    // the first breadcrumb's time labels the first track Placemark.
                    if (arrayListLoadBreadcrumbs.size() > 0) {
                        Date date = new Date(((PositionFix) arrayListLoadBreadcrumbs.get(0)).time);
                        int year = date.getYear() + 1900;
                        int month = date.getMonth() + 1;
                        int day = date.getDate();
                        int hours = date.getHours();
                        int minutes = date.getMinutes();
                        int seconds = date.getSeconds();
                        String timeText;
                        if (addTimestamps) {
                            timeText = "Time=" + String.format("%04d", Integer.valueOf(year)) + "-"
                                    + String.format("%02d", Integer.valueOf(month)) + "-"
                                    + String.format("%02d", Integer.valueOf(day)) + " "
                                    + String.format("%02d", Integer.valueOf(hours)) + ":"
                                    + String.format("%02d", Integer.valueOf(minutes)) + ":"
                                    + String.format("%02d", Integer.valueOf(seconds));
                        } else {
                            timeText = "";
                        }
                        trackDescription = "<description>" + timeText + "</description>";
                        trackTimeStamp = addTimestampTags ? "<TimeStamp><when>" + String.format("%04d", Integer.valueOf(year)) + "-"
                                + String.format("%02d", Integer.valueOf(month)) + "-"
                                + String.format("%02d", Integer.valueOf(day)) + "T"
                                + String.format("%02d", Integer.valueOf(hours)) + ":"
                                + String.format("%02d", Integer.valueOf(minutes)) + ":"
                                + String.format("%02d", Integer.valueOf(seconds)) + utcOffset + "</when></TimeStamp>" : "";
                    } else {
                        trackTimeStamp = "";
                        trackDescription = "";
                    }
                    // trackName is built as in exportGpx; each segment gets its own Placemark,
                    // numbered from 1.
                    printStream.println("<Placemark><name>" + trackName + " 1</name>" + trackDescription + trackTimeStamp
                            + "<styleUrl>#mystyle</styleUrl>");
                    if (exportAsFilled) {
                        printStream.println("<Polygon>");
                        printStream.println("<outerBoundaryIs>");
                        printStream.println("<LinearRing>");
                        printStream.println("<coordinates>");
                    } else {
                        printStream.println("<LineString><tessellate>1</tessellate>");
                        printStream.println("<coordinates>");
                    }
                    double latitude = 0.0d;
                    double firstLatitude = 0.0d;
                    double longitude = 0.0d;
                    double firstLongitude = 0.0d;
                    double firstAltitude = 0.0d;
                    // firstLatitude, firstLongitude and firstAltitude remember the first point of
                    // the current segment so a polygon ring can be closed back to it.
                    boolean segmentStart = true;
                    int segment = 1;
                    for (int index = 0; index < breadcrumbCount; index++) {
                        PositionFix positionFix = (PositionFix) arrayListLoadBreadcrumbs.get(index);
                        longitude = clampLongitude(positionFix.longitude);
                        latitude = clampLatitude(positionFix.latitude);
                        double altitude = positionFix.altitude;
                        boolean joined = positionFix.joined;
                        if (segmentStart) {
                            firstLatitude = latitude;
                            firstLongitude = longitude;
                            firstAltitude = altitude;
                            segmentStart = false;
                        }
                        // A point not joined to the previous one ends the current segment. The
                        // previous point is compared with the segment's first point to decide
                        // whether a closing vertex is needed, a new Placemark opens with this
                        // point's time, and this point becomes the new segment's first.
                        if (!joined && index > 0) {
                            segment++;
                            Date date = new Date(positionFix.time);
                            int year = date.getYear() + 1900;
                            int month = date.getMonth() + 1;
                            int day = date.getDate();
                            int hours = date.getHours();
                            int minutes = date.getMinutes();
                            int seconds = date.getSeconds();
                            String segmentDescription = "<description>" + (addTimestamps
                                    ? "Time=" + String.format("%04d", Integer.valueOf(year)) + "-"
                                    + String.format("%02d", Integer.valueOf(month)) + "-"
                                    + String.format("%02d", Integer.valueOf(day)) + " "
                                    + String.format("%02d", Integer.valueOf(hours)) + ":"
                                    + String.format("%02d", Integer.valueOf(minutes)) + ":"
                                    + String.format("%02d", Integer.valueOf(seconds)) : "") + "</description>";
                            PositionFix previousFix = (PositionFix) arrayListLoadBreadcrumbs.get(index - 1);
                            double previousLatitude = clampLatitude(previousFix.latitude);
                            double previousLongitude = clampLongitude(previousFix.longitude);
                            if (exportAsFilled) {
                                // A ring is closed by repeating its first vertex only when its
                                // last vertex differs from it: points A, B, C are written as A, B,
                                // C, A, while A, B, C, A stays as it is.
                                if (previousLatitude != firstLatitude || previousLongitude != firstLongitude) {
                                    printStream.println(Double.toString(firstLongitude) + "," + Double.toString(firstLatitude) + ","
                                            + Double.toString(firstAltitude));
                                }
                                printStream.println("</coordinates>");
                                printStream.println("</LinearRing>");
                                printStream.println("</outerBoundaryIs>");
                                printStream.println("</Polygon>");
                            } else {
                                printStream.println("</coordinates>");
                                printStream.println("</LineString>");
                            }
                            printStream.println("</Placemark>");
                            printStream.println("<Placemark><name>" + trackName + " " + Integer.toString(segment) + "</name>" + segmentDescription
                                    + "<styleUrl>#mystyle</styleUrl>");
                            if (exportAsFilled) {
                                printStream.println("<Polygon>");
                                printStream.println("<outerBoundaryIs>");
                                printStream.println("<LinearRing>");
                                printStream.println("<coordinates>");
                            } else {
                                printStream.println("<LineString><tessellate>1</tessellate>");
                                printStream.println("<coordinates>");
                            }
                            firstLatitude = latitude;
                            firstLongitude = longitude;
                            firstAltitude = altitude;
                        }
                        // Every point, including the one that opened a new segment, is written
                        // into the current coordinates list.
                        printStream.println(Double.toString(longitude) + "," + Double.toString(latitude) + "," + Double.toString(altitude));
                    }
                    // The last segment is closed the same way, using the clamped coordinates of
                    // the final point.
                    if (exportAsFilled) {
                        if (latitude != firstLatitude || longitude != firstLongitude) {
                            printStream.println(Double.toString(firstLongitude) + "," + Double.toString(firstLatitude) + ","
                                    + Double.toString(firstAltitude));
                        }
                        printStream.println("</coordinates>");
                        printStream.println("</LinearRing>");
                        printStream.println("</outerBoundaryIs>");
                        printStream.println("</Polygon>");
                    } else {
                        printStream.println("</coordinates>");
                        printStream.println("</LineString>");
                    }
                    printStream.println("</Placemark>");
                }
            }
            printStream.println("</Document></kml>");
            printStream.flush();
            printStream.close();
        } catch (IOException e) {
            Toast.makeText(context, "IOException occurred\n" + e.toString(), Toast.LENGTH_LONG).show();
            return false;
        }
        try {
            MediaScannerConnection.scanFile(context, new String[]{targetFile.getAbsolutePath()}, null, null);
        } catch (Exception ignored) {
        }
        if (!noToast) {
            Toast.makeText(context, title + " saved to internal storage", Toast.LENGTH_LONG).show();
        }
        // When given, the main screen hears that the file was saved.
        if (parent != null) {
            parent.onKmlSaved(context, kmlName);
        }
        return true;
    }

    /**
     * Adds one waypoint at number NofWaypoints + 1 of the current store, in the store's layout,
     * and writes the new count in the same commit so the entry and its count appear together. With
     * 4 stored, the new entry gets keys numbered 5 and the count becomes 5.
     */
    public static void appendWaypoint(Context context, Waypoint waypoint) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
        int number = sharedPreferences.getInt("NofWaypoints", 0) + 1;
        boolean highPrecision = sharedPreferences.getBoolean("HighPrecision", false);
        SharedPreferences.Editor editorEdit = sharedPreferences.edit();
        if (highPrecision) {
            DecimalFormat decimalFormatCreateNumberFormat = createNumberFormat("#.########");
            DecimalFormat decimalFormatCreateNumberFormat2 = createNumberFormat("#.##");
            editorEdit.putString(UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendInt(number, new StringBuilder("N")), waypoint.name, "Y")), decimalFormatCreateNumberFormat.format(waypoint.latitude));
            editorEdit.putString(UiHelper.appendInt(number, new StringBuilder("X")), decimalFormatCreateNumberFormat.format(waypoint.longitude));
            editorEdit.putString(UiHelper.appendInt(number, new StringBuilder("Z")), decimalFormatCreateNumberFormat2.format(waypoint.altitude));
            editorEdit.putLong(UiHelper.appendInt(number, new StringBuilder("T")), waypoint.time);
            editorEdit.putFloat(UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendInt(number, new StringBuilder("D")), waypoint.description, "S")), waypoint.symbol, "F")), waypoint.routeNote, "B")), waypoint.routeLabel, "O")), waypoint.orientation);
        } else {
            editorEdit.putFloat(UiHelper.appendString(number, "Lat", UiHelper.putStringAndStartBuilder(editorEdit, UiHelper.appendString(number, "Name", new StringBuilder("Waypoint")), waypoint.name, "Waypoint")), (float) waypoint.latitude);
            editorEdit.putFloat(UiHelper.appendString(number, "Lon", new StringBuilder("Waypoint")), (float) waypoint.longitude);
            editorEdit.putFloat(UiHelper.appendString(number, "Alt", new StringBuilder("Waypoint")), (float) waypoint.altitude);
            editorEdit.putLong(UiHelper.appendString(number, "Time", new StringBuilder("Waypoint")), waypoint.time);
            editorEdit.putString(UiHelper.appendString(number, "Desc", new StringBuilder("Waypoint")), waypoint.description);
        }
        editorEdit.putInt("NofWaypoints", number);
        editorEdit.commit();
        markDataUnexported(context);
    }

    /**
     * Queues one breadcrumb at 0-based waypointId (keys numbered waypointId + 1) in the layout
     * chosen by highPrecision, without committing or changing the count; loadBreadcrumbs reads
     * these keys. The string layout keeps 8 decimals of longitude and latitude and 2 of altitude,
     * and the float layout about 7 significant digits.
     */
    public static void putBreadcrumb(SharedPreferences.Editor editor, int waypointId, PositionFix p, boolean highPrecision) {
        String number = Integer.toString(waypointId + 1);
        if (highPrecision) {
            NumberFormat decimalFormatCreateNumberFormat = createNumberFormat("#.########");
            NumberFormat decimalFormatCreateNumberFormat2 = createNumberFormat("#.##");
            editor.putString(StringHelper.join("X", number), decimalFormatCreateNumberFormat.format(p.longitude));
            editor.putString(StringHelper.join("Y", number), decimalFormatCreateNumberFormat.format(p.latitude));
            editor.putString(StringHelper.join("Z", number), decimalFormatCreateNumberFormat2.format(p.altitude));
            editor.putLong(StringHelper.join("T", number), p.time);
            editor.putBoolean("J" + number, p.joined);
            return;
        }
        editor.putFloat(StringHelper.join("BCX", number), (float) p.longitude);
        editor.putFloat("BCY" + number, (float) p.latitude);
        editor.putFloat("BCZ" + number, (float) p.altitude);
        editor.putLong("BCT" + number, p.time);
        editor.putBoolean("BCJ" + number, p.joined);
    }

    /**
     * Queues one waypoint at 0-based waypointId without committing or changing the count, writing
     * the same keys as putWaypointAt. importFile uses it for new entries at the next free slot and
     * sets NofWaypoints itself.
     */
    public static void putWaypoint(SharedPreferences.Editor editor, int waypointId, Waypoint w, boolean highPrecision) {
        int number = waypointId + 1;
        if (highPrecision) {
            NumberFormat numberFormatCreateNumberFormat = createNumberFormat("#.########");
            NumberFormat numberFormatCreateNumberFormat2 = createNumberFormat("#.##");
            editor.putString(UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editor, UiHelper.appendInt(number, new StringBuilder("N")), w.name, "Y")), numberFormatCreateNumberFormat.format(w.latitude));
            editor.putString(UiHelper.appendInt(number, new StringBuilder("X")), numberFormatCreateNumberFormat.format(w.longitude));
            editor.putString(UiHelper.appendInt(number, new StringBuilder("Z")), numberFormatCreateNumberFormat2.format(w.altitude));
            editor.putLong(UiHelper.appendInt(number, new StringBuilder("T")), w.time);
            editor.putFloat(UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editor, UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editor, UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editor, UiHelper.appendInt(number, UiHelper.putStringAndStartBuilder(editor, UiHelper.appendInt(number, new StringBuilder("D")), w.description, "S")), w.symbol, "F")), w.routeNote, "B")), w.routeLabel, "O")), w.orientation);
            return;
        }
        editor.putFloat(UiHelper.appendString(number, "Lat", UiHelper.putStringAndStartBuilder(editor, UiHelper.appendString(number, "Name", new StringBuilder("Waypoint")), w.name, "Waypoint")), (float) w.latitude);
        editor.putFloat(UiHelper.appendString(number, "Lon", new StringBuilder("Waypoint")), (float) w.longitude);
        editor.putFloat(UiHelper.appendString(number, "Alt", new StringBuilder("Waypoint")), (float) w.altitude);
        editor.putLong(UiHelper.appendString(number, "Time", new StringBuilder("Waypoint")), w.time);
        editor.putString(UiHelper.appendString(number, "Desc", new StringBuilder("Waypoint")), w.description);
    }

    /**
     * Turns a latitude and longitude into the two display strings of a CoordResult for the chosen
     * datum. With geographic set these are the converted longitude and latitude, formatted with
     * W/E and S/N letters; otherwise they are projected easting and northing with the given number
     * of decimals. When zoneText is given it also receives the UTM zone and band letter.
     */
    public static CoordResult convertCoordinates(double latitude, double longitude, Context context, boolean forceDegrees, String datum, boolean geographic, String angleFormat, EditText zoneText, int decimals, int degreeDecimals, int minuteDecimals, int secondDecimals) {
        CoordResult coordResult = new CoordResult(5);
        // DatumIndex.ordinal resolves datum codes; a result of 5 is folded into 7, and the same
        // folding is applied to the target below.
        int resolvedSource = DatumIndex.ordinal(3);
        int sourceDatum = resolvedSource == 5 ? 7 : resolvedSource;
        int datumCode;
        // Datum names map to codes: AGD84 to 2, GDA94 to 3, GDA2020 to 9, Custom to 8, and
        // anything else to 1.
        if (datum.equals("AGD84")) {
            datumCode = 2;
        } else if (datum.equals("GDA94")) {
            datumCode = 3;
        } else if (datum.equals("GDA2020")) {
            datumCode = 9;
        } else if (datum.equals("Custom")) {
            datumCode = 8;
        } else {
            datumCode = 1;
        }
        int targetDatum = DatumIndex.ordinal(datumCode);
        if (targetDatum == 5) {
            targetDatum = 7;
        }
        // The zone comes from the longitude in 6-degree steps, clamped to 1..60. Longitude 151.2
        // with latitude -33.9 (band H) shows 56H; outside the band range only the number is shown.
        int zone = ((int) ((longitude + 180.0d) / 6.0d)) + 1;
        if (zone < 1) {
            zone = 1;
        }
        if (zone > 60) {
            zone = 60;
        }
        char bandLetter = utmBandLetter(latitude);
        if (zoneText != null) {
            if (bandLetter != ' ') {
                zoneText.setText(Integer.toString(zone) + bandLetter);
            } else {
                zoneText.setText(Integer.toString(zone));
            }
        }
        if (targetDatum == 7) {
            // User-defined datum and projection read from the preferences
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Each parsed preference replaces its default in turn. A bad entry ends the parsing,
            // so the parameters after it keep these defaults, and a toast reports the failure.
            double[] helmertParams = {0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d};
            double falseNorthing = latitude < 0.0d ? 1E07 : 0.0d;
            double falseEasting = 500000.0d;
            double scaleFactor = 0.9996d;
            double semiMajorAxis = 0.0d;
            double inverseFlattening = 0.0d;
            double latOrigin = 0.0d;
            double lonOrigin = 0.0d;
            boolean useLonOrigin = false;
            double enToMetres = 1.0d;
            boolean useAffine = false;
            double affineA = 1.0d;
            double affineB = 0.0d;
            double affineC = 0.0d;
            double affineD = 0.0d;
            double affineE = 1.0d;
            double affineF = 0.0d;
            try {
                semiMajorAxis = Double.parseDouble(defaultSharedPreferences.getString("CustomAstr", "6378137"));
                inverseFlattening = Double.parseDouble(defaultSharedPreferences.getString("CustomInvFstr", "298.257224"));
                helmertParams[0] = Double.parseDouble(defaultSharedPreferences.getString("CustomDXstr", "0"));
                helmertParams[1] = Double.parseDouble(defaultSharedPreferences.getString("CustomDYstr", "0"));
                helmertParams[2] = Double.parseDouble(defaultSharedPreferences.getString("CustomDZstr", "0"));
                helmertParams[3] = Double.parseDouble(defaultSharedPreferences.getString("CustomRXstr", "0"));
                helmertParams[4] = Double.parseDouble(defaultSharedPreferences.getString("CustomRYstr", "0"));
                helmertParams[5] = Double.parseDouble(defaultSharedPreferences.getString("CustomRZstr", "0"));
                helmertParams[6] = Double.parseDouble(defaultSharedPreferences.getString("CustomSstr", "0"));
                falseEasting = Double.parseDouble(defaultSharedPreferences.getString("CustomFEstr", "500000"));
                // A successful parse replaces the hemisphere-based default with the stored value,
                // whose own default is 10000000 for either hemisphere.
                falseNorthing = Double.parseDouble(defaultSharedPreferences.getString("CustomFNstr", "10000000"));
                scaleFactor = Double.parseDouble(defaultSharedPreferences.getString("CustomKstr", "0.9996"));
                latOrigin = Double.parseDouble(defaultSharedPreferences.getString("CustomLatOriginstr", "0"));
                lonOrigin = Double.parseDouble(defaultSharedPreferences.getString("CustomLonOriginstr", "0"));
                useLonOrigin = defaultSharedPreferences.getBoolean("CustomUseLonOrigin", false);
                enToMetres = Double.parseDouble(defaultSharedPreferences.getString("CustomENToMetresStr", "1.0"));
                useAffine = defaultSharedPreferences.getBoolean("CustomUseAffine", false);
                affineA = Double.parseDouble(defaultSharedPreferences.getString("CustomAffineAStr", "1.0"));
                affineB = Double.parseDouble(defaultSharedPreferences.getString("CustomAffineBStr", "0.0"));
                affineC = Double.parseDouble(defaultSharedPreferences.getString("CustomAffineCStr", "0.0"));
                affineD = Double.parseDouble(defaultSharedPreferences.getString("CustomAffineDStr", "0.0"));
                affineE = Double.parseDouble(defaultSharedPreferences.getString("CustomAffineEStr", "1.0"));
                affineF = Double.parseDouble(defaultSharedPreferences.getString("CustomAffineFStr", "0.0"));
            } catch (Exception e) {
                Toast.makeText(context, "Could not retrieve custom datum parameters", Toast.LENGTH_LONG).show();
            }
            // With a fixed longitude origin the zone field shows N/A, and zone 0 is passed to the
            // projection below.
            if (useLonOrigin && zoneText != null) {
                zoneText.setText("N/A");
            }
            double[] ellipsoidParams = GeodeticConverter.ELLIPSOID_PARAMS;
            Vec2 converted = new Vec2();
            double flattening = 1.0d / inverseFlattening;
            // With no rotations and no scale, a three-parameter Molodensky shift from WGS84 is
            // used, with the translation signs flipped and the axis and flattening differences
            // taken against WGS84. Otherwise the point goes to Cartesian coordinates on WGS84,
            // through a seven-parameter Helmert transform, and back to geodetic on the custom
            // ellipsoid.
            if (helmertParams[3] == 0.0d && helmertParams[4] == 0.0d && helmertParams[5] == 0.0d && helmertParams[6] == 0.0d) {
                ProfileSample shifted = GeodeticConverter.molodenskyShift(longitude, latitude, 0.0d - helmertParams[0], 0.0d - helmertParams[1], 0.0d - helmertParams[2], semiMajorAxis, flattening, semiMajorAxis - 6.378137E06,
                        flattening - 0.0033528106647474805d);
                converted.x = shifted.x;
                converted.y = shifted.y;
            } else {
                ProfileSample cartesian = GeodeticConverter.geodeticToCartesian(latitude, longitude, 6.378137E06, 298.257223563d);
                ProfileSample transformed = GeodeticConverter.helmertTransform(cartesian.x, cartesian.y, cartesian.z, helmertParams, false);
                Vec2 geodetic = GeodeticConverter.cartesianToGeodetic(transformed.x, transformed.y, transformed.z, semiMajorAxis, inverseFlattening);
                converted.x = geodetic.x;
                converted.y = geodetic.y;
            }
            if (!geographic) {
                double convertedLat = converted.y;
                double degToRad = GeodeticConverter.DEG_TO_RAD;
                // Eccentricity squared is 2f - f²; for inverse flattening 298.257223563 that is
                // about 0.00669438.
                converted = GeodeticConverter.gaussKrugerForward(converted.x * degToRad, convertedLat * degToRad, useLonOrigin ? 0 : zone, falseEasting, falseNorthing, semiMajorAxis, 2.0d * flattening - flattening * flattening, lonOrigin,
                        latOrigin, scaleFactor);
            }
            if (useAffine) {
                double easting = converted.x;
                double northing = converted.y;
                // Affine step: the new easting is affineA·easting + affineB·northing + affineC and
                // the new northing is affineD·easting + affineE·northing + affineF. It applies to
                // projected and geographic values alike.
                converted.x = affineB * northing + affineA * easting + affineC;
                converted.y = affineE * northing + affineD * easting + affineF;
            }
            double first = converted.x;
            double second = converted.y;
            if (geographic) {
                coordResult.first = GeodeticConverter.formatCoordinate(first, forceDegrees ? "Deg" : angleFormat, "W", "E", degreeDecimals, minuteDecimals, secondDecimals);
                coordResult.second = GeodeticConverter.formatCoordinate(second, forceDegrees ? "Deg" : angleFormat, "S", "N", degreeDecimals, minuteDecimals, secondDecimals);
            } else {
                // Projected values are divided by enToMetres before formatting, so a value of
                // 0.3048 turns 1000 m into about 3280.84.
                coordResult.first = GeodeticConverter.formatDecimal(first / enToMetres, decimals);
                coordResult.second = GeodeticConverter.formatDecimal(second / enToMetres, decimals);
            }
            return coordResult;
        }
        // Named datums are converted from the resolved source to the target, then either formatted
        // as angles or projected with the datum code, the zone and the hemisphere of the input
        // latitude.
        Vec2 converted = GeodeticConverter.convertDatum(latitude, longitude, sourceDatum, targetDatum);
        double first = converted.x;
        double second = converted.y;
        if (geographic) {
            coordResult.first = GeodeticConverter.formatCoordinate(first, forceDegrees ? "Deg" : angleFormat, "W", "E", degreeDecimals, minuteDecimals, secondDecimals);
            coordResult.second = GeodeticConverter.formatCoordinate(second, forceDegrees ? "Deg" : angleFormat, "S", "N", degreeDecimals, minuteDecimals, secondDecimals);
            return coordResult;
        }
        Vec2 projected = GeodeticConverter.createProjection(datumCode, zone, latitude < 0.0d).toPlane(first, second);
        coordResult.first = GeodeticConverter.formatDecimal(projected.x, decimals);
        coordResult.second = GeodeticConverter.formatDecimal(projected.y, decimals);
        return coordResult;
    }

    /**
     * Inverse UTM for a given zone and hemisphere, using the same projection code as
     * fromUtmOffset.
     */
    public static Vec2 utmToGeographic(double easting, double northing, int utmZone, boolean isSouth) {
        return GeodeticConverter.createProjection(7, utmZone, isSouth).toGeographic(easting, northing);
    }

    /**
     * Streams one asset to destination in 1 KB chunks, creating only the immediate parent folder
     * and overwriting any existing file. Any failure, such as a missing asset or an unwritable
     * path, is printed and otherwise ignored.
     */
    public static void copyAsset(Context context, String assetName, String destination) {
        AssetManager assets = context.getAssets();
        File file = new File(destination);
        file.getParentFile().mkdir();
        try {
            InputStream inputStreamOpen = assets.open(assetName);
            OutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStreamOpen.read(buffer);
                if (read == -1) {
                    inputStreamOpen.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    return;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Writes "minLat,minLon,maxLat,maxLon" of all waypoints and track points of a KML/GPX file
    public static void writeBoundsFile(String kmlFilename, String boundsFilename) {
        // The minima start at 1e32 and the maxima at -1e32 so that the first point replaces them;
        // waypoints and track points count equally. Nothing is written for other extensions or for
        // files without points.
        double minLat = 1.0E32d;
        double maxLat;
        double maxLon;
        double minLon;
        // An all-lower or all-upper kml ending selects KmlParser and gpx selects GpxParser; a
        // mixed-case ending such as .Kml returns without writing.
        if (!kmlFilename.endsWith(".kml") && !kmlFilename.endsWith(".KML")) {
            if (!kmlFilename.endsWith(".gpx") && !kmlFilename.endsWith(".GPX")) {
                return;
            }
            GpxParser gpxParser = new GpxParser(new File(kmlFilename));
            int waypointCount = gpxParser.waypoints.size();
            int trackPointCount = gpxParser.trackPoints.size();
            if (waypointCount == 0 && trackPointCount == 0) {
                return;
            }
            maxLat = -1.0E32d;
            maxLon = -1.0E32d;
            minLon = 1.0E32d;
            for (int index = 0; index < waypointCount; index++) {
                Waypoint waypoint = (Waypoint) gpxParser.waypoints.get(index);
                double lat = waypoint.latitude;
                if (lat < minLat) {
                    minLat = lat;
                }
                if (lat > maxLat) {
                    maxLat = lat;
                }
                double lon = waypoint.longitude;
                if (lon < minLon) {
                    minLon = lon;
                }
                if (lon > maxLon) {
                    maxLon = lon;
                }
            }
            for (int index = 0; index < trackPointCount; index++) {
                PositionFix positionFix = (PositionFix) gpxParser.trackPoints.get(index);
                double lat = positionFix.latitude;
                if (lat < minLat) {
                    minLat = lat;
                }
                if (lat > maxLat) {
                    maxLat = lat;
                }
                double lon = positionFix.longitude;
                if (lon < minLon) {
                    minLon = lon;
                }
                if (lon > maxLon) {
                    maxLon = lon;
                }
            }
        } else {
            KmlParser kmlParser = new KmlParser(new File(kmlFilename));
            int waypointCount = kmlParser.waypoints.size();
            int trackPointCount = kmlParser.trackPoints.size();
            if (waypointCount == 0 && trackPointCount == 0) {
                return;
            }
            maxLat = -1.0E32d;
            maxLon = -1.0E32d;
            minLon = 1.0E32d;
            for (int index = 0; index < waypointCount; index++) {
                Waypoint waypoint = (Waypoint) kmlParser.waypoints.get(index);
                double lat = waypoint.latitude;
                if (lat < minLat) {
                    minLat = lat;
                }
                if (lat > maxLat) {
                    maxLat = lat;
                }
                double lon = waypoint.longitude;
                if (lon < minLon) {
                    minLon = lon;
                }
                if (lon > maxLon) {
                    maxLon = lon;
                }
            }
            for (int index = 0; index < trackPointCount; index++) {
                PositionFix positionFix = (PositionFix) kmlParser.trackPoints.get(index);
                double lat = positionFix.latitude;
                if (lat < minLat) {
                    minLat = lat;
                }
                if (lat > maxLat) {
                    maxLat = lat;
                }
                double lon = positionFix.longitude;
                if (lon < minLon) {
                    minLon = lon;
                }
                if (lon > maxLon) {
                    maxLon = lon;
                }
            }
        }
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(boundsFilename));
            // Locale.US keeps a point as the decimal separator, so isWithinFileBounds can split
            // the line on commas. %f gives six decimals: latitudes from -34.1 to -33.5 with
            // longitudes from 151.0 to 151.3 give -34.100000,151.000000,-33.500000,151.300000.
            bufferedWriter.write(String.format(Locale.US, "%f,%f,%f,%f", Double.valueOf(minLat), Double.valueOf(minLon),
                    Double.valueOf(maxLat), Double.valueOf(maxLon)));
            bufferedWriter.newLine();
        } catch (Exception ignored) {
        } finally {
            // If the FileWriter could not be created, bufferedWriter is still null, and the
            // NullPointerException from close is absorbed here.
            try {
                bufferedWriter.close();
            } catch (Exception ignored) {
            }
        }
    }
}
