/*
 * Intercepts back presses for the main activity. When the DisableBackButton preference is set, a
 * dialog tells the user how to leave the app; otherwise the activity is finished. The preference
 * is true by default, so back is blocked until the user turns it off.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.activity.OnBackPressedCallback;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

public final class BackPressCallback extends OnBackPressedCallback {


    public BackPressCallback(GarreLinFreeActivity actvt, GarreLinFreeActivity dlogActYt) {
        // Passing true enables the callback at once, so it receives back presses as soon as it is
        // registered.
        super(true);
        activity = actvt;
        dialogActivity = dlogActYt;
    }

    @Override
    public void handleOnBackPressed() {
        GarreLinFreeActivity mainActivity = activity;
        Context context = mainActivity.getApplicationContext();
        SharedPreferences appPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as true, so a fresh install gets the dialog instead of closing.
        if (appPreferences.getBoolean("DisableBackButton", true)) {
            // The dialog is built on dialogActivity because an AlertDialog needs an activity
            // window, not the application context used above.
            new AlertDialog.Builder(dialogActivity)
                    .setIcon(R.drawable.logo)
                    .setTitle("Back button disabled to prevent accidental app closure")
                    .setMessage("Please use the exit button at the bottom right to " +
                            "properly close down the app.\n\n" +
                            "To switch to another app while keeping GarreLin " +
                            "running, press the home button, and then re-launch GarreLin " +
                            "from recent apps.\n\n" +
                            "You can re-enable normal back button behaviour on the " +
                            "preferences page.")
                    .setPositiveButton("OK", null)
                    .show();
        }
        else mainActivity.finish();
    }

    /**
     * activity supplies the preferences context and is the one finished; dialogActivity only hosts
     * the dialog.
     */
    public final GarreLinFreeActivity activity;
    public final GarreLinFreeActivity dialogActivity;
}
