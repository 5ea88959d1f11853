/*
 * Routes a dialog button click to one of several activity operations, chosen by the action code
 * fixed at construction. Most actions pass the stored view to a matching method on the activity.
 * Action 2 reads a code from the view and hands it to a RemoteTask together with the server
 * address. Action 3 branches on which list item was clicked, and the full wipe goes through a
 * second confirmation dialog.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

import com.google.android.gms.internal.ads.StringHelper;

import app.garrelin.web.RemoteTask;

/**
 * Click listener for several dialogs of GarreLinFreeActivity; the action selects what a click does.
 */
public final class ActionDialogListener implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction and read by onClick; any value outside 0 to 4 falls through to the
     * photo-burning default.
     */
    public final int action;
    public final View view;
    public final GarreLinFreeActivity activity;

    /**
     * @param activity activity
     * @param view view
     * @param action 0 toggles the track log, 1 upgrades, 2 validates a licence code,
     *               3 deletes data by the chosen item, 4 enables the flashlight,
     *               any other value burns the location into photos
     */
    public ActionDialogListener(GarreLinFreeActivity activity, View view, int action) {
        super();
        this.action = action;
        this.activity = activity;
        this.view = view;
    }

    /**
     * Listener that validates the licence code entered in the view.
     */
    public ActionDialogListener(View view, GarreLinFreeActivity activity) {
        super();
        // Fixed to 2, so onClick always takes the licence-validation branch.
        this.action = 2;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                activity.ToggleTracklogOnOff(this.view);
                return;
            case 1:
                activity.Upgrade(this.view);
                return;
            case 2: {
                // The task gets both strings in this order: params[0] holds the address and
                // params[1] the request text built from the entered code.
                String[] params = new String[2];
                // The licence server's address is a setting, by default the vendor's.
                params[0] = PreferenceManager.getDefaultSharedPreferences(this.activity)
                        .getString("LicenceServer", "https://vendor.example") + "/licence/validate.php";
                // The view must contain upgradeCodeEditText; otherwise findViewById returns null
                // and this line throws.
                String code = ((EditText) this.view.findViewById(R.id.upgradeCodeEditText)).getText().toString();
                RemoteTask task = new RemoteTask(2);
                task.target = this.activity;
                params[1] = StringHelper.join("code=", code);
                task.execute(params);
                return;
            }
            case 3: {
                View v = this.view;
                GarreLinFreeActivity a = this.activity;
                // which is the position of the chosen item: 0 asks for confirmation before
                // deleting everything, 1 deletes waypoints, 2 deletes breadcrumbs, and any other
                // position does nothing.
                if (which == 0) {
                    Context context = v.getContext();
                    // The export state is refreshed first so that the AllDataExported read below
                    // is current; a missing key counts as not exported and adds the unsaved-data
                    // note to the message.
                    WaypointUtils.refreshExportState(a.getApplicationContext(), true);
                    String unsaved = !PreferenceManager.getDefaultSharedPreferences(context)
                            .getBoolean("AllDataExported", false) ? " (You have unsaved data)" : "";
                    // Nothing is deleted here; the wipe runs only if Yes is pressed, through
                    // ClearDataClickListener with code 4, while No just dismisses the dialog.
                    new AlertDialog.Builder(a).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Delete all waypoints, track logs, and reset odometer and timer")
                            .setMessage("Are you sure you want to do this ?".concat(unsaved))
                            .setPositiveButton("Yes", new ClearDataClickListener(a, context, 4))
                            .setNegativeButton("No", null).show();
                } else if (which == 1) {
                    a.DeleteWaypoints(v);
                } else if (which == 2) {
                    a.DeleteBreadcrumbs(v);
                }
                return;
            }
            case 4:
                activity.EnableFlashlight(this.view);
                return;
            default:
                activity.BurnLocationIntoPhotos(this.view);
                return;
        }
    }
}
