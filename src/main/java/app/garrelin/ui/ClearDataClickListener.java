/*
 * Carries out the confirmed action of a set of reset and delete dialogs, with mode picking the
 * action. The actions are finishing the active track log, resetting the timer or the odometer,
 * calibrating the compass, wiping all data, deleting waypoints or track logs, and, for any other
 * mode, clearing the route. Each branch works on the GarreLinFreeActivity passed in, changing its
 * fields or calling its methods. The Context is used for toasts, media scanning and those helper
 * calls.
 */
package app.garrelin.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.preference.PreferenceManager;
import android.widget.Toast;

import norvolin.garrelin.GarreLinFreeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class ClearDataClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final GarreLinFreeActivity activity;
    public final Context context;

    public ClearDataClickListener(GarreLinFreeActivity activity, Context context, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Context context = this.context;
        final GarreLinFreeActivity activity = this.activity;
        switch (mode) {
            case 0:
                //output end document tag to kml log file
                try {
                    // Mode 0 opens the log in append mode and adds closing tags for the
                    // coordinates, LineString, Placemark and document after the content already
                    // written.
                    File kmlFile = new File(activity.trackLogDir);
                    String finalKmlPath = activity.trackLogFilename;
                    File file = new File(kmlFile, finalKmlPath);
                    FileOutputStream f = new FileOutputStream(file, true);
                    PrintStream kml = new PrintStream(f);
                    kml.println("</coordinates></LineString></Placemark>");
                    kml.println("</Document></kml>");
                    kml.flush();
                    kml.close();
                    try {
                        // Register the file with the media scanner
                        MediaScannerConnection.scanFile(context,
                                new String[]{file.getAbsolutePath()}, null, null);
                    } catch (Exception e) {
                    }
                } catch (IOException e) {
                    Toast.makeText(context, "IOException occurred\n"
                            + e.toString(), Toast.LENGTH_LONG).show();
                }

                // These resets run whether or not the closing tags were written.
                activity.trackLogActive = false;
                // The toast is built before trackLogFilename is cleared on the next line, so it
                // still names the finished file.
                Toast.makeText(context, "Finished writing " + activity.trackLogFilename + " to internal storage", Toast.LENGTH_LONG).show();
                activity.trackLogFilename = "";
                activity.trackLogDir = "";
                activity.trackLogDistance = 0.0;

                SharedPreferences settings = activity.getApplicationContext().getSharedPreferences("OdoTrackLogPref", Context.MODE_PRIVATE);
                // The odometer is read before editor.clear(), because clear drops every key in
                // OdoTrackLogPref. On commit, the clear is applied before the puts, so only the
                // five values written here remain.
                activity.odometer = settings.getFloat("Odometer", 0);

                SharedPreferences.Editor editor = settings.edit();
                editor.clear();

                editor.putFloat("Odometer", (float) activity.odometer);
                editor.putFloat("TrackLogDistance", (float) activity.trackLogDistance);
                editor.putBoolean("TrackLogActive", activity.trackLogActive);
                editor.putString("TrackLogDir", activity.trackLogDir);
                editor.putString("TrackLogFilename", activity.trackLogFilename);
                editor.commit();
                break;
            case 1:
                activity.resetTimer(context, false);
                break;
            case 2:
                activity.resetOdometer(context, false);
                break;
            case 3:
                SensorManager sensorManager = GarreLinFreeActivity.sensorManager;
                activity.calibrateCompass(context);
                break;
            case 4:
                // Mode 4 passes true to each reset, unlike modes 1 and 2, and shows one combined
                // toast at the end.
                activity.deleteAllData(context, true);
                activity.resetOdometer(context, true);
                activity.resetTimer(context, true);
                Toast.makeText(context, "All waypoints and tracklogs deleted.\nOdometer and timer reset.", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                activity.prepareForDeletion(context);
                // The in-memory list and the stored waypoints are both cleared before the display
                // is redrawn.
                activity.waypoints.clear();
                WaypointUtils.clearWaypoints(activity.getApplicationContext(), true);
                Toast.makeText(context, "All waypoints deleted", Toast.LENGTH_SHORT).show();
                activity.refreshDisplay();
                break;
            case 6:
                activity.prepareForDeletion(context);
                WaypointUtils.clearBreadcrumbs(activity.getApplicationContext(), true);
                // breadcrumbCount is set to zero to match the cleared stored track logs.
                activity.breadcrumbCount = 0;
                Toast.makeText(context, "All track logs deleted", Toast.LENGTH_SHORT).show();
                break;
            default:
                // Any other mode clears the route. Only waypoints with a non-empty routeNote or
                // routeLabel are rewritten, each saved under its own list index z so the stored
                // slot matches its position.
                int nw = activity.waypoints.size();

                for (int z = 0; z < nw; z++) {
                    Waypoint w = activity.waypoints.get(z);
                    if (w.routeNote.length() > 0 || w.routeLabel.length() > 0) {
                        w.routeNote = "";
                        w.routeLabel = "";
                        activity.waypoints.set(z, w);
                        WaypointUtils.saveWaypoint(context, z, w);
                    }
                }

                String sWP = "";
                SharedPreferences mySharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                SharedPreferences.Editor prefsEditor = mySharedPref.edit();
                // An empty StartRouteWaypoint replaces any stored start of the route.
                prefsEditor.putString("StartRouteWaypoint", sWP);
                prefsEditor.commit();

                Toast.makeText(context, "Route cleared", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
