/*
 * Handles a choice from the action list for one reference waypoint, picked by waypointIndex in
 * mapActivity.referenceWaypoints. Choices 0 and 1 pass that waypoint's fields to
 * mapActivity.showAddWaypointDialog, with 1 asking for a rename. Choice 2 builds a text summary:
 * zone, coordinates, altitude, time and description, plus distance and bearing when a last
 * position is stored in GotoMapPref. It then shows the summary in an alert. Other choice values do
 * nothing.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import app.dialogs.NoOpClickListener;
import app.dialogs.CoordResult;

import norvolin.garrelin.GoogleMapViewActivity;

import java.util.Date;

public final class WaypointInfoListener implements DialogInterface.OnClickListener {
   public final GoogleMapViewActivity mapActivity;
   public final Context context;
   public final SharedPreferences prefs;
   /**
    * Multiplies both the altitude and the distance in metres before display, while useMetric only
    * picks the unit label, so the two must agree.
    */
   public final double altitudeFactor;
   public final boolean useMetric;
   public final int waypointIndex;
   /**
    * Passed through to WaypointUtils.formatDistance as its third argument.
    */
   public final boolean useMagnetic;

   public WaypointInfoListener(GoogleMapViewActivity mapActivity, int waypointIndex, Context context, SharedPreferences prefs,
                        double altitudeFactor, boolean useMetric, boolean useMagnetic) {
      this.mapActivity = mapActivity;
      this.waypointIndex = waypointIndex;
      this.context = context;
      this.prefs = prefs;
      this.altitudeFactor = altitudeFactor;
      this.useMetric = useMetric;
      this.useMagnetic = useMagnetic;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      String longText;
      int index = waypointIndex;
      switch (which) {
         case 0:
         case 1:
            double fix_lat = mapActivity.referenceWaypoints.get(index).latitude;
            double fix_lon = mapActivity.referenceWaypoints.get(index).longitude;
            double fix_altitude = mapActivity.referenceWaypoints.get(index).altitude;
            String title = mapActivity.referenceWaypoints.get(index).name;
            String description = mapActivity.referenceWaypoints.get(index).description;
            long datetime = mapActivity.referenceWaypoints.get(index).time;

            // which 0 passes rename false and which 1 passes true; every other argument is the
            // same for both.
            boolean rename = (which != 0);
            mapActivity.showAddWaypointDialog(context, fix_lat, fix_lon, fix_altitude,
                    title, description, true, datetime, rename);
            return;
         case 2:
            // Waypoint info.
            String coordinateDatum = prefs.getString("Datum", "WGS84");
            int datumIndex = prefs.getInt("DatumIndex", 4);
            String latFormat = prefs.getString("DegFormat", "Deg");
            boolean isLatLongFormat = prefs.getBoolean("LatLong", false);
            double lon = mapActivity.referenceWaypoints.get(index).longitude;
            double lat = mapActivity.referenceWaypoints.get(index).latitude;
            int eastingDigits = mapActivity.enDigits;
            int decDegDigits = mapActivity.decDegDigits;
            int dmDigits = mapActivity.dmDigits;
            int dmsDigits = mapActivity.dmsDigits;

            CoordResult coords = WaypointUtils.convertCoordinates(lat, lon, context, false,
                    coordinateDatum, isLatLongFormat, latFormat, null, eastingDigits, decDegDigits, dmDigits, dmsDigits);

            SharedPreferences tempPrefs = PreferenceManager.getDefaultSharedPreferences(mapActivity.getApplicationContext());
            boolean useCustomOrigin = tempPrefs.getBoolean("CustomUseLonOrigin", false);
            longText = "";
            // The zone line appears only for grid output, and is left out when DatumIndex is 7 and
            // CustomUseLonOrigin is set.
            if (!isLatLongFormat && (datumIndex != 7 || !useCustomOrigin)) {
               // Six-degree zones counted from 180°W: lon -3 gives 177/6 = 29.5, cast to 29, plus
               // 1 is zone 30; lon 180 gives 61 and is clamped to 60.
               int lon_zone = (int) ((lon + 180) / 6) + 1;
               if (lon_zone < 1) {
                  lon_zone = 1;
               } else if (lon_zone > 60) {
                  lon_zone = 60;
               }

               // A space from utmBandLetter means no letter, and the zone is shown as a bare
               // number.
               char UTM_band_number = WaypointUtils.utmBandLetter(lat);
               String UTM_band_number_string;
               if (UTM_band_number != ' ') {
                  UTM_band_number_string = Integer.toString(lon_zone) + UTM_band_number;
               } else {
                  UTM_band_number_string = Integer.toString(lon_zone);
               }

               String northern;
               // The hemisphere follows the sign of latitude alone, so latitude 0 counts as
               // Northern.
               if (lat < 0) {
                  northern = " (Southern)\n";
               } else {
                  northern = " (Northern)\n";
               }
               longText = "Zone = " + UTM_band_number_string + northern;
            }
            String coordName1 = isLatLongFormat ? "Latitude = " : "Easting = ";
            String coordName2 = isLatLongFormat ? "Longitude = " : "Northing = ";

            String latString = isLatLongFormat ? coords.second : coords.first;
            String lonString = isLatLongFormat ? coords.first : coords.second;
            longText += coordName1 + latString + "\n" + coordName2 + lonString + "\n";
            // Adding 0.5 before the int cast rounds positive values to the nearest whole unit; for
            // example, 12.6 m with factor 1 gives 13.
            longText = longText + "Altitude = " +
                    Integer.toString((int) (mapActivity.referenceWaypoints.get(index).altitude * altitudeFactor + 0.5)) + (useMetric ? " m" : " ft") + "\n";

            // datetime, description and title were declared under cases 0 and 1; the switch shares
            // one scope, so case 2 assigns them afresh before use.
            datetime = mapActivity.referenceWaypoints.get(index).time;
            Date date = new Date(datetime);
            longText += "Time = " + date.toLocaleString();
            description = mapActivity.referenceWaypoints.get(index).description;
            // description must be non-null here; an empty one adds no line.
            if (description.length() > 0) {
               longText += "\nDescription = " + description;
            }

            // Distance and direction from current location to target.
            SharedPreferences gotoPrefs = mapActivity.getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
            float last_lat = gotoPrefs.getFloat("LastLat", 0);
            float last_lon = gotoPrefs.getFloat("LastLon", 0);
            // A stored position of exactly 0,0 is taken as no known position, and the distance and
            // direction lines are left out.
            if (last_lat != 0 || last_lon != 0) {
               float[] results = new float[3];
               Location.distanceBetween(last_lat, last_lon, mapActivity.referenceWaypoints.get(index).latitude,
                       mapActivity.referenceWaypoints.get(index).longitude, results);
               // results[0] is the distance in metres and results[1] the initial bearing in
               // degrees from -180 to 180; a negative bearing gets 360 added, so -90 becomes 270.
               double distance = results[0] * altitudeFactor;
               double bearing = results[1];
               if (bearing < 0.0) bearing += 360.0;
               boolean useFeetForOdometer = tempPrefs.getBoolean("ShowAccurateOdometer", true);
               longText = UiHelper.concatStrings(longText, "\n\nDistance = ")
                       .append(WaypointUtils.formatDistance(distance, useMetric, useMagnetic, useFeetForOdometer, false, false))
                       .append("\nDirection = ")
                       .append(WaypointUtils.formatCompassBearing(bearing, " true", false, false)).toString();
            }
            title = mapActivity.referenceWaypoints.get(index).name;
            Context mContext2 = context;
            new AlertDialog.Builder(mContext2).setTitle(title).setMessage(longText).setPositiveButton("OK",
                    new NoOpClickListener(16)).show();
      }
   }
}
