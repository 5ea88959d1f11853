/*
 * Plots position samples on a RouteOverlayView and computes a weighted average position from them,
 * weighting each sample by the reciprocal of the number held in its name. onResume creates a
 * Handler and posts a RepeatingTask (selector 9) to run after one second, and onPause drops both
 * references. Menu items open dialogs for the update period, the minimum accuracy, the waypoint
 * prefix and the auto-sample count, each handing the entered value to a listener object.
 * recordAverage turns the current samples into a waypoint, either saving it straight away under a
 * generated name or asking the user for one. The samples list, autoSamplingActive and
 * averagedLocationText are the state these parts share.
 */
package norvolin.garrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.dialogs.ActionClickListener;
import app.dialogs.NoOpClickListener;

import com.google.android.gms.internal.ads.RepeatingTask;
import com.google.android.gms.internal.ads.StringHelper;

import java.util.ArrayList;
import java.util.Date;

import datum.DatumIndex;

import app.garrelin.ui.DialogClickHandler;
import app.garrelin.ui.DialogClickListener;
import app.garrelin.ui.SampleTouchListener;
import app.garrelin.ui.SaveWaypointListener;
import app.garrelin.ui.SettingsDialogListener;
import app.garrelin.ui.UiHelper;
import app.garrelin.ui.Waypoint;
import app.garrelin.ui.RouteOverlayView;
import app.garrelin.ui.WaypointUtils;

public class GarreLinAveragingActivity extends Activity {

    public Handler sampleHandler;
    public RepeatingTask sampleTimer;
    /**
     * Default of 5 seconds. onCreate replaces it with the stored preference, which is kept in
     * seconds.
     */
    public long gpsUpdatePeriodMillis = 5000;

    /**
     * Each sample's name must parse as a number, because recordAverage uses 1 divided by that
     * number as the sample's weight.
     */
    public ArrayList<Waypoint> samples;
    public RouteOverlayView plotView;
    public boolean autoSamplingActive = false;

    /**
     * Empty until an average exists. The "view current averaged location" menu item checks for
     * that empty state.
     */
    public String averagedLocationText;
    public double averagedLatitude, averagedLongitude;
    public int sampleCount = 0;

    public boolean sampleRequested = false;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Force portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar actionBar = getActionBar();
        if(actionBar != null)
            actionBar.setBackgroundDrawable(getDrawable(R.drawable.action_bar_background));

        // Create the plot view that shows the recorded positions
        plotView = new RouteOverlayView(this, this, 1);
        setContentView(plotView);

        // Samples and averaged result
        samples = new ArrayList();
        averagedLocationText = "";
        averagedLatitude = averagedLongitude = 0.0;

        // Handle touches on the plot view
        plotView.setOnTouchListener(new SampleTouchListener(this, this));

        // If this is the first time this activity is shown, show the AlertDialog
        // atop this to explain what this activity is
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (!sharedPref.getBoolean("GPSAverageInfoShown", false)) {
            // Remember that the info has been shown
            StringHelper.commitBoolean(sharedPref, "GPSAverageInfoShown", true);

            // Show info
            ShowInfo(plotView);
        }

        // Multiplying by 1000L keeps the arithmetic in long. The default 5 seconds becomes 5000
        // ms.
        gpsUpdatePeriodMillis = sharedPref.getInt("GPSUpdatePeriodForAvg", 5) * 1000L;

