/*
 * Resolves a typed waypoint name for ChoiceDialogListener and selects it the same way a list pick
 * does. The name is matched case-insensitively against the first itemCount waypoints, and the
 * first match wins. On a match, routeIndices is extended or reset according to the owner's
 * useCurrent, and selectWaypoint receives the owner's settings. Otherwise a not-found toast
 * appears.
 */
package app.garrelin.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

/**
 * A click listener which reads a waypoint name from an EditText.
 */
public final class WaypointNameListener
        implements android.content.DialogInterface.OnClickListener {

    public final ChoiceDialogListener owner;
    public final View view;
    /**
     * When true, keepSelecting is forced to false; ChoiceDialogListener passes false here, so the
     * owner's useCurrent decides.
     */
    public final boolean replaceFlag;

    public WaypointNameListener(ChoiceDialogListener owner, View view, boolean replaceFlag) {
        this.owner = owner;
        this.view = view;
        this.replaceFlag = replaceFlag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String newName = ((EditText) this.view.findViewById(R.id.waypointNameEditText)).getText().toString();
        int i = 0;
        ChoiceDialogListener choice;
        GarreLinFreeActivity activity;

        while (true) {
            choice = owner;
            int itemCount = choice.itemCount;
            activity = choice.activity;
            if (i >= itemCount) {
                i = -1;
                break;
            }
            if (newName.equalsIgnoreCase(activity.waypoints.get(i).name)) {
                break;
            }
            ++i;
        }

        if (i >= 0) {
            boolean flag = choice.useCurrent;
            if (flag) {
                // During a selection the owner's step index is appended; otherwise earlier indices
                // are cleared and the pick starts a new list.
                activity.routeIndices.add(Integer.valueOf(choice.waypointIndex));
            } else {
                activity.routeIndices.clear();
            }
            boolean keepSelecting = replaceFlag ? false : flag;
            choice.activity.selectWaypoint(choice.context, i, choice.reverse, choice.waypointIndex, keepSelecting,
                    choice.routeMode, choice.firstOption, choice.secondOption);
            return;
        }
        Toast.makeText(choice.context, newName + ' ' + "not found", Toast.LENGTH_LONG).show();
    }
}
