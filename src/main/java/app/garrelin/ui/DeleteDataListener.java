/*
 * Deletes stored waypoints, track logs or both when a dialog button is pressed, then confirms with
 * a short toast. The action code chosen at construction decides which data goes.
 */
package app.garrelin.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

public final class DeleteDataListener
implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final int action;   // 0=both, 1=waypoints, other=track logs

    public DeleteDataListener(Activity activity, int action) {
        this.action   = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any action other than 0 or 1 takes the track-log branch, negative codes included.
        switch (action) {

        case 0: {  // All waypoints + tracks
            // Both clears pass true. Case 0 clears waypoints before track logs, and the toast
            // shows only after both calls return.
            WaypointUtils.clearWaypoints(activity, true);
            WaypointUtils.clearBreadcrumbs(activity, true);
            Toast.makeText(activity, "All waypoints and tracklogs deleted",
                    Toast.LENGTH_SHORT).show();
            break;
        }

        case 1: {  // Only waypoints
            WaypointUtils.clearWaypoints(activity, true);
            Toast.makeText(activity, "All waypoints deleted",
                    Toast.LENGTH_SHORT).show();
            break;
        }

        default: {  // Only track logs
            WaypointUtils.clearBreadcrumbs(activity, true);
            Toast.makeText(activity, "All track logs deleted",
                    Toast.LENGTH_SHORT).show();
            break;
        }
        }
    }
}
