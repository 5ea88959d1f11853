package com.google.android.gms.internal.ads;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import norvolin.garrelin.GarreLinAveragingActivity;

import app.garrelin.ui.AveragingDialogListener;
import app.garrelin.ui.Waypoint;

/**
 * A periodic Runnable that R8 moved out of the app's screens; the mode picks the task and r and s
 * hold its two objects. Each mode reposts itself on its screen's handler.
 */
public final class jQ implements Runnable {
    public final Object r;
    public final Object s;
    public final int mode;

    public jQ(Object r, Object s, int mode, boolean unused) {
        this.r = r;
        this.s = s;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 9: {
                // GPS averaging sampler: r and s are the averaging page.
                GarreLinAveragingActivity activity = (GarreLinAveragingActivity) s;
                // onPause drops the sampler and onResume posts a new one, so a sampler that is
                // no longer the page's own stops here.
                if (activity.sampleTimer != this)
                    return;

                // The latest fix, as the main page stores it
                SharedPreferences gotoPrefs = activity.getApplicationContext().getSharedPreferences("GotoMapPref", 0);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                int minAccuracy = prefs.getInt("MinGPSAccuracyForAvg", 50);

                // No samples are taken while the end-of-run question is open.
                if (!activity.sampleRequested && gotoPrefs.getBoolean("HaveGPSFix", false)) {
                    try {
                        double accuracy = Double.parseDouble(gotoPrefs.getString("LastAccuracyS", "0"));
                        // A fix less accurate than the limit is skipped. A fix without an accuracy
                        // (0) is skipped too, since the sample's weight is 1 / accuracy.
                        if (accuracy > 0 && accuracy <= minAccuracy) {
                            Waypoint sample = new Waypoint();
                            sample.name = Double.toString(accuracy);
                            sample.latitude = Double.parseDouble(gotoPrefs.getString("LastLatS", "0"));
                            sample.longitude = Double.parseDouble(gotoPrefs.getString("LastLonS", "0"));
                            sample.altitude = Double.parseDouble(gotoPrefs.getString("LastAltS", "0"));
                            activity.samples.add(sample);

                            if (activity.autoSamplingActive) {
                                // Each auto-sample saves the average so far, named with the
                                // sampling prefix and the number of samples.
                                activity.recordAverage(activity, false, true);
                                // At the sample count auto-sampling stops and asks whether to
                                // record the final average under the AVG name.
                                if (activity.samples.size() >= activity.sampleCount) {
                                    activity.autoSamplingActive = false;
                                    activity.sampleRequested = true;
                                    new AlertDialog.Builder(activity)
                                            .setTitle("Auto-sampling finished")
                                            .setMessage(activity.samples.size() + " samples collected. Record the averaged location ?")
                                            .setCancelable(false)
                                            .setPositiveButton("Yes", new AveragingDialogListener(this, 1))
                                            .setNegativeButton("No", new AveragingDialogListener(this, 0))
                                            .create().show();
                                }
                            }
                            activity.plotView.invalidate();
                        }
                    } catch (NumberFormatException e) {
                    }
                }
                activity.sampleHandler.postDelayed(this, activity.gpsUpdatePeriodMillis);
                break;
            }
        }
    }
}
