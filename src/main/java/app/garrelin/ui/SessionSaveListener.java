/*
 * Saves the session name and date typed into a dialog and sets the activity title to match. It
 * then resets the odometer and timer, deleting all data first when asked to. The timer restarts if
 * it was running, and the export flag is then set to true.
 */
package app.garrelin.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

public final class SessionSaveListener implements DialogInterface.OnClickListener {
    public final GarreLinFreeActivity activity;
    public final View view;
    public final SharedPreferences preferences;
    public final Context context;
    /**
     * When true, all data is deleted before the reset, and the toast says so.
     */
    public final boolean deleteAll;

    public SessionSaveListener(GarreLinFreeActivity activity, View view, SharedPreferences preferences, Context context, boolean deleteAll) {
        super();
        this.activity = activity;
        this.view = view;
        this.preferences = preferences;
        this.context = context;
        this.deleteAll = deleteAll;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {

        View v = this.view;
        EditText et1 = v.findViewById(R.id.editTextName);
        EditText et2 = v.findViewById(R.id.trackLogDateTime);

        String sessionName = et1.getText().toString();
        String sessionDate = et2.getText().toString();

        SharedPreferences p = this.preferences;
        //set name and date
        SharedPreferences.Editor editor = p.edit();

        //replace slashes and trim surrounding whitespace
        sessionName = sessionName.replace('/', '_');
        // The trim runs after the slash replacement: " a/b " becomes "a_b", and a name made only
        // of spaces becomes empty, so the title falls back to the plain name.
        sessionName = sessionName.trim();

        editor.putString("SessionName", sessionName);
        editor.putString("SessionDate", sessionDate);
        editor.commit();

        //This changes the title for the activity.
        Context c = this.context;
        String title = c.getString(R.string.free_version_name);
        GarreLinFreeActivity a = this.activity;
        if(sessionName.isEmpty()) {
            a.setTitle(title);
        } else {
            a.setTitle(title+": "+sessionName);
        }

        String m = "";
        if(this.deleteAll) {
            a.deleteAllData(c, true);
            m = "All data deleted.\n";
        }

        a.resetOdometer(c, true);
        // need to reset timer state upon dialog confirmation
        SharedPreferences pref = a.getApplicationContext().getSharedPreferences("TimerPref", Context.MODE_PRIVATE);
        // Captured before resetTimer runs, so the restart below follows the state from before the
        // reset; a missing key counts as running.
        boolean running = pref.getBoolean("TimerRunning", true);
        a.resetTimer(c, true);
        if (running) {
            a.startTimer(true);
        }

        Toast.makeText(c, m+"Odometer and timer reset.", Toast.LENGTH_LONG).show();
        //set the settings value for whether or not all data has been exported
        SharedPreferences prefz = PreferenceManager.getDefaultSharedPreferences(a);
        SharedPreferences.Editor ec = prefz.edit();
        // ActionDialogListener reads this key to decide whether its delete dialog warns about
        // unsaved data.
        ec.putBoolean("AllDataExported", true);
        ec.commit();
    }

}
