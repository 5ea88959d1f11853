/*
 * Handles the confirm press of one of two dialogs, chosen by action: saving to a file under a
 * typed name, or storing an altitude correction typed in display units. The save path checks for
 * an existing file and asks before replacing it, handing type 3 to ActionClickListener2. Otherwise
 * it calls saveToFile on the activity directly. The correction path writes the activity field and
 * the preference only after the text parses.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

import java.io.File;

public final class SaveOrCorrectListener
implements DialogInterface.OnClickListener {

    public final GarreLinFreeActivity activity;   // outer Activity
    /**
     * Searched for the name or correction field, so it must be the inflated layout that holds the
     * id the chosen action needs.
     */
    public final View dialogView;  // the custom view inside the dialog
    /**
     * Context for the toast and for the replace-confirmation dialog.
     */
    public final Context dialogContext;

    public final int action;   // 0 = save file, otherwise = altitude correction

    public SaveOrCorrectListener(GarreLinFreeActivity activity,
                                  View dialogView,
                                  Context dialogContext,
                                  int action) {
        this.action        = action;
        this.activity      = activity;
        this.dialogView    = dialogView;
        this.dialogContext = dialogContext;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action == 0) {
            // ── Save file ────────────────────────────────────────────────────
            EditText nameField  = (EditText) dialogView.findViewById(R.id.save_kml_field);
            String kmlName = nameField.getText().toString();

            StringBuilder dirBuf = new StringBuilder();
            // The folder is the external storage root's absolute path plus a slash, and the same
            // string is later passed on as kmlPath.
            UiHelper.appendFilePath(Environment.getExternalStorageDirectory(), dirBuf, "/");
            String kmlPath = dirBuf.toString();

            File dir = new File(kmlPath);
            // Creates the folder and any missing parents before the file is resolved inside it.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The typed name is used exactly as entered, and no extension is added here.
            final File kmlFile = new File(dir, kmlName);
            if (kmlFile.exists()) {
                // For an existing file nothing is written yet: No just closes the dialog, and Yes
                // hands the file, name and path to ActionClickListener2.
                new AlertDialog.Builder(dialogContext)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Warning")
                    .setMessage(kmlName + " already exists. Do you want to replace it ?")
                    .setPositiveButton("Yes", new ActionClickListener2(this, kmlFile, kmlName, kmlPath, 3))
                    .setNegativeButton("No", null)
                    .show();
            } else {
                activity.saveToFile(kmlFile, kmlName, kmlPath);
            }

        } else {
            // ── Altitude Correction ──────────────────────────────────────────
            EditText correctionField = (EditText) dialogView.findViewById(R.id.gps_altitude_correction);
            float parsed;
            try {
                // Non-numeric text makes parseFloat throw, so altitudeCorrection keeps its old
                // value and nothing is stored.
                parsed = Float.parseFloat(correctionField.getText().toString());
                // The entry is in display units and is stored divided by distanceFactor. For
                // example, 10 with a factor of 2 stores 5.
                activity.altitudeCorrection = (float)(parsed / activity.distanceFactor);
            } catch (Exception e) {
                Toast.makeText(dialogContext,
                        "Correction value invalid. Must be a number",
                        Toast.LENGTH_LONG).show();
                return;
            }

            SharedPreferences.Editor ed = PreferenceManager
                    .getDefaultSharedPreferences(activity.getApplicationContext()).edit();
            // Stores the divided value, so the saved preference is in the same units as the field
            // rather than in display units.
            ed.putFloat("GPSAltCorrection", activity.altitudeCorrection);
            ed.commit();
        }
    }
}
