/*
 * Moves a waypoint by typed offsets. The three fields are parsed and converted back to metres, and
 * the east and north offsets are applied from the stored starting position through a UTM offset.
 * The waypoint is then written back to both the map's list and storage under its index, and the
 * refresh flag is set.
 */
package app.garrelin.ui;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.GoogleMapViewActivity;

import com.google.android.gms.internal.ads.StringHelper;

/**
 * OK of the map's "Move waypoint slightly" dialog: moves the waypoint whose menu was opened by the
 * typed east, north and altitude offsets from where it was when the menu was used, and saves it.
 * The offsets are in the menu's length unit (metres or feet).
 */
public final class MoveWaypointListener implements DialogInterface.OnClickListener {
    public final WaypointMenuListener menu;
    public final EditText eastEdit;
    public final EditText northEdit;
    public final EditText altitudeEdit;
    /**
     * latitude, longitude and altitude are the origin captured when the menu was used. The offsets
     * apply from them, not from the waypoint's current values.
     */
    public final double latitude;
    public final double longitude;
    public final double altitude;

    public MoveWaypointListener(WaypointMenuListener menu, EditText eastEdit, EditText northEdit,
                                EditText altitudeEdit, double latitude, double longitude, double altitude) {
        this.menu = menu;
        this.eastEdit = eastEdit;
        this.northEdit = northEdit;
        this.altitudeEdit = altitudeEdit;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        double east;
        double north;
        double up;
        try {
            // altitudeFactor turns metres into the unit shown, so dividing turns the entry back
            east = Double.parseDouble(eastEdit.getText().toString()) / menu.altitudeFactor;
            north = Double.parseDouble(northEdit.getText().toString()) / menu.altitudeFactor;
            up = Double.parseDouble(altitudeEdit.getText().toString()) / menu.altitudeFactor;
        } catch (NumberFormatException ex) {
            Toast.makeText(menu.context, "Could not convert number", Toast.LENGTH_LONG).show();
            return;
        }

        // The result's x is the longitude and y the latitude.
        Vec2 pos = WaypointUtils.fromUtmOffset(latitude, longitude, east, north);
        GoogleMapViewActivity map = menu.mapActivity;
        int index = menu.waypointIndex;
        // The same index picks the waypoint in the list and its stored copy, so the list must not
        // have been reordered since the menu opened.
        Waypoint waypoint = map.waypoints.get(index);
        waypoint.latitude = pos.y;
        waypoint.longitude = pos.x;
        // The new altitude is the captured altitude plus the offset. An altitude offset of 0
        // restores the captured altitude.
        waypoint.altitude = altitude + up;
        WaypointUtils.saveWaypoint(map.getApplicationContext(), index, waypoint);

        StringHelper.commitBoolean(PreferenceManager.getDefaultSharedPreferences(map.getApplicationContext()), "ForceWaypointRefresh", true);
        Toast.makeText(menu.context, waypoint.name + " moved", Toast.LENGTH_SHORT).show();
        map.scheduleRefresh();
    }
}
