/*
 * Handles one tap in the waypoint choice dialog and builds up a list of waypoint indices in
 * activity.routeIndices across repeated dialogs. Until the finish entry is tapped, each tap
 * resolves one waypoint and hands it to activity.selectWaypoint along with the flags this listener
 * was built with. That waypoint is the current one, one typed by name through
 * WaypointNameListener, or a listed entry. On finish, routeMode chooses between linking the
 * collected waypoints into a route in the stored waypoint preferences and appending them to the
 * breadcrumb track as one joined segment.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

/**
 * A click listener for the waypoint choice dialog. Selects the current waypoint,
 * a waypoint entered by name or a listed waypoint; once the selection is finished
 * it either sets the chosen waypoints as a route or joins them as breadcrumbs.
 */
public final class ChoiceDialogListener implements android.content.DialogInterface.OnClickListener {
    public final GarreLinFreeActivity activity;
    /**
     * True while a multi-step selection is under way: tap 0 is then the finish entry, and every
     * other successful pick first appends waypointIndex to routeIndices.
     */
    public final boolean useCurrent;
    public final Context context;
    /**
     * Index recorded in routeIndices for this step, and also passed on to selectWaypoint.
     */
    public final int waypointIndex;
    public final boolean reverse;
    /**
     * Besides being passed to selectWaypoint, this decides on finish whether the selection becomes
     * a route or a run of breadcrumbs.
     */
    public final boolean routeMode;
    public final boolean firstOption;
    public final boolean secondOption;
    /**
     * Read by WaypointNameListener as the number of waypoints it searches by name.
     */
    public final int itemCount;
    public final boolean nameFilterActive;
    public final boolean showAllWaypoints;
    public final boolean sortByDistance;
    /**
     * Labels of the dialog entries, indexed by the original tap position; used to find the
     * waypoint by name when the list is filtered or sorted.
     */
    public final CharSequence[] items;

