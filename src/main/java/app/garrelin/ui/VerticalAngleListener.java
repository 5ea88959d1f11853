/*
 * Opens a second dialog asking for the vertical angle to a named waypoint when its button is
 * tapped. That dialog uses the vertical_angle_dialog layout. Its OK button gets an
 * ActionClickListener built from this listener and the inflated view, so that handler receives the
 * waypoint name, position, flag and label stored here along with the entered value.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import app.dialogs.ActionClickListener;
import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

public final class VerticalAngleListener
        implements android.content.DialogInterface.OnClickListener {

    public final GarreLinFreeActivity activity;
    public final Context context;
    public final String waypointName;
    public final double longitude;
    public final double latitude;
    public final boolean flag;
    public final String label;

    public VerticalAngleListener(GarreLinFreeActivity activity, Context context, String waypointName, double longitude,
            double latitude, boolean flag, String label) {
        this.activity = activity;
        this.context = context;
        this.waypointName = waypointName;
        this.longitude = longitude;
        this.latitude = latitude;
        this.flag = flag;
        this.label = label;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context dialogContext = context;
        View view = LayoutInflater.from(dialogContext)
                .inflate(R.layout.vertical_angle_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        // The title quotes the waypoint name, and only an OK button is added, with no cancel
        // button.
        builder.setTitle("Enter vertical angle to \"" + waypointName + "\"")
                .setView(view)
                .setPositiveButton("OK", new ActionClickListener(this, view, 13, false))
                .show();
    }

}
