/*
 * Handles the action list shown for one entry of mapActivity.waypoints, picked by waypointIndex.
 * Choice 0 stores the target in GotoMapPref, resets two alert flags and opens
 * GarreLinGotoActivity. Choice 1 shows an info alert with zone, coordinates, altitude, time,
 * description and distance. Choice 2 opens a dialog of east, north and altitude offsets handed to
 * MoveWaypointListener, and choice 3 moves the waypoint to the last position stored in GotoMapPref
 * and saves it. Choices 4 and 5 open rename and delete-confirmation dialogs whose OK listeners
 * receive this listener; other values do nothing.
 */
package app.garrelin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.dialogs.ActionClickListener;
import app.dialogs.ActivityClickListener;
import app.dialogs.CoordResult;
import app.dialogs.NoOpClickListener;

import norvolin.garrelin.GoogleMapViewActivity;
import norvolin.garrelin.GarreLinGotoActivity;
import norvolin.garrelin.R;

import java.util.Date;

public final class WaypointMenuListener implements DialogInterface.OnClickListener {

   /**
    * Used as the source of the goto intent and as the inflater context of the move dialog; the
    * other dialogs and toasts use context.
    */
   public final Activity activity;
   public final GoogleMapViewActivity mapActivity;
   public final SharedPreferences prefs;
   public final Context context;
   /**
    * Scales both the altitude and the metre distance in the info text; useMetric picks the
    * matching unit labels here and in the move dialog.
    */
   public final double altitudeFactor;
   public final boolean useMetric;
   public final int waypointIndex;
   /**
    * Passed to WaypointUtils.formatDistance as its third argument.
    */
   public final boolean showOdometer;

