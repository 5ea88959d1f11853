/*
 * Handles the buttons of many unrelated dialogs with one class, choosing the action by kind. Most
 * actions change a preference flag through StringHelper.commitBoolean. Some also change the state
 * of the owning screen: its filter, its waypoint list, its loaded data, its preferences or its
 * background image. Each case reads everything it needs from owner, so the constructor stores
 * nothing else. The same instance can serve only one kind.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import norvolin.garrelin.FileBrowserActivity;
import norvolin.garrelin.FileListActivity;
import norvolin.garrelin.GarreLinPrefsActivity;
import norvolin.garrelin.GoogleMapViewActivity;
import norvolin.garrelin.ViewPhoto;

import com.google.android.gms.internal.ads.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.common.ActivityContext;
import app.garrelin.ui.ActionClickListener;
import app.garrelin.ui.CompassLongClickListener;
import app.garrelin.ui.DatumDialogListener;
import app.garrelin.ui.UiHelper;
import app.garrelin.ui.Waypoint;
import app.garrelin.ui.WaypointMenuListener;
import app.garrelin.ui.WaypointUtils;

/**
 * Runs one of several dialog button actions, picked by kind. The owner is cast to whatever type
 * that kind expects, so a mismatched owner throws ClassCastException only when the button is
 * clicked.
 */
public final class ActivityClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog action this listener performs.
    public final int kind;
    /**
     * Its runtime type must match what the chosen case casts it to. Kind 6 expects an
     * ActivityContext, kind 8 an ActionClickListener, and any unknown kind a
     * CompassLongClickListener.
     */
    public final Object owner;

    public ActivityClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog and which arguments are never read, so one instance behaves the same on
        // whichever button it is attached to.
        switch (kind) {
            case 3: {
                // "Don't tell me again" on the file browser's help
                FileBrowserActivity browser = (FileBrowserActivity) owner;
                StringHelper.commitBoolean(PreferenceManager.getDefaultSharedPreferences(browser.getApplicationContext()), "ShowFileBrowserMessage", false);
                return;
            }
            case 4: {
                // "Clear" the file list's name filter
                FileListActivity fa = (FileListActivity) owner;
                // The filter is cleared before the reload, so the reload lists every file.
                fa.nameFilter = "";
                fa.reloadFiles();
                return;
            }
            case 5: {
                // "Yes" to deleting the waypoint whose menu was opened on the map
                WaypointMenuListener w = (WaypointMenuListener) owner;
                GoogleMapViewActivity map = w.mapActivity;
                int idx = w.waypointIndex;
                // The name is read before removal because the stored copy is deleted by name and
                // the toast also shows it.
                String name = map.waypoints.get(idx).name;
                Context applicationContext = map.getApplicationContext();
                WaypointUtils.deleteWaypoint(applicationContext, name);
                // After the removal, every later waypoint moves down one index, so any index held
                // elsewhere for this list no longer points to the same waypoint.
                map.waypoints.remove(idx);
                // The same two flags as after a rename: ForceWaypointRefresh in the default file
                // and ReloadWaypoints in GotoMapPref.
                StringHelper.commitBoolean(PreferenceManager.getDefaultSharedPreferences(applicationContext), "ForceWaypointRefresh", true);
                StringHelper.commitBoolean(applicationContext.getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE), "ReloadWaypoints", true);
                Toast.makeText(w.context, name + " deleted", Toast.LENGTH_SHORT).show();
                return;
            }
            case 6: {
                // "Current": a new waypoint at the last stored location instead of the pressed one
                ActivityContext mapHost = (ActivityContext) owner;
                GoogleMapViewActivity gm = (GoogleMapViewActivity) mapHost.activity;
                Context context = (Context) mapHost.context;
                SharedPreferences gotoPrefs = gm.getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
                double lat;
                double lon;
                double alt;
                // Before the first fix no location is stored, and none can be offered
                try {
                    // An empty default makes parseDouble throw, so a missing latitude or longitude
                    // ends in the toast. A missing altitude defaults to "0" and gives 0.0.
                    lat = Double.parseDouble(gotoPrefs.getString("LastLatS", ""));
                    lon = Double.parseDouble(gotoPrefs.getString("LastLonS", ""));
                    alt = Double.parseDouble(gotoPrefs.getString("LastAltS", "0"));
                } catch (Exception ex) {
                    Toast.makeText(context, "Current location could not be determined", Toast.LENGTH_LONG).show();
                    return;
                }
                // The new waypoint starts with an empty name and description and no time, and it
                // is not made the goto target.
                gm.showAddWaypointDialog(context, lat, lon, alt, "", "", false, 0L, false);
                return;
            }
            case 7: {
                // "Don't tell me again" on the map's first-use hint
                GoogleMapViewActivity gm = (GoogleMapViewActivity) owner;
                StringHelper.commitBoolean(PreferenceManager.getDefaultSharedPreferences(gm.getApplicationContext()), "ShowGoogleMapHint", false);
                return;
            }
            case 8: {
                // "Proceed": load the file although the current data is not saved
                ActionClickListener l = (ActionClickListener) owner;
                l.activity.loadData(l.context, l.text, true);
                return;
            }
            case 9: {
                // "OK" of the predefined datums: the datum is stored already, so the custom-datum
                // dialog behind it closes without storing its own fields over it.
                DatumDialogListener d = (DatumDialogListener) owner;
                ((AlertDialog) d.dialog).cancel();
                return;
            }
            case 10: {
                // "Yes" to resetting every preference: the screen is built again from the defaults.
                GarreLinPrefsActivity prefsActivity = (GarreLinPrefsActivity) owner;
                // commit writes synchronously, so the recreated screen already reads the defaults.
                PreferenceManager.getDefaultSharedPreferences(prefsActivity.getApplicationContext()).edit().clear().commit();
                prefsActivity.recreate();
                return;
            }
            // Kind 11 and every unknown kind share this branch.
            case 11:
            default: {
                // "Yes": the photo shown becomes the main page background
                ViewPhoto photo = (ViewPhoto) ((CompassLongClickListener) owner).activity;
                String destfolder = UiHelper.appendFilePath(photo.getExternalFilesDir(null), new StringBuilder(), "/Backgrounds");
                File folder = new File(destfolder);
                // The folder is created once; later saves reuse it.
                if (!folder.exists()) folder.mkdirs();
                try {
                    // The photo is copied in chunks of up to 1024 bytes until read returns -1. A
                    // 2500-byte file is written as 1024, 1024 and 452 bytes.
                    InputStream in = new FileInputStream(photo.filePath);
                    // The fixed name means each new background replaces the previous one.
                    OutputStream out = new FileOutputStream(new File(folder, "background_image.jpg"));
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    in.close();
                    out.close();
                } catch (Exception ex) {
                    Toast.makeText(photo, "Error saving image:\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // The flag is set only after the copy completes, because the failure path returns
                // first.
                StringHelper.commitBoolean(PreferenceManager.getDefaultSharedPreferences(photo.getApplicationContext()), "ShowBackgroundImage", true);
                Toast.makeText(photo, "Background image updated", Toast.LENGTH_LONG).show();
            }
        }
    }
}