        boolean keepScreenOn = sharedPref.getBoolean("KeepScreenOn", false);
        if (keepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        // Stop sampling GPS
        sampleHandler = null;
        sampleTimer = null;
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Ensure background view is drawn
        plotView.invalidate();

        // Start the periodic sampling
        sampleHandler = new Handler();

        sampleTimer = new RepeatingTask(this, this, 9, false);
        // The first run comes 1000 ms after resume.
        sampleHandler.removeCallbacks(sampleTimer);
        sampleHandler.postDelayed(sampleTimer, 1000);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gps_averaging, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        View view = plotView;

        switch (item.getItemId()) {
            case R.id.action_set_gps_update_period:
                SetGPSUpdatePeriod(view);
                return true;

            case R.id.action_set_accuracy:
                SetMinimumGPSAccuracy(view);
                return true;

            case R.id.action_set_sampling_waypoint_prefix:
                SetWaypointPrefix(view);
                return true;

            case R.id.action_start_auto_sampling:
                StartAutoSampling(view);
                return true;

            case R.id.action_stop_auto_sampling:
                // Only the flag is cleared. The samples collected so far stay in the list.
                autoSamplingActive = false;
                Toast.makeText(view.getContext(), "Auto-sampling terminated", Toast.LENGTH_LONG).show();
                return true;

            case R.id.action_record_averaged_waypoint_with_date_time_name:
                // Both flags false means the user is asked for a name. The default prefix depends
                // on whether auto-sampling is active.
                recordAverage(view.getContext(), false, false);
                return true;

            case R.id.action_show_info:
                ShowInfo(view);
                return true;

            case R.id.action_view_current_averaged_location:
                String message;

                // When an average exists, its text is copied to the clipboard and quoted in the
                // message, e.g. "\"<text>\" copied to clipboard".
                if (averagedLocationText.isEmpty())
                {
                    message = "No averaged location available yet.";
                }
                else
                {
                    // Copy to clipboard
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(averagedLocationText);

                    message = StringHelper.append(new StringBuilder("\""), averagedLocationText, "\" copied to clipboard");
                }

                AlertDialog dialog =
                        new AlertDialog.Builder(view.getContext())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("GPS averaging")
                                .setMessage(message)
                                .setPositiveButton("OK", null).create();
                dialog.show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Computes the weighted mean of the samples' latitude, longitude and altitude. It then either
     * saves the result at once under a generated, checked name (saveWithoutPrompt) or opens a name
     * dialog handled by SaveWaypointListener.
     */
    public final void recordAverage(Context context, boolean autoAppendWithAvgTag, boolean saveWithoutPrompt) {
        // Compute average location
        int numSamples = samples.size();

        // With no samples there is nothing to average. A toast is shown and nothing is saved.
        if (numSamples == 0) {
            Toast.makeText(context, "No sample points", Toast.LENGTH_LONG).show();
        } else {
            double sumWeightedLatitudes = 0, sumWeightedLongitudes = 0, sumWeightedAltitudes = 0,
                    sumWeights = 0;

            for (int sampleNum = 0; sampleNum < numSamples; sampleNum++) {
                Waypoint waypoint = samples.get(sampleNum);
                // A name that is not numeric makes parseDouble throw NumberFormatException.
                // Example: samples named "5" and "10" at latitudes 10.0 and 10.3 get weights 0.2
                // and 0.1, so the latitude is (2.0 + 1.03) / 0.3 = 10.1.
                double weight = 1 / Double.parseDouble(waypoint.name);

                sumWeightedLatitudes += waypoint.latitude * weight;
                sumWeightedLongitudes += waypoint.longitude * weight;
                sumWeightedAltitudes += waypoint.altitude * weight;

                sumWeights += weight;
            }

            // Weighted average
            double avgLatitude = sumWeightedLatitudes / sumWeights;
            double avgLongitude = sumWeightedLongitudes / sumWeights;
            double avgAltitude = sumWeightedAltitudes / sumWeights;

            final int numWaypointsExisting =
                    WaypointUtils.getWaypointCount(getApplicationContext(), true);

            SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            String defaultWaypointPrefix;
            // A manual record outside auto-sampling uses DefaultWaypointPrefix (default "W").
            // Otherwise WaypointPrefixForAvg is used (default "SAMPLE_RUN_1_").
            if (!autoSamplingActive && !autoAppendWithAvgTag)
                defaultWaypointPrefix = prefsManager.getString("DefaultWaypointPrefix", "W");
            else
                defaultWaypointPrefix = prefsManager.getString("WaypointPrefixForAvg", "SAMPLE_RUN_1_");

            if (saveWithoutPrompt) {
                // Add the computed average as a waypoint without asking for a name
                int numSampledWaypoints = samples.size();
                // The generated name combines the prefix with the current sample count, through
                // DatumIndex.newBuilder and UiHelper.appendInt.
                String newDefaultName = UiHelper.appendInt(numSampledWaypoints, DatumIndex.newBuilder(defaultWaypointPrefix));

                Waypoint averagedWptUnnamed = new Waypoint();
                averagedWptUnnamed.name = newDefaultName;
                averagedWptUnnamed.latitude = avgLatitude;
                averagedWptUnnamed.longitude = avgLongitude;
                averagedWptUnnamed.altitude = avgAltitude;
                averagedWptUnnamed.time = new Date().getTime();

                // Ensure a waypoint with this name doesn't already exist
                ArrayList existingWaypoints = WaypointUtils.loadWaypointNames(getApplicationContext());

                boolean waypointAlreadyExists = false;
                int len = numWaypointsExisting;
                // A linear scan that stops at the first existing waypoint with the same name.
                for (int i = 0; i < len; i++) {
                    String waypointName = (String) existingWaypoints.get(i);

                    if (averagedWptUnnamed.name.equals(waypointName)) {
                        waypointAlreadyExists = true;
                        break;
                    }
                }

                // Abort if the name contains characters that would give invalid KML,
                // or if the waypoint already exists
                if (averagedWptUnnamed.name.contains("&") |
                        (averagedWptUnnamed.name.contains("<") | averagedWptUnnamed.name.contains(">")) |
                        waypointAlreadyExists)
                    return;

                // Remember this waypoint as the current waypoint if no current waypoint
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        String curWptName = sharedPref.getString("CurrentWaypoint", "");

                        // The new waypoint becomes the current waypoint only when none is set yet.
                        if (curWptName.isEmpty()) {
                                SharedPreferences.Editor prefEditor = sharedPref.edit();
                                prefEditor.putString("CurrentWaypoint", averagedWptUnnamed.name);
                                prefEditor.commit();
                            }

                // Save the waypoint
                WaypointUtils.appendWaypoint(context, averagedWptUnnamed);
            } else
                {
                // Construct template name and ask user to update it
                View varView = (LayoutInflater.from(this)).inflate(R.layout.dialog_with_edittext, null);
                final EditText userInput = (EditText) varView.findViewById(R.id.edit_waypoint_name);

                String defaultName;

                // With the AVG tag, the default name is the prefix plus "AVG", e.g.
                // "SAMPLE_RUN_1_AVG". Otherwise it is the prefix plus the existing count plus one,
                // e.g. "W" with 12 waypoints gives "W13".
                if (autoAppendWithAvgTag) {
                    defaultName = defaultWaypointPrefix + "AVG";
                } else {
                    StringBuilder sb = DatumIndex.newBuilder(defaultWaypointPrefix);
                    sb.append(Integer.toString(numWaypointsExisting + 1));

                    defaultName = sb.toString();
                }

                userInput.setText(defaultName);

                final double lat = avgLatitude, lon = avgLongitude, alt = avgAltitude;
                final int numWaypointsExisting2 = numWaypointsExisting;

                AlertDialog dialog =
                        new AlertDialog.Builder(this).setTitle("Enter waypoint name").setView(varView)
                                .setPositiveButton("OK", new SaveWaypointListener(this, varView, numWaypointsExisting2, lat, lon, alt, context))
                                .setNegativeButton("Cancel", null).create();
                dialog.show();
            }

        }
    }

    /**
     * Refuses to start if any saved waypoint name begins with the sampling prefix. For example, an
     * existing "SAMPLE_RUN_1_AVG" blocks the prefix "SAMPLE_RUN_1_". Otherwise it asks how many
     * samples to collect.
     */
    public void StartAutoSampling(View view) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ArrayList existingWaypoints = WaypointUtils.loadWaypointNames(getApplicationContext());
        int numWaypoints = existingWaypoints.size();

        String waypointPrefix = sharedPref.getString("WaypointPrefixForAvg", "SAMPLE_RUN_1_");

        for (int i = 0; i < numWaypoints; i++) {
            String waypointName = (String) existingWaypoints.get(i);

            // The first clash shows the error and returns, so the sample-count dialog never opens.
            if (waypointName.startsWith(waypointPrefix)) {
                // Prefix already exists - give an error

                AlertDialog dialog =
                        new AlertDialog.Builder(this).setTitle("Prefix already in use")
                                .setMessage("Waypoints with the current sampling waypoint prefix already exist. Please choose a different sampling waypoint prefix from the menu before starting auto-sampling")
                                .setPositiveButton("OK", new NoOpClickListener(18)).create();

                dialog.show();

                return;
            }
        }

        // Sampling waypoint prefix does not exist

        // Read the current number of samples to take before averaging
        int numSamplesToCollect = sharedPref.getInt("NofAutoSamplesForAvg", 10);

        View varView = (LayoutInflater.from(this)).inflate(R.layout.enter_number_of_samples_dialog_layout, null);
        final EditText userInput = (EditText) varView.findViewById(R.id.tvNofAveragingSamples);
        userInput.setText(Integer.toString(numSamplesToCollect));

        final Context dialogContext = view.getContext();

        AlertDialog dialog =
                new AlertDialog.Builder(this).setTitle("Enter the number of auto-samples to collect")
                        .setView(varView)
                        .setPositiveButton("OK", new DialogClickListener(4, this, varView, dialogContext))
                        .setNegativeButton("Cancel", null).create();

        dialog.show();

    }

    /**
     * Prefills the current sampling prefix. ActionClickListener with selector 10 handles OK.
     */
    public void SetWaypointPrefix(View view) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String defaultPrefix = sharedPref.getString("WaypointPrefixForAvg", "SAMPLE_RUN_1_");

        View varView = (LayoutInflater.from(this)).inflate(R.layout.enter_waypoint_prefix_dialog_layout, null);
        final EditText userInput = (EditText) varView.findViewById(R.id.edit_waypoint_name_prefix);
        userInput.setText(defaultPrefix);
        final Context dialogContext = view.getContext();

        AlertDialog dialog =
                new AlertDialog.Builder(this)
                        .setTitle("Enter the waypoint prefix to be used")
                        .setView(varView)
                        .setPositiveButton("OK", new ActionClickListener(this, varView, 10, false))
                        .setNegativeButton("Cancel", null).create();

        dialog.show();
    }

