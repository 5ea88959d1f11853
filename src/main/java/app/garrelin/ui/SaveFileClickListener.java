/*
 * Handles a click in a save dialog. The typed file name becomes a .csv output for mode 0 and a
 * .txt output for any other mode. The name is normalised, stored as the OutputFilename preference
 * and resolved against directory. If that file exists, a confirmation dialog hands it to
 * DialogClickListener with code 10 or 11; otherwise the activity writes it directly. The two
 * checkbox states are read at click time, not at construction.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

import java.io.File;

public final class SaveFileClickListener implements DialogInterface.OnClickListener {

    /**
     * The dialog's content layout; R.id.fileNameEdit is looked up in it on each click.
     */
    public final View view;
    public final String directory;
    public final CheckBox option1Box, option2Box;
    public final Context context;
    /**
     * 0 selects CSV output; every other value selects text output.
     */
    public final int mode;

    public SaveFileClickListener(GarreLinFreeActivity actvyt, View vw, Context cntxt, String dir, CheckBox bx1, CheckBox bx2, int md) {
        activity = actvyt;
        view = vw;
        context = cntxt;
        mode = md;
        directory = dir;
        option1Box = bx1;
        option2Box = bx2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name;
        switch (mode) {
            case 0:
                name = ((EditText)view.findViewById(R.id.fileNameEdit)).getText().toString();
                // Make sure there is a .csv
                int nameLen = name.length();
                String ext = "";
                // The last four characters are checked only when the name is longer than four. So
                // ".csv" becomes ".csv.csv", "data" becomes "data.csv", and "Run.CSV" is kept
                // because the comparison ignores case.
                if (nameLen > 4) {
                    ext = name.substring(nameLen - 4, nameLen);
                }
                if (!ext.equalsIgnoreCase(".csv")) name += ".csv";
                // Spaces become underscores after the extension check, so "my run" ends as
                // "my_run.csv". This final form is what gets stored and written.
                name = name.replace(' ','_');
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("OutputFilename", name);
                // commit writes synchronously, so the preference is saved before the file is
                // checked or written.
                editor.commit();
                File CSVFile = new File(directory, name);
                if (CSVFile.exists()) {
                    // Yes passes code 10, this listener, the target file and the name to
                    // DialogClickListener; No only closes the warning.
                    new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Warning")
                            .setMessage(name + " already exists. Do you want to replace it ?")
                            .setPositiveButton(
                                    "Yes",
                                    new DialogClickListener(10,
                                            this, CSVFile, name))
                            .setNegativeButton(
                                    "No",
                                    null).show();
                }
                else {
                    // option1Box feeds useAbsolute and option2Box feeds useMetric; the last
                    // argument is false on this direct path.
                    boolean useAbsolute = option1Box.isChecked();
                    boolean useMetric = option2Box.isChecked();
                    activity.writeCsvFile(CSVFile, name, useAbsolute, useMetric, false);
                }
                break;
            // Repeats case 0 with .txt, code 11 and writeTextFile.
            default:
                name = ((EditText)view.findViewById(R.id.fileNameEdit)).getText().toString();
                // Make sure there is a .txt
                int txtlen = name.length();
                String textExt = "";
                if (txtlen > 4) {
                    textExt = name.substring(txtlen - 4, txtlen);
                }
                if (!textExt.equalsIgnoreCase(".txt")) name += ".txt";
                name = name.replace(' ', '_');
                SharedPreferences.Editor texteditor =
                        PreferenceManager.getDefaultSharedPreferences(context).edit();
                texteditor.putString("OutputFilename", name);
                texteditor.commit();
                File textFile = new File(directory, name);
                if (textFile.exists()) {
                    new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Warning")
                            .setMessage(name + " already exists. Do you want to replace it ?")
                            .setPositiveButton(
                                    "Yes",
                                    new DialogClickListener(11,
                                            this, textFile, name))
                            .setNegativeButton(
                                    "No",
                                    null).show();
                }
                else {
                    boolean useAbsolute = option1Box.isChecked();
                    boolean useMetric = option2Box.isChecked();
                    activity.writeTextFile(textFile, name, useAbsolute, useMetric, false);
                }
                break;
        }
    }

    /**
     * Receives the write calls. context is separate from it and supplies the preferences and hosts
     * the warning dialog.
     */
    public final GarreLinFreeActivity activity;
}
