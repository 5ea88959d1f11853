/*
 * Handles button and list clicks for many dialogs: the compass, file list, map, tile download,
 * averaging and free-version screens. It picks its behaviour from the kind value fixed at
 * construction. target and payload are untyped, and each case casts them to the types it expects,
 * so whoever creates the listener must pair a kind with matching objects. Several cases read or
 * write SharedPreferences with commit. Others open a follow-up confirm or edit dialog whose own
 * listener does the real delete or save, so this class often only routes the choice.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.CompassActivity;
import norvolin.garrelin.DownloadMapTiles;
import norvolin.garrelin.FileListActivity;
import norvolin.garrelin.ForegroundService;
import norvolin.garrelin.GoogleMapViewActivity;
import norvolin.garrelin.GarreLinAveragingActivity;
import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

import com.google.android.gms.internal.ads.StringHelper;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;

import app.common.ActivityContext;
import app.garrelin.ui.CompassLongClickListener;
import app.garrelin.ui.DeleteDataListener;
import app.garrelin.ui.DialogClickListener;
import app.garrelin.ui.ActionClickListener2;
import app.garrelin.ui.TileServerAddListener;
import app.garrelin.ui.TileServerDeleteListener;
import app.garrelin.ui.UiHelper;
import app.garrelin.ui.VerticalAngleListener;
import app.garrelin.ui.WaypointMenuListener;
import app.garrelin.ui.WaypointUtils;
import app.garrelin.ui.Waypoint;
import app.garrelin.ui.RecentDescriptionClickListener;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog action this listener performs.
    public final int kind;
    /**
     * Object whose type depends on kind, for example a JsPromptResult for kind 1, a LatLng for
     * kind 9 or an ArrayList in the default case; a mismatched type throws ClassCastException
     * inside onClick.
     */
    public final Object target;
    /**
     * Second per-kind object, usually the activity or listener that owns the work, but also plain
     * data such as the EditText of kind 1 or the tile folder name of kind 4.
     */
    public final Object payload;

    /**
     * Stores the three values unchanged; all the work waits until onClick reads them.
     */
    public ActionClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * which is the clicked button or list position given by DialogInterface; kinds 3 and 5 branch
     * on it and kinds 11 and 12 use it as an array index, while the other kinds ignore it.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kinds 1 to 14 are handled explicitly. Any other value falls to default, which expects an
        // ArrayList target and a GarreLinFreeActivity payload.
        switch (kind) {
            case 1:
                // Kind 1 answers a JavaScript prompt with the text typed into the EditText held in
                // payload.
                String s = ((EditText) payload).getText().toString();
                ((JsPromptResult) target).confirm(s);
                return;
            case 2:
                // Kind 2 copies the payload string to the clipboard through the compass activity
                // held by the long-click listener, then confirms with a short toast.
                CompassActivity v = (CompassActivity) ((CompassLongClickListener) target).activity;
                ClipboardManager clipboard = (ClipboardManager) v.getSystemService(Context.CLIPBOARD_SERVICE);
                String s2 = (String) payload;
                clipboard.setText(s2);
                Toast.makeText(v, "\"" + s2 + "\" copied to the clipboard", Toast.LENGTH_SHORT).show();
                return;
            case 3:
                // Kind 3 is a three-item delete menu: 0 deletes waypoints and track logs, 1 only
                // waypoints, 2 only track logs. The payload activity builds the confirm dialogs,
                // while target supplies the preferences and counts.
                Activity activity = (Activity) payload;
                Activity p = (Activity) target;
                // For choices 0 and 1 only, when AutoLoad is on and autoload.kml exists in the
                // external files directory, a warning toast is shown before the confirmation.
                if (which == 0 || which == 1) {
                    SharedPreferences getprefs = PreferenceManager.getDefaultSharedPreferences(p);
                    if (getprefs.getBoolean("AutoLoad", false)) {
                        File root = activity.getExternalFilesDir(null);
                        File Dir = new File(UiHelper.appendFilePath(root, new StringBuilder(), "/"));
                        if (Dir.exists()) {
                            File file = new File(Dir, "autoload.kml");
                            if (file.exists()) {
                                Toast.makeText(p, "When you delete waypoints from the map page, autoload.kml is not imported.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                if (which == 0) {
                    // The dialog is skipped only when both counts are zero; if either is non-zero,
                    // Yes hands the deletion to DeleteDataListener with mode 0.
                    int waypointCount = WaypointUtils.getWaypointCount(p, true);
                    int breadcrumbCount = WaypointUtils.getBreadcrumbCount(p, true);
                    if (waypointCount == 0 && breadcrumbCount == 0) {
                        Toast.makeText(p, "Nothing to delete", Toast.LENGTH_LONG).show();
                    } else {
                        (new AlertDialog.Builder(activity)).setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Delete all waypoints and track logs")
                                .setMessage("Are you sure you want to do this ?")
                                .setPositiveButton("Yes", new DeleteDataListener(p, 0))
                                .setNegativeButton("No", null)
                                .show();
                    }
                } else if (which == 1) {
                    // Modes 1 and 2 of DeleteDataListener match the waypoint-only and
                    // track-log-only choices, and an empty store gives just a toast.
                    int waypointCount = WaypointUtils.getWaypointCount(p, true);
                    if (waypointCount == 0) {
                        Toast.makeText(p, "No waypoints to delete", Toast.LENGTH_LONG).show();
                    } else {

                        (new AlertDialog.Builder(activity)).setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Delete all waypoints")
                                .setMessage("Are you sure you want to do this ?")
                                .setPositiveButton("Yes", new DeleteDataListener(p, 1))
                                .setNegativeButton("No", null)
                                .show();
                    }
                } else if (which == 2) {
                    int breadcrumbCount = WaypointUtils.getBreadcrumbCount(p, true);
                    if (breadcrumbCount == 0) {
                        Toast.makeText(p, "No track logs to delete", Toast.LENGTH_LONG).show();
                    } else {
                        (new AlertDialog.Builder(activity)).setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Delete all track logs")
                                .setMessage("Are you sure you want to do this ?")
                                .setPositiveButton("Yes", new DeleteDataListener(p, 2))
                                .setNegativeButton("No", null)
                                .show();
                    }
                }
                return;
            case 4:
                // Kind 4 deletes offline map tiles, and the payload string sets the scope: an
                // empty string means every folder under MapTiles, and any other value means the
                // one folder with that name.
                DialogClickListener dialogClickListener = (DialogClickListener) target;
                DownloadMapTiles downloadMapTiles = (DownloadMapTiles) dialogClickListener.owner;
                File Folder = downloadMapTiles.getExternalFilesDir(null);
                String s3 = (String) payload;
                DownloadMapTiles hostActivity = (DownloadMapTiles) dialogClickListener.extra;
                // In the delete-all branch, each subfolder's files are deleted first, then the
                // subfolder, then MapTiles itself, because File.delete removes a directory only
                // when it is empty; only one level of nesting is emptied this way.
                if (s3.length() == 0) {
                    File Dir = new File(UiHelper.appendFilePath(Folder, new StringBuilder(), "/MapTiles/"));
                    String[] directories;
                    if (Dir.exists()) {
                        if (Dir.isDirectory()) {
                            directories = Dir.list();
                            for (int j = 0; j < directories.length; j++) {
                                File file = new File(Dir, directories[j]);
                                if (file.exists()) {
                                    if (file.isDirectory()) {
                                        String[] files = file.list();
                                        for (int k = 0; k < files.length; k++) {
                                            File file2 = new File(file, files[k]);
                                            file2.delete();
                                        }
                                    }
                                }
                                file.delete();
                            }
                        }
                    }
                    // This runs even when MapTiles was never created; File.delete then just
                    // returns false.
                    Dir.delete();

                    Context context = downloadMapTiles.getApplicationContext();
                    SharedPreferences getprefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = getprefs.edit();
                    // With no folder left, the selected folder is cleared and offline tiles are
                    // turned off; commit writes synchronously before the list is refreshed.
                    editor.putString("OfflineTilesFolder", "");
                    editor.putBoolean("ShowOfflineTiles", false);
                    editor.commit();
                    Toast.makeText(hostActivity, "All offline maps deleted.", Toast.LENGTH_LONG).show();
                    downloadMapTiles.refreshOfflineMaps();
                } else {
                    {
                        // For payload "Alps" the path is the external files directory plus
                        // /MapTiles/Alps/; only its direct entries are deleted, then the folder.
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append(Folder.getAbsolutePath());
                        sb3.append("/MapTiles/");
                        sb3.append(s3);
                        sb3.append("/");
                        File Dir = new File(sb3.toString());
                        if (Dir.exists()) {
                            if (Dir.isDirectory()) {
                                String[] directories = Dir.list();
                                for (int j = 0; j < directories.length; j++) {
                                    File file = new File(Dir, directories[j]);
                                    file.delete();
                                }
                            }
                        }
                        Dir.delete();
                        Context context2 = downloadMapTiles.getApplicationContext();
                        SharedPreferences getprefs = PreferenceManager.getDefaultSharedPreferences(context2);
                        // Preferences are reset only when the deleted folder is the one currently
                        // selected, so deleting any other folder leaves that choice intact.
                        String s6 = getprefs.getString("OfflineTilesFolder", "");
                        if (s6.equals(s3)) {
                            SharedPreferences.Editor editor2 = getprefs.edit();
                            editor2.putString("OfflineTilesFolder", "");
                            editor2.putBoolean("ShowOfflineTiles", false);
                            editor2.commit();
                        }
                        Toast.makeText(hostActivity, s3 + " deleted.", Toast.LENGTH_LONG).show();
                        downloadMapTiles.refreshOfflineMaps();
                    }
                    return;
                }
                return;
            case 5:
                // Kind 5 is the tile server menu: 0 adds a server, 1 edits one, and any other
                // value deletes the server at TileServerIndex.
                DownloadMapTiles downloadMapTiles2 = (DownloadMapTiles) payload;
                DownloadMapTiles downloadMapTiles3 = (DownloadMapTiles) target;
                if (which == 0) {
                    Context context3 = downloadMapTiles2.getApplicationContext();
                    SharedPreferences getprefs = PreferenceManager.getDefaultSharedPreferences(context3);
                    LayoutInflater factory = LayoutInflater.from(downloadMapTiles3);
                    View view3 = factory.inflate(R.layout.edit_tile_server, null);
                    EditText nameedit = view3.findViewById(R.id.edit_waypoint_name);
                    EditText urledit = view3.findViewById(R.id.edit_server_url);
                    AlertDialog.Builder tb = new AlertDialog.Builder(downloadMapTiles3);
                    // ActionClickListener2 receives this listener, the preferences and both
                    // fields, and handles the OK press of the add dialog.
                    tb.setTitle("Add tile server").setView(view3)
                            .setPositiveButton("OK", new ActionClickListener2(this, getprefs, nameedit, urledit, 0))
                            .setNegativeButton("Cancel", null).create().show();
                } else if (which == 1) {
                    Context context4 = downloadMapTiles2.getApplicationContext();
                    SharedPreferences getprefs = PreferenceManager.getDefaultSharedPreferences(context4);
                    int servercount = getprefs.getInt("TileServerCount", 0);
                    // When TileServerCount is zero, a notice dialog appears instead of the editor.
                    if (servercount == 0) {
                        (new AlertDialog.Builder(downloadMapTiles3)).setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Edit tile server")
                                .setMessage("No tile servers to edit")
                                .setPositiveButton("OK", new NoOpClickListener(4))
                                .show();
                    } else { {
                            int index = getprefs.getInt("TileServerIndex", 0);
                            LayoutInflater factory = LayoutInflater.from(downloadMapTiles3);
                            View view = factory.inflate(R.layout.edit_tile_server, null);
                            // Server keys are 1-based while TileServerIndex is 0-based, so index 0
                            // reads TileServerName1, TileServerURL1, TileServerMinZoom1 and
                            // TileServerMaxZoom1.
                            int p1 = index + 1;
                            StringBuilder sb4 = new StringBuilder();
                            sb4.append("TileServerName");
                            String s51 = UiHelper.getIntKeyPref(p1, sb4, getprefs, "");
                            int p11 = index + 1;
                            String s52 = UiHelper.getIntKeyPref(p11, new StringBuilder().append("TileServerURL"), getprefs, "");
                            int p15 = index + 1;
                            int s53 = getprefs.getInt("TileServerMinZoom" + Integer.toString(p15), 0);
                            int p2 = index + 1;
                            // Missing zoom values fall back to 0 for the minimum and 18 for the
                            // maximum.
                            int s54 = getprefs.getInt("TileServerMaxZoom" + Integer.toString(p2), 18);
                            EditText nameedit = view.findViewById(R.id.edit_waypoint_name);
                            EditText urledit = view.findViewById(R.id.edit_server_url);
                            EditText minedit = view.findViewById(R.id.edit_server_min);
                            EditText maxedit = view.findViewById(R.id.edit_server_max);
                            nameedit.setText(s51);
                            urledit.setText(s52);
                            minedit.setText(Integer.toString(s53));
                            maxedit.setText(Integer.toString(s54));
                            AlertDialog.Builder tb = new AlertDialog.Builder(downloadMapTiles3);
                            // TileServerAddListener gets the four fields, the preferences and the
                            // 0-based index, and handles the OK press for the edit.
                            tb.setTitle("Edit tile server").setView(view)
                                    .setPositiveButton("OK", new TileServerAddListener(this, nameedit, urledit, minedit, maxedit, getprefs, index))
                                    .setNegativeButton("Cancel", null).create().show();
                        }
                    }
                } else {
                    Context context5 = downloadMapTiles2.getApplicationContext();
                    SharedPreferences getprefs = PreferenceManager.getDefaultSharedPreferences(context5);
                    int servercount = getprefs.getInt("TileServerCount", 0);
                    if (servercount == 0) {
                        (new AlertDialog.Builder(downloadMapTiles3)).setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Delete tile server")
                                .setMessage("No tile servers to delete")
                                .setPositiveButton("OK", new NoOpClickListener(5))
                                .show();
                    } else {
                        // The name in the confirmation uses the same 1-based key;
                        // TileServerDeleteListener receives the count and the 0-based index for
                        // the Yes press.
                        int index = getprefs.getInt("TileServerIndex", 0);
                        String s55 = getprefs.getString("TileServerName" + Integer.toString(index + 1), "");
                        (new AlertDialog.Builder(downloadMapTiles3)).setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Delete tile server")
                                .setMessage("Are you sure you want to delete \"" + s55 + "\" ?")
                                .setPositiveButton("Yes", new TileServerDeleteListener(this, servercount, index, getprefs, s55))
                                .setNegativeButton("No", null)
                                .show();
                    }
                }
                return;
            case 6:
                // Kind 6 stores the filter dialog's text as the file list's nameFilter, then
                // reloads the list.
                View filterView = (View) target;
                EditText inputedit = filterView.findViewById(R.id.edit_waypoint_name);
                String s7 = inputedit.getText().toString();
                FileListActivity fa = (FileListActivity) payload;
                fa.nameFilter = s7;
                fa.reloadFiles();
                return;
            case 7:
                // Kind 7 commits false under ShowFilterByDistanceWarning, then opens the maximum
                // distance dialog.
                SharedPreferences appPrefs = (SharedPreferences) target;
                StringHelper.commitBoolean(appPrefs, "ShowFilterByDistanceWarning", false);
                FileListActivity Fa = (FileListActivity) payload;
                Fa.showMaxDistanceDialog();
                return;
            case 8:
                // Kind 8 renames the waypoint at w.waypointIndex, but only after checking that no
                // waypoint in the map's list already has the new name.
                View renameView = (View) target;
                EditText namebox = renameView.findViewById(R.id.edit_waypoint_name);
                String newname = namebox.getText().toString();
                WaypointMenuListener w = (WaypointMenuListener) payload;
                GoogleMapViewActivity map = w.mapActivity;
                int wc = map.waypoints.size();
                // Waypoints with a null name are skipped. An exact, case-sensitive match aborts
                // with an alert and changes nothing, and this includes retyping the waypoint's own
                // current name.
                for (int i = 0; i < wc; i++) {
                    Waypoint waypoint = map.waypoints.get(i);
                    String t = waypoint.name;
                    if (t != null) {
                        if (!t.equals(newname)) {

                        } else {
                            (new AlertDialog.Builder(w.context))
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("Cannot rename waypoint")
                                    .setMessage("Please choose another name, \"" + newname + "\" is already in use.")
                                    .setPositiveButton("OK", null)
                                    .show();
                            return;
                        }
                    }
                }

                ArrayList<Waypoint> pp = map.waypoints;
                int idx = w.waypointIndex;
                Waypoint renamed = pp.get(idx);
                String oldname = renamed.name;
                // The Waypoint object is changed in place, and set stores the same reference back
                // at its index.
                renamed.name = newname;
                map.waypoints.set(idx, renamed);
                Context applicationContext = map.getApplicationContext();
                // Persistence goes through WaypointUtils with both names, so oldname has to be
                // read before the field is overwritten.
                WaypointUtils.renameWaypoint(applicationContext, oldname, newname);
                SharedPreferences mapPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext = map.getApplicationContext());
                SharedPreferences.Editor e = mapPrefs.edit();
                // Two flags are raised: ForceWaypointRefresh in the default preferences and
                // ReloadWaypoints in the private GotoMapPref file; each is committed
                // synchronously.
                e.putBoolean("ForceWaypointRefresh", true);

                e.commit();
                applicationContext = map.getApplicationContext();
                SharedPreferences.Editor e2 = applicationContext.getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE).edit();

                e2.putBoolean("ReloadWaypoints", true);

                e2.commit();

                Toast.makeText(w.context, oldname + " renamed to " + newname, Toast.LENGTH_SHORT).show();
                return;
            case 9:
                // Kind 9 opens the add-waypoint dialog at the clicked LatLng, with zero, empty or
                // false values for all the other arguments.
                ActivityContext mapHost = (ActivityContext) payload;
                GoogleMapViewActivity gm = (GoogleMapViewActivity) mapHost.activity;
                Context context6 = (Context) mapHost.context;
                LatLng latLng = (LatLng) target;
                gm.showAddWaypointDialog(context6, latLng.latitude, latLng.longitude, 0.0F, "", "", false, 0L, false);
                return;
            case 10:
                View w2 = (View) target;
                // Kind 10 saves the prefix field's text as WaypointPrefixForAvg; an empty field
                // stores an empty string.
                EditText editTextprefix = w2.findViewById(R.id.edit_waypoint_name_prefix);
                GarreLinAveragingActivity p2 = (GarreLinAveragingActivity) payload;
                Context context7 = p2.getApplicationContext();
                SharedPreferences getprefs = PreferenceManager.getDefaultSharedPreferences(context7);
                SharedPreferences.Editor e3 = getprefs.edit();
                e3.putString("WaypointPrefixForAvg", editTextprefix.getText().toString());
                e3.commit();
                return;
            case 11:
                // Kinds 11 and 12 behave the same way: the clicked index picks an entry from the
                // CharSequence array, and that entry replaces the description field's text.
                CharSequence[] urls = (CharSequence[]) target;
                RecentDescriptionClickListener r = (RecentDescriptionClickListener) payload;
                r.descriptionField.setText(urls[which]);
                return;
            case 12:
                CharSequence[] names = (CharSequence[]) target;
                RecentDescriptionClickListener r2 = (RecentDescriptionClickListener) payload;
                r2.descriptionField.setText(names[which]);
                return;
            case 13:
                View w3 = (View) target;
                // Kind 13 reads the typed text as an angle in degrees and works out a difference
                // and a total from it, using the listener's latitude and longitude fields.
                EditText editAngle = w3.findViewById(R.id.edit_waypoint_name);
                VerticalAngleListener l2 = (VerticalAngleListener) payload;
                try {
                    double ang = Double.parseDouble(editAngle.getText().toString());
                    String s8;
                    String s9;
                    // The sign prefix follows the angle; when the computed difference is exactly
                    // zero it is replaced by the empty s9, so a zero result shows no sign.
                    if (ang < 0.0) {
                        s8 = "-";
                        s9 = "";
                    } else {
                        s8 = "+";
                        s9 = "";
                    }
                    // al is tan(|angle|) times latitude. With angle 45 and latitude 100, al is
                    // about 100; with longitude 50, ll then comes to about 150, or about -50 for
                    // angle -45.
                    double al = Math.tan(Math.abs(ang) * Math.PI / 180.0) * l2.latitude;
                    if (al == 0.0) {
                        s8 = s9;
                    }
                    double ll;
                    if (ang < 0.0) {
                        ll = l2.longitude - al;
                    } else {
                        ll = l2.longitude + al;
                    }
                    // Only the magnitude is formatted for the difference line, because s8 already
                    // carries the sign.
                    double a2 = Math.abs(al);
                    GarreLinFreeActivity h = l2.activity;
                    String dist2 = WaypointUtils.formatDistance(a2, h.metricUnits, h.nauticalUnits, l2.flag, false, false);
                    String l3 = "Altitude difference: " + s8 + dist2;
                    GarreLinFreeActivity h2 = l2.activity;
                    l3 = l3 + "\nAltitude: " + WaypointUtils.formatDistance(ll, h2.metricUnits, h2.nauticalUnits, l2.flag, false, false);
                    (new AlertDialog.Builder(l2.context)).setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("\"" + l2.label + "\" to \"" + l2.waypointName + "\"")
                            .setMessage(l3)
                            .setPositiveButton("OK", null)
                            .show();
                } catch (NumberFormatException ex) {
                    // Text that Double.parseDouble rejects, including an empty field, ends in this
                    // toast and no dialog.
                    Toast.makeText(l2.context, "Invalid angle", Toast.LENGTH_LONG)
                            .show();
                }
                return;
            case 14:
                // Kind 14 sends the stop action to ForegroundService, then finishes every activity
                // in the task and ends the process with System.exit, so the return that follows
                // never runs.
                GarreLinFreeActivity activity2 = (GarreLinFreeActivity) payload;
                Intent stopIntent = new Intent(activity2, ForegroundService.class);
                stopIntent.setAction("norvolin.garrelin.action.stopforeground");
                activity2.startService(stopIntent);
                Activity caller = (Activity) target;
                caller.finishAffinity();
                System.exit(0);
                return;
            default:
                // Any unmatched kind, including 0 or a negative value, hands the ArrayList in
                // target to the activity's onItemsChosen.
                ArrayList items = (ArrayList) target;
                GarreLinFreeActivity freeActivity = (GarreLinFreeActivity) payload;
                freeActivity.onItemsChosen(items);
        }
    }

    /**
     * Sets the same three fields as the first constructor, but takes payload first and target
     * second; mixing up the two argument orders changes what each case casts.
     */
    public ActionClickListener(Object payload, Object target, int kind, boolean marker) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }
}
