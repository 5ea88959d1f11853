/*
 * Adds a waypoint where two bearing lines cross, when the dialog's OK button is pressed. onClick
 * parses both bearings and intersects the line from startPoint along the first bearing with the
 * line from endPoint along the second. It converts that crossing point to latitude and longitude
 * and checks the typed name before storing anything. A valid waypoint goes into the activity's
 * in-memory list and is appended to storage, and it becomes the current waypoint when none is set.
 * Bad bearings, forbidden characters and duplicate names each end the click with a message and
 * leave everything unchanged.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.GarreLinFreeActivity;

import java.util.Date;

public final class AddWaypointListener
        implements android.content.DialogInterface.OnClickListener {

    public final GarreLinFreeActivity activity;
    public final EditText bearingInput1;
    public final EditText bearingInput2;
    /**
     * Known point the first bearing is taken from; its x and y are the grid values fed into the
     * intersection, and endPoint plays the same role for the second bearing.
     */
    public final Vec2 startPoint;
    public final Vec2 endPoint;
    /**
     * datumType and useFlag are passed unchanged to GeodeticConverter.createProjection to build
     * the conversion from the intersection's grid values to geographic ones.
     */
    public final int datumType;
    public final boolean useFlag;
    public final EditText nameInput;
    /**
     * The new waypoint's altitude is the mean of startValue and endValue, for example 100 and 120
     * give 110.
     */
    public final double startValue;
    public final double endValue;
    /**
     * Used only as the context for the toasts and the duplicate-name alert; the waypoint list and
     * preferences are reached through activity.
     */
    public final GarreLinFreeActivity dialogOwner;

    public AddWaypointListener(GarreLinFreeActivity activity, EditText bearingInput1, EditText bearingInput2,
                        Vec2 startPoint, Vec2 endPoint, int datumType, boolean useFlag,
                        EditText nameInput, double startValue, double endValue,
                        GarreLinFreeActivity dialogOwner) {
        this.activity = activity;
        this.bearingInput1 = bearingInput1;
        this.bearingInput2 = bearingInput2;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.datumType = datumType;
        this.useFlag = useFlag;
        this.nameInput = nameInput;
        this.startValue = startValue;
        this.endValue = endValue;
        this.dialogOwner = dialogOwner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GarreLinFreeActivity owner = dialogOwner;
        GarreLinFreeActivity gpsActivity = activity;
        try {
            double bearing1 = Double.parseDouble(bearingInput1.getText().toString());
            double bearing2 = Double.parseDouble(bearingInput2.getText().toString());
            Vec2 start = startPoint;
            double startY = start.y;
            double startX = start.x;
            // Degrees are turned into radians, and tan(bearing) is used as the change in x per
            // unit of y, so a bearing of 0 runs along the y axis.
            double angle1 = bearing1 * Math.PI / 180.0d;
            Vec2 end = endPoint;
            double endY = end.y;
            double endX = end.x;
            double angle2 = bearing2 * Math.PI / 180.0d;
            // Intersection of the two bearing lines
            double intersectY = (Math.tan(angle2) * (endY - startY) - (endX - startX)) / (Math.tan(angle2) - Math.tan(angle1)) + startY;
            // intersectY solves the two line equations for y; this line puts it back into the
            // first line to get x. Example: start (0,0) with bearing 45 and end (100,0) with
            // bearing 315 give tangents 1 and -1, so intersectY = (-1·0 − 100)/(−1 − 1) = 50 and
            // intersectX = 50. Bearings with equal tangents make the divisor zero, and the doubles
            // become Infinity or NaN instead of throwing.
            double intersectX = Math.tan(angle1) * (intersectY - startY) + startX;
            GeodeticConverter converter = GeodeticConverter.createProjection(3, datumType, useFlag);
            // The returned vector holds longitude in x and latitude in y, as the assignments below
            // read it.
            Vec2 geographic = converter.toGeographic(intersectX, intersectY);
            int waypointCount = gpsActivity.waypoints.size();
            Waypoint waypoint = new Waypoint();
            waypoint.name = nameInput.getText().toString();
            waypoint.latitude = geographic.y;
            waypoint.longitude = geographic.x;
            waypoint.altitude = (startValue + endValue) / 2.0;
            // Creation time in milliseconds since the epoch.
            waypoint.time = new Date().getTime();
            int index = 0;
            int nameInUse = 0;
            // Exact, case-sensitive search for a stored waypoint with the typed name. Its result
            // is only acted on after the character check, so a name with forbidden characters
            // reports that problem first even if it is also taken.
            while (true) {
                if (index >= waypointCount) {
                    break;
                }
                Waypoint existing = gpsActivity.waypoints.get(index);
                String existingName = existing.name;
                String newName = waypoint.name;
                if (existingName.equals(newName)) {
                    nameInUse = 1;
                    break;
                }
                ++index;
            }
            // A name containing &, < or > is refused before anything is stored.
            if (!waypoint.name.contains("&") && !(waypoint.name.contains("<") | waypoint.name.contains(">"))) {
                if (nameInUse != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(owner);
                    builder.setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Cannot create waypoint")
                            .setMessage("Please choose another name, \"" + waypoint.name + "\" is already in use.")
                            .setPositiveButton("OK", null).show();
                    return;
                }
                gpsActivity.waypoints.add(waypoint);
                WaypointUtils.appendWaypoint(gpsActivity.getApplicationContext(), waypoint);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(gpsActivity.getApplicationContext());
                // An empty CurrentWaypoint preference means no waypoint is current, so the
                // waypoint added in that state becomes current and the activity refreshes its
                // display of it.
                if (prefs.getString("CurrentWaypoint", "").isEmpty()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("CurrentWaypoint", waypoint.name);
                    editor.commit();
                    gpsActivity.updateCurrentWaypoint();
                }
                Toast.makeText(owner, waypoint.name + ' ' + "added", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(owner, "The waypoint name includes characters which are not allowed", Toast.LENGTH_LONG).show();
            return;
        } catch (NumberFormatException e) {
            Toast.makeText(owner, "Error in entered bearing", Toast.LENGTH_LONG).show();
            return;
        }
    }
}
