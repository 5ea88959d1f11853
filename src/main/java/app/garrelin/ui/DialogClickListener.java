/*
 * Handles clicks for many dialogs across the app's activities. The integer action, fixed when the
 * listener is built, selects one branch of onClick, and the three Object fields hold whatever that
 * branch casts them to. Most branches read a value from the dialog's layout or from the activity
 * and write it to the default SharedPreferences with a synchronous commit. They then update the
 * activity or start follow-up work such as another dialog, a file import, an export, an intent or
 * app shutdown. Because every cast happens inside onClick, a listener built with the wrong objects
 * for its action fails with a ClassCastException only when it is clicked.
 */
package app.garrelin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.dialogs.ActionClickListener;

import norvolin.garrelin.CompassActivity;
import norvolin.garrelin.DownloadMapTiles;
import norvolin.garrelin.FileBrowserActivity;
import norvolin.garrelin.FileListActivity;
import norvolin.garrelin.ForegroundService;
import norvolin.garrelin.GarreLinAveragingActivity;
import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.GarreLinGotoActivity;
import norvolin.garrelin.R;

import java.io.File;
import java.util.ArrayList;

// Shared dialog click handler; the action selects what a click does.
public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * The meaning of owner, target and extra changes with action; each branch below documents what
     * it casts them to. The same slot can hold an activity in one action and a file name or
     * preferences object in another.
     */
    public final Object owner;
    public final Object target;
    public final Object extra;
    public final int action;

    /**
     * General constructor: the caller must pair the action with objects that match the casts in
     * that action's branch.
     */
    public DialogClickListener(int action, Object owner, Object target, Object extra) {
        this.action = action;
        this.owner = owner;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Same as the general constructor, but the parameter types narrow owner to an Activity and
     * target to a KeyEvent.Callback, which both views and activities implement.
     */
    public DialogClickListener(Activity activity, Object extra, KeyEvent.Callback target, int action) {
        this.action = action;
        this.owner = activity;
        this.extra = extra;
        this.target = target;
    }

    /**
     * Builds the action-0 listener. Owner is the compass activity, target is the layout holding
     * the declination field, and extra is the context used for the error toast.
     */
    public DialogClickListener(CompassActivity activity, View layout, double declination, Context context) {
        this.action = 0;
        this.owner = activity;
        this.target = layout;
        this.extra = context;
    }

    /**
     * Builds the action-7 listener. Owner holds the file name string and extra holds the activity,
     * which is the order branch 7 reads them in.
     */
    public DialogClickListener(GarreLinFreeActivity activity, View layout, String footprintsFile) {
        this.action = 7;
        this.extra = activity;
        this.target = layout;
        this.owner = footprintsFile;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any action value without its own case, including negative ones, falls through to the
        // default branch, which treats owner as a goto activity.
        switch (this.action) {
            case 0: {
                CompassActivity activity = (CompassActivity) this.owner;
                EditText editText = (EditText) ((View) this.target).findViewById(R.id.tvDeclinationValue);
                double declination = 0.0;
                try {
                    // The text is parsed as a float and widened to double, so "3.5" gives 3.5.
                    // Non-numeric text throws, shows the toast and returns before anything is
                    // stored.
                    declination = Float.parseFloat(editText.getText().toString());
                } catch (Exception e) {
                    Toast.makeText((Context) this.extra, "Declination invalid. Must be a number", Toast.LENGTH_LONG).show();
                    return;
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putFloat("MagDeclination", (float) declination);
                // commit writes synchronously, so later reads of MagDeclination, such as the
                // compass sensor handler's, see the new value.
                editor.commit();
                break;
            }
            case 1: {
                @SuppressWarnings("unchecked")
                ArrayList<String> mapList = (ArrayList<String>) this.target;
                // List row 0 is the delete-all entry, so row n maps to mapList index n-1; for
                // example, which 2 gives mapList.get(1). An empty selection stands for "all" and
                // picks the message.
                String selected = which == 0 ? "" : mapList.get(which - 1);
                String message = selected.length() == 0
                        ? "Are you sure you want to delete all the offline maps ?"
                        : "Are you sure you want to delete \"" + selected + "\" ?";
                // A second confirmation dialog is built on the map-download activity held in
                // extra. Only its Yes button carries on with the deletion.
                AlertDialog.Builder builder = new AlertDialog.Builder((DownloadMapTiles) this.extra);
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Delete offline map")
                        .setMessage(message)
                        .setPositiveButton("Yes", new ActionClickListener(this, 4, selected))
                        .setNegativeButton("No", null)
                        .show();
                break;
            }
            case 2: {
                FileBrowserActivity browser = (FileBrowserActivity) this.owner;
                // The first pass only counts ticked boxes, so the summary toast can be skipped
                // when none are ticked. checkBoxes and entries share indexes.
                int count = browser.checkBoxes.size();
                int checkedCount = 0;
                for (int i = 0; i < count; i++) {
                    if (browser.checkBoxes.get(i).isChecked()) {
                        checkedCount++;
                    }
                }
                int imported = 0;
                FileBrowserActivity view = (FileBrowserActivity) this.target;
                for (int i = 0; i < count; i++) {
                    if (browser.checkBoxes.get(i).isChecked()) {
                        // A file entry holds its bare name; a folder entry its whole path.
                        String filename = browser.entries.get(i).isDirectory ? browser.entries.get(i).path
                                : browser.currentPath + browser.entries.get(i).path;
                        Context ctx = (Context) this.extra;
                        boolean hasMultiple = checkedCount > 0;
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(browser.getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        // InputFilename is overwritten for each ticked entry, so after the loop it
                        // holds the last ticked file's name.
                        editor.putString("InputFilename", filename);
                        editor.commit();
                        File file = new File(filename);
                        // Ticked entries whose file does not exist are skipped and not counted.
                        // For example, 3 ticked with 1 missing shows "2 files imported."
                        if (file.exists()) {
                            // The free version's limits hold here as in the file-list import below.
                            WaypointUtils.importFile(view, WaypointUtils.loadWaypoints(ctx, browser.isActive),
                                    WaypointUtils.getBreadcrumbCount(browser.getApplicationContext(), browser.isActive),
                                    !GarreLinFreeActivity.isLicensed(prefs), GarreLinFreeActivity.MAX_FREE_WAYPOINTS,
                                    GarreLinFreeActivity.MAX_FREE_BREADCRUMBS, browser.isActive, file, filename, hasMultiple);
                            imported++;
                        }
                    }
                }
                if (checkedCount > 0) {
                    Toast.makeText(view, Integer.toString(imported) + " files imported.", Toast.LENGTH_LONG).show();
                }
                // The browser closes whether or not anything was ticked or imported.
                browser.finish();
                break;
            }
            case 3: {
                FileListActivity fileList = (FileListActivity) this.owner;
                int count = fileList.checkBoxes.size();
                int checkedCount = 0;
                for (int i = 0; i < count; i++) {
                    if (fileList.checkBoxes.get(i).isChecked()) {
                        checkedCount++;
                    }
                }
                int imported = 0;
                FileListActivity view = (FileListActivity) this.target;
                for (int i = 0; i < count; i++) {
                    if (fileList.checkBoxes.get(i).isChecked()) {
                        // filePaths holds a ready-made path for each checkbox index, so no prefix
                        // is added here.
                        String filename = fileList.filePaths.get(i);
                        Context ctx = (Context) this.extra;
                        boolean hasMultiple = checkedCount > 0;
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fileList.getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("InputFilename", filename);
                        editor.commit();
                        File file = new File(filename);
                        if (file.exists()) {
                            // Unlike the browser import, the free-version flag and limits come
                            // from fields on the file-list activity rather than from a licence
                            // check.
                            WaypointUtils.importFile(view, WaypointUtils.loadWaypoints(ctx, fileList.workingSet),
                                    WaypointUtils.getBreadcrumbCount(fileList.getApplicationContext(), fileList.workingSet),
                                    fileList.freeVersion, fileList.maxFreeWaypoints, fileList.maxFreeBreadcrumbs,
                                    fileList.workingSet, file, filename, hasMultiple);
                            imported++;
                        }
                    }
                }
                if (checkedCount > 0) {
                    Toast.makeText(view, Integer.toString(imported) + " files imported.", Toast.LENGTH_LONG).show();
                }
                // The list closes after the loop even when nothing was ticked.
                fileList.finish();
                break;
            }
            case 4: {
                Context context = (Context) this.extra;
                GarreLinAveragingActivity activity = (GarreLinAveragingActivity) this.owner;
                View layout = (View) this.target;
                EditText editText = (EditText) layout.findViewById(R.id.tvNofAveragingSamples);
                try {
                    // A non-integer entry throws before any preference or activity field changes,
                    // so the previous sample count and sampling state stay intact.
                    int sampleCount = Integer.parseInt(editText.getText().toString());
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("NofAutoSamplesForAvg", sampleCount);
                    editor.commit();
                    // The new count, the running flag and an empty sample list are set together,
                    // so the new run starts from no collected samples.
                    activity.sampleCount = sampleCount;
                    activity.autoSamplingActive = true;
                    activity.samples.clear();
                    Toast.makeText(context, "Auto-sampling running...", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(context, "Invalid. Must be a number", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 5: {
                View button = (View) this.target;
                GarreLinFreeActivity activity = (GarreLinFreeActivity) this.owner;
                // The tracklog is toggled first, then breadcrumb state is synced from the
                // Breadcrumbs preference, which defaults to true. Here extra must be a
                // SharedPreferences.
                activity.ToggleTracklogOnOff(button);
                SharedPreferences prefs = (SharedPreferences) this.extra;
                activity.setBreadcrumbsActive(prefs.getBoolean("Breadcrumbs", true));
                break;
            }
            case 6: {
                String packageName = (String) this.target;
                try {
                    // The store's subscription-management address is built from the package name
                    // held in target and opened with a VIEW intent.
                    String productUrl = "https://play.google.com/store/account/subscriptions?package=" +
                            packageName + "&sku=garrelin_annual_subscription";
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(productUrl));
                    ((GarreLinFreeActivity) this.owner).startActivity(intent);
                    // Both the success path and the no-handler path return instead of breaking.
                    // When no app can handle the intent, the catch shows a toast.
                    return;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText((GarreLinFreeActivity) this.extra, "Could not find web browser app", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            case 7: {
                // The context is taken from the layout view in target. The activity in extra is
                // passed twice, in both of the roles showExportDialog takes.
                Context context = ((View) this.target).getContext();
                String filename = (String) this.owner;
                GarreLinFreeActivity activity = (GarreLinFreeActivity) this.extra;
                WaypointUtils.showExportDialog(activity, context, activity, filename);
                break;
            }
            case 8: {
                ArrayList<String> items = (ArrayList<String>) this.extra;
                // which indexes items directly, with no offset, unlike action 1. The chosen string
                // and the target view go to the activity's onListItemSelected.
                String selected = items.get(which);
                ((GarreLinFreeActivity) this.owner).onListItemSelected((View) this.target, selected);
                break;
            }
            case 9: {
                // Owner is an ActionClickListener2. Its context field must be a SaveOptions and
                // its view field a Context, while target is the File and extra the name string.
                ActionClickListener2 fileSaveListener = (ActionClickListener2) this.owner;
                SaveOptions callback = (SaveOptions) fileSaveListener.context;
                GarreLinFreeActivity.saveDatumFile((Context) fileSaveListener.view, (File) this.target, (String) this.extra, callback);
                break;
            }
            case 10: {
                SaveFileClickListener saveFileClickListener = (SaveFileClickListener) this.owner;
                GarreLinFreeActivity activity = saveFileClickListener.activity;
                // Both option boxes are read at click time from the SaveFileClickListener in
                // owner, and the final argument passed is false.
                boolean checked = saveFileClickListener.option1Box.isChecked();
                boolean checked2 = saveFileClickListener.option2Box.isChecked();
                activity.exportFile((File) this.target, (String) this.extra, checked, checked2, false);
                break;
            }
            case 11: {
                SaveFileClickListener saveFileClickListener = (SaveFileClickListener) this.owner;
                GarreLinFreeActivity activity = saveFileClickListener.activity;
                boolean checked = saveFileClickListener.option1Box.isChecked();
                boolean checked2 = saveFileClickListener.option2Box.isChecked();
                // Same inputs as action 10, but the export goes through exportFileAlt.
                activity.exportFileAlt((File) this.target, (String) this.extra, checked, checked2, false);
                break;
            }
            case 12: {
                GarreLinFreeActivity activity = (GarreLinFreeActivity) this.owner;
                // Shutdown runs in this order: prepare the exit, stop breadcrumbs, send the
                // stop-foreground action to ForegroundService, then record the exit.
                activity.prepareExit((Context) this.extra);
                activity.setBreadcrumbsActive(false);
                Intent intent = new Intent((Context) this.owner, ForegroundService.class);
                intent.setAction("norvolin.garrelin.action.stopforeground");
                activity.startService(intent);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("AppClosedUsingExit", true);
                // commit rather than apply, because System.exit below ends the process right after
                // and AppClosedUsingExit must already be written.
                editor.commit();
                ((GarreLinFreeActivity) this.target).finishAffinity();
                // System.exit ends the process, so the break after it is never reached.
                System.exit(0);
                break;
            }
            case 13: {
                GarreLinFreeActivity activity = (GarreLinFreeActivity) this.owner;
                // The caption is saved as PhotoCaption before TakePhotoActual runs. extra must be
                // the View that method takes.
                String caption = ((EditText) ((View) this.target).findViewById(R.id.tvPhotoCaption)).getText().toString();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("PhotoCaption", caption);
                editor.commit();
                activity.TakePhotoActual((View) this.extra);
                break;
            }
            default: {
                GarreLinGotoActivity activity = (GarreLinGotoActivity) this.owner;
                EditText editText = (EditText) ((View) this.target).findViewById(R.id.tvDeclinationValue);
                try {
                    // magDeclination is assigned only if parsing succeeds, so invalid text shows
                    // the toast and leaves the field and the stored preference unchanged.
                    activity.magDeclination = Float.parseFloat(editText.getText().toString());
                } catch (Exception e) {
                    Toast.makeText((Context) this.extra, "Declination invalid. Must be a number", Toast.LENGTH_LONG).show();
                    return;
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putFloat("MagDeclination", (float) activity.magDeclination);
                editor.commit();
                break;
            }
        }
    }
}
