/*
 * Routes a dialog button press to one action chosen by the integer fixed at construction, and
 * ignores which button was pressed. Some codes call back into the activity, one turns off a stored
 * flag, and codes 3 to 5 end the app.
 */
package app.garrelin.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import norvolin.garrelin.GarreLinFreeActivity;

/**
 * Dialog click listener whose type selects the action run on the activity.
 */
public final class ActivityDialogListener implements DialogInterface.OnClickListener {

    public final GarreLinFreeActivity activity;
    public final int type;

    public ActivityDialogListener(GarreLinFreeActivity activity, int type) {
        this.activity = activity;
        this.type     = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only type picks the branch: codes 6 and 7 both dismiss, and any code outside 0 to 7
        // accepts with true.
        switch (type) {
            case 0:
                activity.onDialogOptionSelected(false);
                break;
            case 1:
                activity.onDialogConfirmed();
                break;
            case 2:
                // Writes false under ShowGPSStartMessage with commit, which saves synchronously
                // before onClick returns.
                SharedPreferences.Editor ed = PreferenceManager
                        .getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                ed.putBoolean("ShowGPSStartMessage", false);
                ed.commit();
                break;
            // types 3 to 5 close the app
            case 3:
                // finishAffinity finishes this activity and those below it with the same affinity,
                // then System.exit ends the process.
                activity.finishAffinity();
                System.exit(0);
                break;
            case 4:
                activity.finishAffinity();
                System.exit(0);
                break;
            case 5:
                activity.finishAffinity();
                System.exit(0);
                break;
            case 6:
                activity.onDialogDismissed();
                break;
            case 7:
                activity.onDialogDismissed();
                break;
            default:
                activity.onDialogAccepted(true);
                break;
        }
    }
}