    public ChoiceDialogListener(GarreLinFreeActivity activity, boolean useCurrent, Context context,
                         int waypointIndex, boolean reverse, boolean routeMode,
                         boolean firstOption, boolean secondOption, int itemCount,
                         boolean nameFilterActive, boolean showAllWaypoints, boolean sortByDistance,
                         CharSequence[] items) {
        this.activity = activity;
        this.useCurrent = useCurrent;
        this.context = context;
        this.waypointIndex = waypointIndex;
        this.reverse = reverse;
        this.routeMode = routeMode;
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.itemCount = itemCount;
        this.nameFilterActive = nameFilterActive;
        this.showAllWaypoints = showAllWaypoints;
        this.sortByDistance = sortByDistance;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean useCurrent = this.useCurrent;
        boolean finished;
        if (useCurrent) {
            // The first entry finishes the selection
            if (which == 0) {
                finished = true;
            } else {
                finished = false;
            }
            // The shift makes positions line up with the dialog's entries after the finish entry:
            // 0 is the current waypoint, 1 is enter-by-name and 2 onward are listed waypoints.
            which--;
        } else {
            finished = false;
        }
        int firstIndex = -1;
        int waypointIndex = this.waypointIndex;
        Context context = this.context;
        GarreLinFreeActivity activity = this.activity;

        if (!finished) {
            if (which == 0) {
                // The current waypoint is stored by name, so it is looked up case-insensitively;
                // the first match wins and -1 means no stored waypoint has that name.
                String currentName = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("CurrentWaypoint", "");
                // An empty value means no waypoint is current; the tap then only shows the toast.
                if (currentName.isEmpty()) {
                    Toast.makeText(context, "There is no current waypoint", Toast.LENGTH_LONG).show();
                    return;
                }
                int count = activity.waypoints.size();
                int target = 0;
                while (true) {
                    if (target >= count) {
                        target = -1;
                        break;
                    }
                    if (currentName.equalsIgnoreCase(activity.waypoints.get(target).name)) {
                        break;
                    }
                    target++;
                }
                if (target >= 0) {
                    // Unlike the list and name paths, this path leaves routeIndices untouched when
                    // useCurrent is false.
                    if (useCurrent) {
                        activity.routeIndices.add(Integer.valueOf(waypointIndex));
                    }
                    // finished is always false inside this branch, so keepSelecting equals
                    // useCurrent here and in the two selections below.
                    boolean keepSelecting = finished ? false : useCurrent;
                    this.activity.selectWaypoint(this.context, target, this.reverse, this.waypointIndex, keepSelecting,
                            this.routeMode, firstOption, secondOption);
                    return;
                }
                Toast.makeText(context, currentName.concat(" not found"), Toast.LENGTH_LONG).show();
                return;
            }
            if (which == 1) {
                // The name prompt starts with an empty field, and WaypointNameListener does its
                // own lookup and selection when OK is pressed.
                View view = LayoutInflater.from(context).inflate(R.layout.waypoint_dialog, null);
                ((EditText) view.findViewById(R.id.waypointNameEditText)).setText("");
                new AlertDialog.Builder(context).setTitle("Enter waypoint name").setView(view)
                        .setPositiveButton("OK", new WaypointNameListener(this, view, finished))
                        .setNegativeButton("Cancel", null).create()
                        .show();
                return;
            }
            // The list holds all waypoints in stored order after the two fixed entries
            if (!nameFilterActive && showAllWaypoints && (!sortByDistance || activity.currentLocation == null)) {
                // During a selection the step's own index is appended before moving on; otherwise
                // any earlier indices are discarded so the pick starts a new list.
                if (useCurrent) {
                    activity.routeIndices.add(Integer.valueOf(waypointIndex));
                } else {
                    activity.routeIndices.clear();
                }
                int target = which - 2;
                boolean keepSelecting = finished ? false : useCurrent;
                this.activity.selectWaypoint(this.context, target, this.reverse, this.waypointIndex, keepSelecting,
                        this.routeMode, firstOption, secondOption);
                return;
            }
            // items still contains the finish entry when useCurrent is set, so adding one undoes
            // the earlier shift and reads the label at the original tap position.
            int itemIndex = useCurrent ? which + 1 : which;
            String name = items[itemIndex].toString();
            int count = activity.waypoints.size();
            int target = 0;
            // Otherwise the waypoint is found by that label, case-insensitively, with the first
            // match counting.
            while (true) {
                if (target >= count) {
                    target = -1;
                    break;
                }
                if (name.equalsIgnoreCase(activity.waypoints.get(target).name)) {
                    break;
                }
                target++;
            }
            if (target >= 0) {
                if (useCurrent) {
                    activity.routeIndices.add(Integer.valueOf(waypointIndex));
                } else {
                    activity.routeIndices.clear();
                }
                boolean keepSelecting = finished ? false : useCurrent;
                this.activity.selectWaypoint(this.context, target, this.reverse, this.waypointIndex, keepSelecting,
                        this.routeMode, firstOption, secondOption);
                return;
            }
            Toast.makeText(context, name + ' ' + "not found", Toast.LENGTH_LONG).show();
            return;
        }

        // The step's own index closes the list on finish, so selectedCount is at least one.
        activity.routeIndices.add(Integer.valueOf(waypointIndex));
        int selectedCount = activity.routeIndices.size();
        if (this.routeMode) {
            boolean highPrecision = activity.getApplicationContext().getSharedPreferences("WaypointPref", Context.MODE_PRIVATE)
                    .getBoolean("HighPrecision", false);
            int waypointCount = activity.waypoints.size();
            if (selectedCount > 0) {
                // Route start; it is kept so the first waypoint's note survives when the route
                // comes back to it.
                firstIndex = activity.routeIndices.get(0);
            }
            // One editor collects every changed waypoint and is committed once after the loop,
            // even when a pair is rejected.
            SharedPreferences.Editor editor = WaypointUtils.getWaypointEditor(activity.getApplicationContext(), true);
            double totalDistance = 0.0;
            int step = 1;
            boolean routeValid;
            // Walks consecutive pairs: indices [4, 7, 2] give pairs (4, 7) and (7, 2), each
            // setting from's note to the next name and to's label to the previous name. A pair
            // with an index outside the waypoint list is skipped silently and adds no distance.
            while (true) {
                if (step >= selectedCount) {
                    routeValid = true;
                    break;
                }
                int fromIndex = activity.routeIndices.get(step - 1);
                int toIndex = activity.routeIndices.get(step);
                if (fromIndex >= 0 && fromIndex < waypointCount && toIndex >= 0 && toIndex < waypointCount) {
                    Waypoint from = activity.waypoints.get(fromIndex);
                    Waypoint to = activity.waypoints.get(toIndex);
                    // The first waypoint of the route has no predecessor, so its label is cleared.
                    if (step == 1) {
                        from.routeLabel = "";
                    }
                    // Two consecutive waypoints with the same name end the walk and mark the route
                    // invalid; pairs already processed stay in the editor.
                    if (from.name.equals(to.name)) {
                        new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Error")
                                .setMessage("You cannot set the next waypoint after a waypoint to be itself!"
                                        + '\n'
                                        + "Try again.")
                                .setPositiveButton("OK", new NoOpDialogClickListener(5)).show();
                        routeValid = false;
                        break;
                    }
                    from.routeNote = to.name;
                    to.routeLabel = from.name;
                    // Each to loses its note until it becomes from in the next step, so the last
                    // waypoint ends with an empty note unless it is the route's first one.
                    if (toIndex != firstIndex) {
                        to.routeNote = "";
                    }
                    WaypointUtils.putWaypoint(editor, fromIndex, from, highPrecision);
                    WaypointUtils.putWaypoint(editor, toIndex, to, highPrecision);
                    float[] results = new float[3];
                    // Location.distanceBetween writes the distance in metres into results[0].
                    Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
                    totalDistance += (double) results[0];
                }
                step++;
            }
            Context applicationContext = activity.getApplicationContext();
            // The waypoint count is written back unchanged, because the route only alters existing
            // entries.
            editor.putInt("NofWaypoints", waypointCount);
            editor.commit();
            WaypointUtils.markDataUnexported(applicationContext);
            // An invalid route still has its partial links saved, but gets no automatic advance,
            // no start waypoint and no distance summary.
            if (routeValid) {
                SharedPreferences.Editor prefsEditor = PreferenceManager
                        .getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                prefsEditor.putBoolean("AutoNextWaypoint", true);
                // The maps draw the route from its first waypoint
                prefsEditor.putString("StartRouteWaypoint", activity.waypoints.get(firstIndex).name);
                prefsEditor.commit();
                // The metre total is multiplied by distanceFactor before it is formatted with the
                // activity's unit flags.
                String message = "Total distance = " + WaypointUtils.formatDistance(totalDistance * activity.distanceFactor,
                        activity.metricUnits, activity.nauticalUnits, false, false, false);
                new AlertDialog.Builder(context).setTitle("Route set").setMessage(message)
                        .setPositiveButton("OK", new NoOpDialogClickListener(6)).show();
            }
            return;
        }

        // HighPrecision decides whether the last-breadcrumb position is kept as strings or as
        // floats, so only the matching pair of keys is reset to zero.
        boolean highPrecision = activity.getApplicationContext().getSharedPreferences("BreadcrumbPref", Context.MODE_PRIVATE)
                .getBoolean("HighPrecision", false);
        SharedPreferences.Editor lastEditor = activity.getApplicationContext()
                .getSharedPreferences("LastBreadcrumbPref", Context.MODE_PRIVATE).edit();
        if (highPrecision) {
            lastEditor.putString("LastBCLonS", "0");
            lastEditor.putString("LastBCLatS", "0");
        } else {
            lastEditor.putFloat("LastBCLon", 0.0f);
            lastEditor.putFloat("LastBCLat", 0.0f);
        }
        lastEditor.commit();
        // New fixes are numbered from the stored breadcrumb count, which is saved again after the
        // loop.
        SharedPreferences.Editor breadcrumbEditor = WaypointUtils.getBreadcrumbEditor(activity.getApplicationContext(), true);
        activity.breadcrumbCount = WaypointUtils.getBreadcrumbCount(activity.getApplicationContext(), true);
        for (int n = 0; n < selectedCount; n++) {
            if (n < activity.routeIndices.size()) {
                int index = activity.routeIndices.get(n);
                // Indices outside the waypoint list are skipped and take no breadcrumb number.
                if (index >= 0 && index < activity.waypoints.size()) {
                    double longitude = activity.waypoints.get(index).longitude;
                    double latitude = activity.waypoints.get(index).latitude;
                    double altitude = activity.waypoints.get(index).altitude;
                    long time = activity.waypoints.get(index).time;
                    PositionFix fix = new PositionFix();
                    fix.longitude = longitude;
                    fix.latitude = latitude;
                    fix.altitude = altitude;
                    fix.time = time;
                    // Only the first fix starts a new segment; each later one is joined to the fix
                    // before it, so the chosen waypoints form one connected track.
                    fix.joined = n > 0;
                    WaypointUtils.putBreadcrumb(breadcrumbEditor, activity.breadcrumbCount, fix, highPrecision);
                    activity.breadcrumbCount++;
                }
            }
        }
        WaypointUtils.setBreadcrumbCount(activity.getApplicationContext(), breadcrumbEditor, activity.breadcrumbCount);
        Toast.makeText(context, selectedCount + " waypoints joined.", Toast.LENGTH_SHORT).show();
    }
}