    public void SetMinimumGPSAccuracy(View view) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean metric = sharedPref.getBoolean("Metric", true);
        boolean nautical = sharedPref.getBoolean("Nautical", false);
        // The accuracy is stored in metres. The non-metric factor converts metres to feet, so the
        // stored default of 50 is shown as (int)(50 × 3.28083 + 0.5) = 164 ft.
        final double multiplier = ((metric) ? 1 : 3.2808333333464565);
        String units = ((metric) ? "m" : "ft");

        int currentPerFixSensitivity = sharedPref.getInt("MinGPSAccuracyForAvg", 50);

        View varView = (LayoutInflater.from(this)).inflate(R.layout.enter_battery_saver_per_fix_sensitivity_dialog_layout, null);
        final EditText userInput = (EditText) varView.findViewById(R.id.mrEditText);
        // Adding 0.5 before the int cast rounds the positive value to the nearest whole unit.
        userInput.setText(Integer.toString((int) (currentPerFixSensitivity * multiplier + 0.5)));

        TextView unitsTextView = (TextView) varView.findViewById(R.id.unitsTextView);
        unitsTextView.setText(units);
        final Context dialogContext = view.getContext();

        AlertDialog dialog =
                new AlertDialog.Builder(this)
                        .setTitle("Enter the minimum accuracy of readings to be used")
                        .setView(varView)
                        .setPositiveButton("OK", new SettingsDialogListener(this, varView, multiplier, dialogContext, 1))
                        .setNegativeButton("Cancel", null).create();

