/*
 * Applies a number typed into a settings dialog when OK is pressed, with kind choosing where it
 * goes. Kind 0 sets a FileListActivity's maximum distance to the entry divided by factor, takes
 * its position from the last stored map location and reloads its files. Any other kind stores a
 * whole-number entry divided by factor as the averaging accuracy preference. A parse failure shows
 * a toast and changes nothing.
 */
package app.garrelin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.FileListActivity;
import norvolin.garrelin.GarreLinAveragingActivity;
import norvolin.garrelin.R;

public final class SettingsDialogListener
        implements android.content.DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;
    public final View view;
    public final double factor;
    public final Context context;

    public SettingsDialogListener(Activity activity, View view, double factor, Context context, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
        this.factor = factor;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                FileListActivity listActivity = (FileListActivity) activity;
                EditText input = (EditText) view.findViewById(R.id.mdEditText);
                try {
                    // Example: entry 10 with factor 2 gives maxDistance 5. The stored map position
                    // then replaces the activity's own, falling back to 0, 0 when none is stored.
                    listActivity.maxDistance = Double.parseDouble(input.getText().toString()) / factor;
                    SharedPreferences prefs = listActivity.getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
                    listActivity.currentLatitude = prefs.getFloat("LastLat", 0.0f);
                    listActivity.currentLongitude = prefs.getFloat("LastLon", 0.0f);
                    listActivity.reloadFiles();
                } catch (Exception e) {
                    Toast.makeText(context, "Value invalid", Toast.LENGTH_LONG).show();
                }
                return;
            }
            default: {
                EditText input = (EditText) view.findViewById(R.id.mrEditText);
                double value;
                double divisor;
                try {
                    // parseInt rejects decimals such as 7.5, so only whole numbers get through.
                    value = Integer.parseInt(input.getText().toString());
                    divisor = factor;
                } catch (Exception e) {
                    Toast.makeText(context, "Invalid. Must be a number", Toast.LENGTH_LONG).show();
                    return;
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                        ((GarreLinAveragingActivity) activity).getApplicationContext()).edit();
                // Adding 0.5 before truncating rounds positive results half up: 7 with factor 2
                // gives 3.5 + 0.5, stored as 4.
                editor.putInt("MinGPSAccuracyForAvg", (int) (value / divisor + 0.5));
                editor.commit();
                return;
            }
        }
    }
}