   public WaypointMenuListener(GoogleMapViewActivity mapActivity, int waypointIndex,
                        SharedPreferences prefs, Activity activity, Context context,
                        double altitudeFactor, boolean useMetric, boolean showOdometer) {
      this.mapActivity = mapActivity;
      this.waypointIndex = waypointIndex;
      this.prefs = prefs;
      this.activity = activity;
      this.context = context;
      this.altitudeFactor = altitudeFactor;
      this.useMetric = useMetric;
      this.showOdometer = showOdometer;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // GotoMapPref passes the target waypoint to the goto page.
      SharedPreferences gotoPrefs;
      SharedPreferences.Editor editor;
      Context waypointContext;
      int index = waypointIndex;
      switch (which) {
         case 0 -> {
            // Goto waypoint.
            gotoPrefs = mapActivity.getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
            editor = gotoPrefs.edit();
            // TargetWaypointIndex2 is set to -1 with each new target, and TargetWaypoint takes
            // mapActivity.savedTitle rather than the waypoint's own name.
            editor.putInt("TargetWaypointIndex", index);
            editor.putInt("TargetWaypointIndex2", -1);
            editor.putString("TargetWaypoint", mapActivity.savedTitle);
            // Narrowed to float because SharedPreferences has no double type; near latitude 51 a
            // float steps by about 0.0000038 degrees, roughly 0.4 m.
            editor.putFloat("TargetWaypointLat", (float) mapActivity.waypoints.get(index).latitude);
            editor.putFloat("TargetWaypointLon", (float) mapActivity.waypoints.get(index).longitude);
            // commit writes synchronously, so the target is stored before the goto activity is
            // started below.
            editor.commit();

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("CurrentWaypoint", mapActivity.savedTitle);
            prefsEditor.commit();

            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(mapActivity.getApplicationContext());
            defaultPrefs.getBoolean("HybridGotoPage", true);
            SharedPreferences.Editor editor2 = defaultPrefs.edit();
            // Both flags are reset to false each time a new target is chosen here.
            editor2.putBoolean("ProxAlertSounded", false);
            editor2.putBoolean("SpokenDirectionsSounded", false);
            editor2.commit();

            Intent intent = new Intent(activity, GarreLinGotoActivity.class);
            // Started from mapActivity with request code 0, so the result is delivered to
            // mapActivity's onActivityResult.
            mapActivity.startActivityForResult(intent, 0);
         }
         case 1 -> {
            // Waypoint info.
            String coordinateDatum = prefs.getString("Datum", "WGS84");
            int datumIndex = prefs.getInt("DatumIndex", 4);
            String latFormat = prefs.getString("DegFormat", "Deg");
            boolean isLatLongFormat = prefs.getBoolean("LatLong", false);
            double longitude = mapActivity.waypoints.get(index).longitude;
            double latitude = mapActivity.waypoints.get(index).latitude;
            int eastingDigits = mapActivity.enDigits;
            int decDegDigits = mapActivity.decDegDigits;
            int dmDigits = mapActivity.dmDigits;
            int dmsDigits = mapActivity.dmsDigits;

            CoordResult coords = WaypointUtils.convertCoordinates(latitude, longitude, context, false,
                    coordinateDatum, isLatLongFormat, latFormat, null, eastingDigits, decDegDigits, dmDigits, dmsDigits);

            SharedPreferences tempPrefs = PreferenceManager.getDefaultSharedPreferences(mapActivity.getApplicationContext());
            boolean useCustomOrigin = tempPrefs.getBoolean("CustomUseLonOrigin", false);
            String longText = "";
            // Grid output shows a zone line unless DatumIndex is 7 with CustomUseLonOrigin set.
            if (!isLatLongFormat && (datumIndex != 7 || !useCustomOrigin)) {
               // For example, longitude 10.5 gives 190.5/6 = 31.75, cast to 31, plus 1 is zone 32;
               // values past ±180 are clamped to zones 1 and 60.
               int zone = (int) ((longitude + 180) / 6) + 1;
               if (zone < 1) {
                  zone = 1;
               } else if (zone > 60) {
                  zone = 60;
               }

               // Get the UTM band letter.
               char bandNumber = WaypointUtils.utmBandLetter(latitude);

               String zoneStr;
               if (bandNumber != ' ') {
                  zoneStr = Integer.toString(zone) + bandNumber;
               } else {
                  zoneStr = Integer.toString(zone);
               }

               String northern;
               // Latitude 0 counts as Northern, since only a negative value is Southern.
               if (latitude < 0) {
                  northern = " (Southern)\n";
               } else {
                  northern = " (Northern)\n";
               }
               longText = "Zone = " + zoneStr + northern;
            }
            String coordName1 = isLatLongFormat ? "Latitude = " : "Easting = ";
            String coordName2 = isLatLongFormat ? "Longitude = " : "Northing = ";

            // In lat/long mode second carries latitude and first longitude, so the two swap to put
            // latitude on the first line. Grid mode keeps easting (first) on top.
            String latString = isLatLongFormat ? coords.second : coords.first;
            String lonString = isLatLongFormat ? coords.first : coords.second;
            longText += coordName1 + latString + "\n" + coordName2 + lonString + "\n";
            // Adding 0.5 before the cast rounds positive altitudes; for example, 99.5 ft becomes
            // 100.
            longText = longText + "Altitude = " +
                    Integer.toString((int) (mapActivity.waypoints.get(index).altitude * altitudeFactor + 0.5)) + (useMetric ? " m" : " ft") + "\n";

            long datetime = mapActivity.waypoints.get(index).time;
            Date date = new Date(datetime);
            longText += "Time = " + date.toLocaleString();
            String description = mapActivity.waypoints.get(index).description;
            // description must be non-null; an empty one adds no line.
            if (description.length() > 0) {
               longText += "\nDescription = " + description;
            }

            // Distance and direction from current location to target.
            gotoPrefs = mapActivity.getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
            float last_lat = gotoPrefs.getFloat("LastLat", 0);
            float last_lon = gotoPrefs.getFloat("LastLon", 0);
            // Zero for both stored coordinates is treated as no known position, and the distance
            // lines are left out.
            if (last_lat != 0 || last_lon != 0) {
               float[] results = new float[3];
               Location.distanceBetween(last_lat, last_lon, mapActivity.waypoints.get(index).latitude,
                       mapActivity.waypoints.get(index).longitude, results);
               double distance = results[0] * altitudeFactor;
               double bearing = results[1];
               // Moves Location.distanceBetween's -180 to 180 bearing into 0 to 360, so -45
               // becomes 315.
               if (bearing < 0.0) bearing += 360.0;
               boolean useFeetForOdometer = tempPrefs.getBoolean("ShowAccurateOdometer", true);
               longText = UiHelper.concatStrings(longText, "\n\nDistance = ")
                       .append(WaypointUtils.formatDistance(distance, useMetric, showOdometer, useFeetForOdometer, false, false))
                       .append("\nDirection = ")
                       .append(WaypointUtils.formatCompassBearing(bearing, " true", false, false)).toString();
            }
            // The info title is the waypoint's own name, while the goto and delete branches use
            // savedTitle.
            String title_text = mapActivity.waypoints.get(index).name;
            new AlertDialog.Builder(context).setTitle(title_text).setMessage(longText).setPositiveButton("OK",
                    new NoOpClickListener(15)).show();
         }
         case 2 -> {
            // Move waypoint slightly.
            LayoutInflater factory2 = LayoutInflater.from(activity);
            // Inflated from activity, while the dialog itself is built on context.
            final View dbView2 = factory2.inflate(R.layout.move_waypoint_layout, null);
            TextView eastOffset = dbView2.findViewById(R.id.east_offset);
            EditText eastEditText = dbView2.findViewById(R.id.east_offset_edit_text);

            TextView northOffset = dbView2.findViewById(R.id.north_offset);
            EditText northEditText = dbView2.findViewById(R.id.north_offset_edit_text);

            TextView altitudeOffset = dbView2.findViewById(R.id.altitude_offset);
            EditText altitudeEditText = dbView2.findViewById(R.id.altitude_offset_edit_text);

            // Labels follow useMetric, telling the user whether offsets are in metres or feet.
            eastOffset.setText(useMetric ? "East offset (m)" : "East offset (ft)");
            northOffset.setText(useMetric ? "North offset (m)" : "North offset (ft)");
            altitudeOffset.setText(useMetric ? "Altitude offset (m)" : "Altitude offset (ft)");

            // Each field starts at "0", so accepting without edits leaves all three offsets at
            // zero.
            eastEditText.setText("0");
            northEditText.setText("0");
            altitudeEditText.setText("0");

            // The waypoint's current fix is captured now and handed to MoveWaypointListener with
            // the three fields; Cancel has no listener and only dismisses.
            double fix_lat = mapActivity.waypoints.get(index).latitude;
            double fix_lon = mapActivity.waypoints.get(index).longitude;
            double fix_altitude = mapActivity.waypoints.get(index).altitude;

            Context mContext2 = context;
            new AlertDialog.Builder(mContext2).setTitle("Move waypoint slightly").setView(dbView2).setPositiveButton("OK",
                    new MoveWaypointListener(this, eastEditText, northEditText, altitudeEditText, fix_lat, fix_lon,
                            fix_altitude)).setNegativeButton("Cancel", null).create().show();
         }
         case 3 -> {
            waypointContext = mapActivity.getApplicationContext();
            gotoPrefs = waypointContext.getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
            double new_lat;
            double new_lon;
            double new_alt;

            // Positions are read as strings and parsed as doubles. A missing key yields "0" and
            // parses to 0.0 without error, while non-numeric text or a key stored under another
            // type throws and is caught below.
            try {
               String LastLatS = gotoPrefs.getString("LastLatS", "0");
               new_lat = Double.parseDouble(LastLatS);

               String LastLonS = gotoPrefs.getString("LastLonS", "0");
               new_lon = Double.parseDouble(LastLonS);

               String LastAltS = gotoPrefs.getString("LastAltS", "0");
               new_alt = Double.parseDouble(LastAltS);
            } catch (Exception e) {
               String no_location = "Current location could not be determined";
               Toast toast = Toast.makeText(context, no_location,
                       Toast.LENGTH_LONG);
               toast.show();
               return;
            }

            // The Waypoint object is changed in place and set back at the same index, then written
            // through WaypointUtils.saveWaypoint at that index.
            Waypoint currentWaypoint = mapActivity.waypoints.get(index);
            currentWaypoint.latitude = new_lat;
            currentWaypoint.longitude = new_lon;
            currentWaypoint.altitude = new_alt;
            mapActivity.waypoints.set(index, currentWaypoint);

            Context db_context = mapActivity.getApplicationContext();
            WaypointUtils.saveWaypoint(db_context, index, currentWaypoint);

            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(mapActivity.getApplicationContext());
            SharedPreferences.Editor editor2 = defaultPrefs.edit();
            // Raised after the list and the saved copy both hold the new position.
            editor2.putBoolean("ForceWaypointRefresh", true);
            editor2.commit();

            String title_text = "" + currentWaypoint.name + " moved";
            Toast toast = Toast.makeText(context, title_text, Toast.LENGTH_SHORT);
            toast.show();
         }
         case 4 -> {
            LayoutInflater factory = LayoutInflater.from(context);
            final View dbView = factory.inflate(R.layout.name_waypoint_layout, null);
            EditText editText = dbView.findViewById(R.id.edit_waypoint_name);

            Waypoint currentWaypoint = mapActivity.waypoints.get(index);
            String waypoint_name = currentWaypoint.name;
            // The field is prefilled with the current name; on OK, ActionClickListener receives
            // this listener and the inflated view holding the field.
            editText.setText(waypoint_name);

            Context mContext = context;
            new AlertDialog.Builder(mContext).setTitle("Rename waypoint").setView(dbView).setPositiveButton("OK",
                    new ActionClickListener(this, dbView, 8, false)).setNegativeButton("Cancel", null).create()
                    .show();
         }
         case 5 -> {
            Context mContext2 = context;
            // The confirmation names mapActivity.savedTitle, not the name at waypointIndex; Yes
            // hands this listener to ActivityClickListener and No only dismisses.
            new AlertDialog.Builder(mContext2).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
                    "Delete waypoint").setMessage(
                    "Are you sure you want to delete \"" + mapActivity.savedTitle
                            + "\" ?").setPositiveButton("Yes", new ActivityClickListener(5, this)).setNegativeButton("No",
                    null).show();
         }
      }
   }
}
