/*
 * Turns the waypoint-name dialog's OK into a stored waypoint. The name is read from the dialog
 * view and checked against forbidden characters and the names stored when the dialog opened. The
 * waypoint is then appended, and refresh and current-waypoint preferences are committed. With
 * andGoto the target is also written to GotoMapPref and the goto page is started. Every accepted
 * click ends by asking the map to refresh.
 */
package app.garrelin.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.GarreLinGotoActivity;
import norvolin.garrelin.GoogleMapViewActivity;
import norvolin.garrelin.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * OK of the map's "Enter waypoint name" dialog: checks the typed name and stores a waypoint at the
 * given position. With usePast the waypoint keeps the given time (a reference waypoint copied with
 * its own), otherwise it gets the current time. andGoto also makes it the goto target and opens the
 * goto page.
 */
public final class GotoDialogListener implements DialogInterface.OnClickListener {
    public final GoogleMapViewActivity activity;
    public final View dialogView;
    public final double latitude;
    public final double longitude;
    public final double altitude;
    public final boolean usePast;
    public final long time;
    public final String description;
    public final Context context;
    /**
     * The number of stored names that existed when the dialog opened. Only those names are checked
     * for duplicates.
     */
    public final int existingCount;
    public final boolean andGoto;

    public GotoDialogListener(GoogleMapViewActivity activity, View dialogView, double latitude, double longitude,
                              double altitude, boolean usePast, long time, String description, Context context,
                              int existingCount, boolean andGoto) {
        this.activity = activity;
        this.dialogView = dialogView;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.usePast = usePast;
        this.time = time;
        this.description = description;
        this.context = context;
        this.existingCount = existingCount;
        this.andGoto = andGoto;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EditText nameEdit = dialogView.findViewById(R.id.edit1);
        Waypoint waypoint = new Waypoint();
        waypoint.name = nameEdit.getText().toString();
        waypoint.latitude = latitude;
        waypoint.longitude = longitude;
        waypoint.altitude = altitude;
        // When usePast is false, the given time is ignored and the click moment in milliseconds is
        // used.
        waypoint.time = usePast ? time : new Date().getTime();
        waypoint.description = description;

        Context appContext = activity.getApplicationContext();
        // The first existingCount stored names are the ones there when the dialog opened.
        ArrayList<String> names = WaypointUtils.loadWaypointNames(appContext);
        boolean nameTaken = false;
        // Both bounds are needed. With existingCount 5 and three stored names, only three
        // comparisons are made. With existingCount 0, no name is ever rejected as taken.
        for (int i = 0; i < existingCount && i < names.size(); i++) {
            if (waypoint.name.equals(names.get(i))) {
                nameTaken = true;
                break;
            }
        }

        // The character check runs first, so a name that is both taken and contains "<" gets the
        // character message. An empty name passes both checks.
        if (waypoint.name.contains("&") || waypoint.name.contains("<") || waypoint.name.contains(">")) {
            Toast.makeText(context, "The waypoint name includes characters which are not allowed", Toast.LENGTH_LONG).show();
            return;
        }
        if (nameTaken) {
            Toast.makeText(context, "Please choose another name, \"" + waypoint.name + "\" is already in use.", Toast.LENGTH_LONG).show();
            return;
        }

        // The waypoint is appended before the count is read below, so that count already includes
        // it.
        WaypointUtils.appendWaypoint(appContext, waypoint);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = prefs.edit();
        // The main page reloads its waypoints when it comes back.
        editor.putBoolean("ForceWaypointRefresh", true);
        // A new waypoint becomes current only when none is set, unless it is the goto target.
        if (andGoto || prefs.getString("CurrentWaypoint", "").isEmpty()) {
            editor.putString("CurrentWaypoint", waypoint.name);
        }
        if (andGoto) {
            // Cleared so the proximity alert and spoken directions sound again for the new target
            editor.putBoolean("ProxAlertSounded", false);
            editor.putBoolean("SpokenDirectionsSounded", false);
        }
        // Committed before the goto page starts, so that page reads the new current waypoint and
        // cleared flags.
        editor.commit();
        Toast.makeText(context, waypoint.name + " stored", Toast.LENGTH_SHORT).show();

        if (andGoto) {
            // The goto target lives in GotoMapPref, apart from the default preferences written
            // above.
            SharedPreferences.Editor gotoEditor = appContext.getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE).edit();
            // The new waypoint is the last one stored.
            gotoEditor.putInt("TargetWaypointIndex", WaypointUtils.getWaypointCount(appContext, true) - 1);
            // -1 clears any second target.
            gotoEditor.putInt("TargetWaypointIndex2", -1);
            gotoEditor.putString("TargetWaypoint", waypoint.name);
            // The coordinates are narrowed to float here, while the stored waypoint keeps its
            // doubles.
            gotoEditor.putFloat("TargetWaypointLat", (float) waypoint.latitude);
            gotoEditor.putFloat("TargetWaypointLon", (float) waypoint.longitude);
            gotoEditor.commit();
            activity.startActivityForResult(new Intent(activity, GarreLinGotoActivity.class), 0);
        }
        // Runs whether or not the goto page was started.
        activity.scheduleRefresh();
    }
}
