/*
 * Handles long presses by showing one of two dialogs, chosen by the mode fixed at construction.
 * Mode 0 reads the compass view held in callback and shows its rounded bearing, plus pitch and
 * roll when the ShowPitchAndRoll preference is on, with a Copy button. Any other mode shows a
 * yes/no prompt about using the image as the main page background, built on the activity field.
 */
package app.garrelin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import norvolin.garrelin.ViewPhoto;
import app.dialogs.ActionClickListener;
import app.dialogs.ActivityClickListener;

import com.google.android.gms.internal.ads.StringHelper;

public final class CompassLongClickListener implements View.OnLongClickListener {
    /**
     * Chooses the branch in onLongClick: 0 uses callback, any other value uses activity.
     */
    public final int mode;
    public final KeyEvent.Callback callback;
    public final Activity activity;

    public CompassLongClickListener(KeyEvent.Callback callback, Activity activity, int mode) {
        super();
        this.mode = mode;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (mode) {
            case 0: {
                // Mode 0 requires callback to be a CompassView; any other type fails this cast
                // with a ClassCastException.
                CompassView compassView = (CompassView) this.callback;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(compassView.activity);
                boolean showPitchRoll = prefs.getBoolean("ShowPitchAndRoll", false);
                // Rounds half up by adding 0.5 and truncating, then folds into 0..359: a bearing
                // of 359.6 gives 360, which becomes 0; -5.6 gives -5, which becomes 355.
                int bearingInt = (int) (compassView.bearing + 0.5f);
                if (bearingInt < 0) {
                    bearingInt += 360;
                }
                if (bearingInt == 360) {
                    bearingInt = 0;
                }

                String bearingStr = String.valueOf(bearingInt);
                String message = StringHelper.join("Bearing: ", bearingStr, "\u00b0");
                // The copied text is the bare number, so 45 stays "45" while the dialog shows the
                // degree sign.
                String clipboardText = bearingStr;

                if (showPitchRoll) {
                    String pitchStr = String.valueOf((int) (compassView.pitch + 0.5f));
                    String rollStr = String.valueOf((int) (compassView.roll + 0.5f));
                    message = message + "\nPitch: " + pitchStr + "\u00b0\nRoll: " + rollStr + "\u00b0";
                    // With pitch and roll shown the copied text becomes comma-separated, e.g.
                    // "45,3,12".
                    clipboardText = clipboardText + "," + pitchStr + "," + rollStr;
                }

                new AlertDialog.Builder(compassView.activity)
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .setNeutralButton("Copy", 
                                new ActionClickListener(this, 2, clipboardText))
                        .show();
                // Returning true consumes the long press.
                return true;
            }
            default: {
                // Any mode other than 0 requires activity to be a ViewPhoto.
                new AlertDialog.Builder((ViewPhoto) this.activity)
                        .setIcon(android.R.drawable.ic_dialog_info).setTitle("GarreLin")
                        .setMessage("Use this image as the main page background?")
                        .setPositiveButton("Yes",
                                new ActivityClickListener(11, this))
                        .setNegativeButton("No", null)
                        .show();
                return true;
            }
        }
    }
}
