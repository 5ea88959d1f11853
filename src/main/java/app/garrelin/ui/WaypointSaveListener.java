/*
 * Builds a waypoint from the position and timestamp captured at construction plus the name and
 * description typed into view. The name is rejected if it contains &, < or >, or if a waypoint in
 * mainActivity.waypoints already uses it. Otherwise the waypoint is added to that list and passed
 * to WaypointUtils.appendWaypoint, becomes the CurrentWaypoint preference, and the dialog is
 * dismissed. dismiss is called only on success, so a rejected name can be corrected.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

public final class WaypointSaveListener implements View.OnClickListener {

    public WaypointSaveListener(GarreLinFreeActivity actvt, AlertDialog dlg,
                                GarreLinFreeActivity page,
                                double lat, double lon, double alt,
                                long timestamp, View vw) {
        mainActivity = actvt;
        dialog = dlg;
        activity = page;
        latitude = lat;
        longitude = lon;
        altitude = alt;
        ts = timestamp;
        view = vw;
    }

    @Override
    public void onClick(View v) {
        boolean isDuplicate = false;
        EditText et = view.findViewById(R.id.fileNameEdit);
        EditText descedit = view.findViewById(R.id.descriptionTextView);
        GarreLinFreeActivity actvt = activity;
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(actvt);
        GarreLinFreeActivity mainActvt = mainActivity;
        int nWaypoints = mainActvt.waypoints.size();
        Waypoint waypoint = new Waypoint();
        waypoint.name = et.getText().toString();
        waypoint.latitude = latitude;
        waypoint.longitude = longitude;
        waypoint.altitude = altitude;
        waypoint.time = ts;
        waypoint.description = descedit.getText().toString();
        // Falls back to an empty symbol when CurrentSymbol is unset.
        waypoint.symbol = appPreferences.getString("CurrentSymbol", "");
        SharedPreferences shrdPrfs =
                mainActvt.getApplicationContext().getSharedPreferences("OdoTrackLogPref", Context.MODE_PRIVATE);
        // bearing takes the Odometer float from the OdoTrackLogPref file, or 0 when absent.
        waypoint.bearing = shrdPrfs.getFloat("Odometer", 0f);
        // The description is saved before validation, so it is kept even when the name is
        // rejected.
        GarreLinFreeActivity.saveDescription(actvt, waypoint.description);
        for (int j = 0; j < nWaypoints; j++) {
            Waypoint other = mainActvt.waypoints.get(j);
            // Null entries and null names are skipped. The match is exact and case-sensitive, so
            // "Camp" and "camp" can coexist.
            if ((other == null) || (other.name == null) ||
                    (waypoint.name == null)) continue;
            if (other.name.equals(waypoint.name)) {
                isDuplicate = true;
                break;
            }
        }
        // The character test comes before the duplicate test, so a name failing both gets only
        // this toast.
        if (waypoint.name.contains("&") || (waypoint.name.contains("<") |
                waypoint.name.contains(">"))) {
            Toast.makeText(actvt, "The waypoint name includes characters " +
                            "which are not allowed", Toast.LENGTH_LONG)
                    .show();
        } else if (isDuplicate) {
            new AlertDialog.Builder(actvt)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Cannot create waypoint")
                    .setMessage("Please choose another name, \"" +
                            waypoint.name + "\" is already in use.")
                    .setPositiveButton("OK", null).show();
        } else {
            // Both the in-memory list and the stored copy are updated before refreshWaypoints is
            // called.
            mainActvt.waypoints.add(waypoint);
            WaypointUtils.appendWaypoint(mainActvt.getApplicationContext(), waypoint);
            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putString("CurrentWaypoint", waypoint.name);
            // commit saves the new current waypoint synchronously before the list is refreshed.
            editor.commit();
            mainActvt.refreshWaypoints();
            Toast.makeText(actvt, waypoint.name + " stored", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }

    public final GarreLinFreeActivity activity;
    public final GarreLinFreeActivity mainActivity;
    public final AlertDialog dialog;
    public final double latitude;
    public final double longitude;
    public final double altitude;
    public final long ts;
    public final View view;
}
