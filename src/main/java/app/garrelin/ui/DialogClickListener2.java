package app.garrelin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.Toast;

import norvolin.garrelin.FileBrowserActivity;
import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.GarreLinMapActivity;

import com.google.android.gms.internal.ads.StringHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Dialog button handler. Actions 0-3 act on a waypoint of GarreLinFreeActivity,
 * any other action deletes the checked files of a FileBrowserActivity.
 */
public final class DialogClickListener2 implements android.content.DialogInterface.OnClickListener {

    /**
     * Chooses the branch in onClick: 0 deletes, 1 edits, 2 shares, 3 shows the waypoint on the
     * map, and any other value deletes the checked files.
     */
    public final int action;
    public final Activity activity;
    public final Context c;
    public final int which;

    /** 'which' is the index of the waypoint the action applies to. */
    public DialogClickListener2(GarreLinFreeActivity activity, Context c, int which, int action) {
        this.action = action;
        this.activity = activity;
        this.c = c;
        this.which = which;
    }
    /** 'for_index' is the waypoint index, or the number of file entries to scan for the file deletion action. */
    public DialogClickListener2(Activity activity, int for_index, Context c, int action) {
        this.action = action;
        this.activity = activity;
        this.which = for_index;
        this.c = c;
    }

    @Override
    public final void onClick(DialogInterface d, int v) {
        switch (action) {
            case 0: {
                GarreLinFreeActivity outer = (GarreLinFreeActivity) activity;
                // 'this.which' is the index of the waypoint to delete
                int location_index = which;

                String name;

                // Read the waypoint data from the shared preferences. If the high precision option is enabled, this is done differently.
                SharedPreferences settings = outer.getApplicationContext().getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
                boolean high_precision_mode = settings.getBoolean("HighPrecision", false);
                // Stored keys are 1-based, so waypoint index 0 is read from "N1" or
                // "Waypoint1Name". The name falls back to "Unknown" when the key is missing.
                if (high_precision_mode) {
                    // Get the name of the waypoint to be deleted
                    name = UiHelper.getIntKeyPref(location_index + 1, new StringBuilder("N"), settings, "Unknown");
                    WaypointUtils.parseDoubleSafe(settings.getString("Y" + Integer.toString(location_index + 1), "0"));
                    WaypointUtils.parseDoubleSafe(settings.getString("X" + Integer.toString(location_index + 1), "0"));
                    WaypointUtils.parseDoubleSafe(settings.getString("Z" + Integer.toString(location_index + 1), "0"));
                    settings.getLong("T" + Integer.toString(location_index + 1), 0);
                    settings.getString("D" + Integer.toString(location_index + 1), "");
                    settings.getString("S" + Integer.toString(location_index + 1), "");
                    settings.getString("F" + Integer.toString(location_index + 1), "");
                    settings.getString("B" + Integer.toString(location_index + 1), "");
                    settings.getFloat("O" + Integer.toString(location_index + 1), -1.0F);
                } else {
                    // Get the name of the waypoint to be deleted
                    name = settings.getString("Waypoint" + Integer.toString(location_index + 1) + "Name", "Unknown");
                    settings.getFloat("Waypoint" + Integer.toString(location_index + 1) + "Lat", 0);
                    settings.getFloat("Waypoint" + Integer.toString(location_index + 1) + "Lon", 0);
                    settings.getFloat("Waypoint" + Integer.toString(location_index + 1) + "Alt", 0);
                    settings.getLong(UiHelper.appendString(location_index + 1, "Time", new StringBuilder("Waypoint")), 0);
                    settings.getString("Waypoint" + Integer.toString(location_index + 1) + "Desc", "");
                }

                //Delete the waypoint
                WaypointUtils.deleteWaypoint(outer.getApplicationContext(), name);

                // Reload the waypoints
                outer.waypoints = WaypointUtils.loadWaypoints(outer.getApplicationContext(), true);

                // Reset the current waypoint to the previous one.
                final SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(outer.getApplicationContext());
                // This is empty when no previous waypoint was stored, and that empty value then
                // becomes the current waypoint.
                String previous_waypoint = settings2.getString("PreviousWaypoint", "");
                final SharedPreferences.Editor editor = settings2.edit();
                editor.putString("CurrentWaypoint", previous_waypoint);
                // commit writes synchronously, so the new current waypoint is stored before the
                // list is refreshed.
                editor.commit();

                // Refresh the list
                outer.refreshList();

                // Tell the user the waypoint has been deleted
                Toast.makeText(this.c, "Waypoint deleted", Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                ((GarreLinFreeActivity) activity).editWaypoint(c, which);
                break;
            }
            case 2: {
                ((GarreLinFreeActivity) activity).shareWaypoint(c, which);
                break;
            }
            case 3: {
                GarreLinFreeActivity outer = (GarreLinFreeActivity) activity;
                ArrayList waypointList = outer.waypoints;
                // 'which' must be a valid index into the waypoints list, or get throws
                // IndexOutOfBoundsException.
                double latitude = ((Waypoint) waypointList.get(which)).latitude;
                double longitude = outer.waypoints.get(which).longitude;

                // Centre the map on the selected waypoint
                SharedPreferences.Editor editor = outer.getApplicationContext().getSharedPreferences("MapPref", Context.MODE_PRIVATE)
                        .edit();
                editor.putBoolean("UseMapCentreLocation", true);
                // The double is narrowed to float. Near 151 degrees a float step is 2^-16, about
                // 0.000015 degrees, or up to roughly 1.7 m.
                editor.putFloat("MapCentreLat", (float) latitude);
                editor.putFloat("MapCentreLon", (float) longitude);
                editor.putString("MapCentreWaypoint", outer.waypoints.get(which).name);
                // This is written synchronously so the centre is stored before the map activity is
                // started below.
                editor.commit();

                // Auto-centring would move the map away from the waypoint, so turn it off
                SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(c);
                if (defaults.getBoolean("AutoCentreMap", false)) {
                    StringHelper.commitBoolean(defaults, "AutoCentreMap", false);
                    Toast.makeText(c, "The auto-centre option has been turned off.", Toast.LENGTH_LONG).show();
                }
                outer.startActivityForResult(new Intent(c, GarreLinMapActivity.class), 0);
                break;
            }
            default: {
                FileBrowserActivity outer = (FileBrowserActivity) activity;
                // delete marked files (which is the end index of the scan range)
                int end_index = which;
                String filepath;
                // Indices 0 to which-1 are scanned, so which must not exceed the sizes of
                // checkBoxes and entries. With 0 nothing is deleted, but the folder is still
                // rescanned.
                for (int i = 0; i < end_index; i++) {
                    if (outer.checkBoxes.get(i).isChecked()) {
                        // Directory entries are used as a full path. File entries are joined to
                        // currentPath with no separator, so currentPath must end with one.
                        if (outer.entries.get(i).isDirectory) {
                            filepath = outer.entries.get(i).path;
                        } else {
                            filepath = outer.currentPath + outer.entries.get(i).path;
                        }
                        FileBrowserActivity.deleteRecursively(new File(filepath));
                    }
                }
                // The context must itself be a FileBrowserActivity, or this cast throws
                // ClassCastException.
                FileBrowserActivity browserContext = (FileBrowserActivity) c;
                // The current folder is rescanned so the list no longer shows the deleted entries.
                FileScanTask task = new FileScanTask(outer, browserContext, browserContext, new File(outer.currentPath));
                task.execute("");
                break;
            }
        }
    }
}