        dialog.show();

    }

    /**
     * Prefills the stored period in seconds (default 5). DialogClickHandler receives that current
     * value together with the entry view.
     */
    public void SetGPSUpdatePeriod(View view) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final int currentPeriod = sharedPref.getInt("GPSUpdatePeriodForAvg", 5);

        View varView = (LayoutInflater.from(this)).inflate(R.layout.enter_update_period_dialog_layout, null);
        final EditText userInput = (EditText) varView.findViewById(R.id.updatePeriodEditText);
        userInput.setText(Integer.toString(currentPeriod));

        final Context dialogContext = view.getContext();

        AlertDialog dialog =
                new AlertDialog.Builder(this)
                        .setTitle("Enter the GPS update period to be used")
                        .setView(varView)
                        .setPositiveButton("OK", new DialogClickHandler(this, varView, currentPeriod, dialogContext))
                        .setNegativeButton("Cancel", null).create();

        dialog.show();

    }

    /**
     * The dialog is built on the given view's context. onCreate calls this with the plot view on
     * the first visit.
     */
    public void ShowInfo(View view) {
        final Context dialogContext = view.getContext();

        AlertDialog dialog =
                new AlertDialog.Builder(dialogContext).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Info")
                        .setMessage("This page allows you to compute a weighted average GPS location for higher accuracy.\n\nFrom the menu you can set the minimum accuracy of the GPS readings to be used in the average. Less accurate readings will be discarded.\n\nFor best results leave your device in the location you want to record for ten minutes or more. As positions are recorded they will be shown on the screen with joined white dots. The large red dot represents the averaged position. Click on this to save the waypoint.")
                        .setPositiveButton("OK", new NoOpClickListener(17)).create();

        dialog.show();
    }
}
