/*
 * Lets the user erase saved waypoints, track log points, or both, from the app's Database, each
 * behind a confirmation step. Delete shows a three-item chooser and dispatches the tapped index to
 * DeleteAll, DeleteWaypoints or DeleteBreadcrumbs. Each of those first counts the matching rows
 * and shows a toast instead of a dialog when there is nothing to delete. Rows are removed only
 * from the "Yes" button's listener; "No" just dismisses the dialog. The Activity builds the
 * confirmation dialogs and supplies the external files directory, while the Context serves toasts,
 * preferences and database calls.
 */
package norvolin.garrelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;

public class Delete
{
    public static void DeleteAll(final Activity act, final Context con)
    {
        int nWaypoints = Database.getWaypointCount(con, true);
        int nEntriesInBreadcrumbs = Database.getTracklogPointCount(con, true);
        // The dialog is skipped only when both counts are zero; for example, 0 waypoints and 5
        // track points still asks, and confirming then clears both tables.
        if (nWaypoints == 0 && nEntriesInBreadcrumbs == 0)
        {
            Toast.makeText(con, "Nothing to delete", Toast.LENGTH_LONG).show();
        }
        else
        {
            new AlertDialog.Builder(act).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Delete all waypoints and track logs").setMessage("Are you sure you want to do this ?").setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Both tables are cleared in one confirmation, so the success toast appears
                    // only after both delete calls have returned.
                    Database.deleteAllWaypoints(con, true);
                    Database.deleteAllTracklogs(con, true);
                    Toast.makeText(con, "All waypoints and tracklogs deleted", Toast.LENGTH_SHORT).show();
                }
            }).setNegativeButton("No", null).show();
        }
    }

    public static void DeleteWaypoints(final Activity act, final Context con)
    {
        int nEntriesInDatabase = Database.getWaypointCount(con, true);
        // A zero count shows the toast for the long duration and returns without building any
        // dialog.
        if (nEntriesInDatabase == 0)
        {
            Toast.makeText(con, "No waypoints to delete", Toast.LENGTH_LONG).show();
        }
        else
        {
            new AlertDialog.Builder(act).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Delete all waypoints").setMessage("Are you sure you want to do this ?").setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    Database.deleteAllWaypoints(con, true);
                    Toast.makeText(con, "All waypoints deleted", Toast.LENGTH_SHORT).show();
                }
            }).setNegativeButton("No", null).show();
        }
    }

    public static void DeleteBreadcrumbs(final Activity act, final Context con)
    {
        int nEntriesInBreadcrumbs = Database.getTracklogPointCount(con, true);
        if (nEntriesInBreadcrumbs == 0)
        {
            Toast.makeText(con, "No track logs to delete", Toast.LENGTH_LONG).show();
        }
        else
        {
            new AlertDialog.Builder(act).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Delete all track logs").setMessage("Are you sure you want to do this ?").setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    Database.deleteAllTracklogs(con, true);
                    Toast.makeText(con, "All track logs deleted", Toast.LENGTH_SHORT).show();
                }
            }).setNegativeButton("No", null).show();
        }
    }

    public static void Delete(final Activity act, final Context con)
    {
        // The array position is the index passed to onClick below: 0 deletes all, 1 waypoints and
        // 2 track logs, so reordering these entries means updating both the index check and the
        // switch.
        final CharSequence[] items = { "Delete all", "Delete waypoints", "Delete track logs" };

        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setTitle("Choose action");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Only the choices that remove waypoints (0 and 1) can show the autoload warning;
                // deleting track logs alone never checks for the file.
                if (item == 0 || item == 1) {
                    boolean bAutoLoadOnStart = PreferenceManager.getDefaultSharedPreferences(con).getBoolean("AutoLoad", false);
                    if (bAutoLoadOnStart) {
                        // Check whether auto load file exists
                        File dir = act.getExternalFilesDir(null);
                        File sdDir = new File(dir.getAbsolutePath() + "/");
                        File file = new File(sdDir, "autoload.kml");
                        // The warning needs the AutoLoad preference on and autoload.kml present in
                        // the external files directory; it appears before, and regardless of, the
                        // later confirmation answer.
                        if (sdDir.exists() && file.exists()) {
                            Toast.makeText(con, "When you delete waypoints from the map page, autoload.kml is not imported.", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                // An index outside 0 to 2 matches no case and does nothing.
                switch (item) {
                    case 0:
                        DeleteAll(act, con);
                        break;
                    case 1:
                        DeleteWaypoints(act, con);
                        break;
                    case 2:
                        DeleteBreadcrumbs(act, con);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
