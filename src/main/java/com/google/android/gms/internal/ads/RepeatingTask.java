/*
 * Runs one tick of a self-rescheduling task, chosen by mode. Mode 8 recomputes a tile download's
 * total and shows its percentage every second while the screen's progress handler exists. Mode 9
 * takes one GPS sample from the GotoMapPref fix each period, adds it to the averaging page and may
 * finish auto-sampling with a dialog. Each tick reposts itself, so stopping depends on the screen
 * dropping the handler or replacing the sampler.
 */
package com.google.android.gms.internal.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;

import norvolin.garrelin.DownloadMapTiles;
import norvolin.garrelin.GarreLinAveragingActivity;

import app.garrelin.ui.AveragingDialogListener;
import app.garrelin.ui.TileDownloadConfirmListener;
import app.garrelin.ui.Waypoint;
import app.garrelin.ui.WaypointUtils;

import tiles.TileCoord;

/**
 * A periodic Runnable that R8 moved out of the app's screens; the mode picks the task and first
 * and second hold its two objects. Each mode reposts itself on its screen's handler. Mode 8 shows
 * a tile download's progress (first is the TileDownloadConfirmListener, second the ProgressBar);
 * mode 9 is the averaging page's GPS sampler.
 */
public final class RepeatingTask implements Runnable {
    public final Object first;
    public final Object second;
    public final int mode;

    /**
     * The boolean argument is not stored.
     */
    public RepeatingTask(Object first, Object second, int mode, boolean unused) {
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 8: {
                TileDownloadConfirmListener listener = (TileDownloadConfirmListener) first;
                DownloadMapTiles activity = listener.activity;
                // tileRows and tileColumns hold the min and max zoom. Each level counts its tiles as
                // TileDownloadTask does, with one tile of margin on every side.
                int total = 0;
                // Both zoom bounds are inclusive, so zooms 10 to 12 count three levels.
                for (int z = listener.tileRows; z <= listener.tileColumns; z++) {
                    TileCoord sw = WaypointUtils.latLonToTile(z, listener.minLat, listener.minLon);
                    TileCoord ne = WaypointUtils.latLonToTile(z, listener.maxLat, listener.maxLon);
                    // The formula takes sw.y as the larger row. For sw (10, 20) and ne (12, 18),
                    // it gives (20-18+3)*(12-10+3) = 25 tiles.
                    total += (sw.y - ne.y + 3) * (ne.x - sw.x + 3);
                }
                if (total > 0) {
                    ((ProgressBar) second).setProgress(100 * activity.tilesDownloaded / total);
                }
                // The task drops the handler when it ends, which stops the ticks.
                if (activity.progressHandler != null) {
                    activity.progressHandler.postDelayed(this, 1000L);
                }
                break;
            }
            case 9: {
                // GPS averaging sampler: first and second are the averaging page.
                GarreLinAveragingActivity activity = (GarreLinAveragingActivity) second;
                // onPause drops the sampler and onResume posts a new one, so a sampler that is
                // no longer the page's own stops here.
                if (activity.sampleTimer != this)
                    return;

                // The latest fix, as the main page stores it
                SharedPreferences gotoPrefs = activity.getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                // An accuracy limit of 50 is used when none is set.
                int minAccuracy = prefs.getInt("MinGPSAccuracyForAvg", 50);

                // No samples are taken while the end-of-run question is open.
                if (!activity.sampleRequested && gotoPrefs.getBoolean("HaveGPSFix", false)) {
                    try {
                        // A missing accuracy defaults to "0", so the fix is skipped by the check
                        // below.
                        double accuracy = Double.parseDouble(gotoPrefs.getString("LastAccuracyS", "0"));
                        // A fix less accurate than the limit is skipped. A fix without an accuracy
                        // (0) is skipped too, since the sample's weight is 1 / accuracy.
                        if (accuracy > 0 && accuracy <= minAccuracy) {
                            Waypoint sample = new Waypoint();
                            // The sample's name carries its accuracy as text.
                            sample.name = Double.toString(accuracy);
                            // Missing coordinates default to 0.
                            sample.latitude = Double.parseDouble(gotoPrefs.getString("LastLatS", "0"));
                            sample.longitude = Double.parseDouble(gotoPrefs.getString("LastLonS", "0"));
                            sample.altitude = Double.parseDouble(gotoPrefs.getString("LastAltS", "0"));
                            // The sample is kept even when auto-sampling is off; only the
                            // per-sample save and the stop check depend on that flag.
                            activity.samples.add(sample);

                            if (activity.autoSamplingActive) {
                                // Each auto-sample saves the average so far, named with the
                                // sampling prefix and the number of samples.
                                activity.recordAverage(activity, false, true);
                                // At the sample count auto-sampling stops and asks whether to
                                // record the final average under the AVG name.
                                if (activity.samples.size() >= activity.sampleCount) {
                                    activity.autoSamplingActive = false;
                                    // Setting this blocks further samples while the dialog is
                                    // open, but the timer keeps ticking.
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
                            // Redrawn only when a sample was added.
                            activity.plotView.invalidate();
                        }
                    } catch (NumberFormatException e) {
                    }
                }
                // Reposts on every tick, whether or not a sample was taken; only the sampleTimer
                // check above stops the chain.
                activity.sampleHandler.postDelayed(this, activity.gpsUpdatePeriodMillis);
                break;
            }
        }
    }
}
