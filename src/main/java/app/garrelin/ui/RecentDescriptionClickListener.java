/*
 * Fills a choice dialog with recent descriptions when a button is pressed and routes the chosen
 * item to ActionClickListener. The descriptions sit in shared preferences as a ring of numbered
 * entries from 1 to 20. RecentDescCount gives how many there are and RecentDescStart gives where
 * reading begins. The constructor used fixes the mode: mode 0 reads the default preferences of a
 * GarreLinFreeActivity and uses action 11, while mode 1 reads a given SharedPreferences and uses
 * action 12. In both modes a count of zero gives a toast instead of the dialog.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.dialogs.ActionClickListener;

import norvolin.garrelin.GarreLinFreeActivity;

public final class RecentDescriptionClickListener implements View.OnClickListener {

    // Selects which preferences and dialog are used
    public final int mode;
    /**
     * Holds a GarreLinFreeActivity in mode 0 and a SharedPreferences in mode 1; onClick casts it
     * to match the mode.
     */
    public final Object source;
    public final Context context;
    public final EditText descriptionField;

    /**
     * context is the activity whose default preferences are read, and source is the activity the
     * dialog and toast are shown on.
     */
    public RecentDescriptionClickListener(GarreLinFreeActivity context, GarreLinFreeActivity source, EditText descriptionField) {
        // mode = 0
        this.mode = 0;
        this.context = context;
        this.source = source;
        this.descriptionField = descriptionField;
    }

    public RecentDescriptionClickListener(SharedPreferences source, Context context, EditText descriptionField) {
        this.mode = 1;
        this.source = source;
        this.context = context;
        this.descriptionField = descriptionField;
    }

    public final void onClick(View v) {
        switch (mode) {
            case 0:
                Context appContext = ((GarreLinFreeActivity)context).getApplicationContext();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                String recentDescCountKey = "RecentDescCount";
                int recentDescCount = prefs.getInt(recentDescCountKey, 0);
                GarreLinFreeActivity activity = (GarreLinFreeActivity) source;
                // With no stored count the default of 0 applies, so the toast branch runs.
                if (!(recentDescCount == 0)) {
                    CharSequence[] descArr = new CharSequence[recentDescCount];
                    String recentDescStartKey = "RecentDescStart";
                    // Reading starts at RecentDescStart (default 1) and fills the array from its
                    // end backwards, stepping the index up and wrapping from 20 to 1. For example,
                    // count 3 and start 19 put entry 19 in slot 2, entry 20 in slot 1 and entry 1
                    // in slot 0, so the last entry read is listed first.
                    int recentDescStart = prefs.getInt(recentDescStartKey, 1);
                    int recentDescIdx = recentDescStart;
                    String recentDescBase = "RecentDesc";
                    String emptyDefaultValue = "";
                    for (int n3 = recentDescCount - 1; n3 >= 0; n3--) {
                        descArr[n3] = UiHelper.getIntKeyPref(recentDescIdx, new StringBuilder(recentDescBase), prefs, emptyDefaultValue);
                        if (++recentDescIdx > 20) recentDescIdx = 1;
                    }
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle("Choose description");
                    // ActionClickListener receives this listener, the items and action code 11;
                    // what happens to the chosen item is left to it.
                    DialogInterface.OnClickListener clickListener = new ActionClickListener(this, descArr, 11, false);
                    dialogBuilder.setItems(descArr, clickListener);
                    dialogBuilder.create().show();
                } else {
                    String msg = "There are no recent descriptions.";
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
                break;

            // Every mode other than 0 lands here: source is cast to SharedPreferences and the same
            // ring walk runs, with the dialog built on context.
            default:
                SharedPreferences prefs2 = (SharedPreferences) source;
                String recentDescCount2Key = "RecentDescCount";
                int recentDescCount2 = prefs2.getInt(recentDescCount2Key, 0);
                Context context2 = context;
                if (!(recentDescCount2 == 0)) {
                        CharSequence[] descArr2 = new CharSequence[recentDescCount2];
                    String recentDescStart2Key = "RecentDescStart";
                    int recentDescStart2 = prefs2.getInt(recentDescStart2Key, 1);
                    int recentDesc2Index = recentDescStart2;
                    String recentDesc2Base = "RecentDesc";
                    String empty2DefaultValue = "";
                    for (int n4 = recentDescCount2 - 1; n4 >= 0; n4--) {
                        descArr2[n4] = UiHelper.getIntKeyPref(recentDesc2Index, new StringBuilder(recentDesc2Base), prefs2, empty2DefaultValue);
                        if (++recentDesc2Index > 20) recentDesc2Index = 1;
                    }
                    AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(context2);
                    dialogBuilder2.setTitle("Choose from recent");
                    // Action code 12 keeps this dialog's choices apart from the mode-0 dialog,
                    // which uses 11.
                    DialogInterface.OnClickListener clickListener2 = new ActionClickListener(this, descArr2, 12, false);
                    dialogBuilder2.setItems(descArr2, clickListener2);
                    dialogBuilder2.create().show();
                } else {
                    String msg2 = "There are no recent descriptions.";
                    Toast.makeText(context2, msg2, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
