/*
 * Runs a full-screen magnetic compass. onCreate builds a CompassView sized from the display and
 * preferences, loads the dial image and looks up the accelerometer and magnetometer, and it
 * finishes the activity if either sensor is missing. onResume clears the reading state and
 * registers one SensorListener for both sensors at a fast rate, and onPause unregisters it. The
 * six menu items call the public View-taking methods, which show dialogs or flip boolean
 * preferences in the default SharedPreferences.
 */
package norvolin.garrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.dialogs.NoOpClickListener;

import com.google.android.gms.internal.ads.StringHelper;

import java.io.IOException;

import app.garrelin.ui.DialogClickListener;
import app.garrelin.ui.SensorListener;
import app.garrelin.ui.CompassLongClickListener;
import app.garrelin.ui.CompassView;

public class CompassActivity extends Activity {
    public boolean started;
    public int rotation;
    public CompassView compassView;
    public Sensor accelerometer;
    public Sensor magnetometer;
    /**
     * Static, so it is shared by all instances, and each onCreate overwrites it.
     */
    public static SensorManager sensorManager;
    /**
     * Both reading arrays are set to null on every resume.
     */
    public float[] geomagneticValues;
    public float[] gravityValues;
    /**
     * Reset to 0 on every resume, together with the 16 matrix entries.
     */
    public int sampleCount;
    public final float[] rotationMatrix = new float[16];
    /**
     * One listener instance handles events from both sensors.
     */
    public final SensorListener sensorListener = new SensorListener(this, 0);

    /**
     * Shows a dialog prefilled with the stored declination. OK is handled by DialogClickListener,
     * which gets the dialog view, the current value and the caller's context. Cancel only
     * dismisses the dialog.
     */
    public void EnterMagDeclination(View view) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to 0 when nothing is stored. The float is widened to double and narrowed back
        // for display, so a stored 2.5f shows as "2.5".
        double d = sharedPreferences.getFloat("MagDeclination", 0.0f);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.enter_declination_dialog_layout, null);
        EditText editText = (EditText) dialogView.findViewById(R.id.tvDeclinationValue);
        editText.setText(Float.toString((float) d));
        Context context = view.getContext();
        builder.setTitle("Enter magnetic declination in decimal degrees")
                .setView(dialogView)
                .setPositiveButton("OK", new DialogClickListener(this, dialogView, d, context))
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * The codes 0 to 3 match SensorManager's SENSOR_STATUS_UNRELIABLE through
     * SENSOR_STATUS_ACCURACY_HIGH. The -1 set in onCreate, or any other value, shows "Unknown".
     */
    public void ShowAccuracy(View view) {
        CompassView compassView = this.compassView;
        String str = "Unknown";
        if (compassView != null) {
            int i = compassView.lastValue;
            if (i == 0) {
                str = "Unreliable";
            } else if (i == 1) {
                str = "Low accuracy";
            } else if (i == 2) {
                str = "Medium accuracy";
            } else if (i == 3) {
                str = "High accuracy";
            }
        }
        new AlertDialog.Builder(view.getContext())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Current compass status")
                .setMessage(str)
                .setPositiveButton("OK", new NoOpClickListener(2))
                .show();
    }

    public void ShowInfo(View view) {
        new AlertDialog.Builder(view.getContext())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Info")
                .setMessage("The compass uses your device's magnetic field sensor to indicate the direction of magnetic north and your magnetic bearing.\n\nIf your magnetic field sensor is not calibrated, move the phone in a figure-eight pattern and/or rotate it on each 3D axis in turn.\n\nBefore reading the compass, orient your device horizontally. When your device is level the \"bubble\" moves to the centre and goes green.")
                .setPositiveButton("OK", new NoOpClickListener(1))
                .show();
    }

    /**
     * Each toggle reads the current value, commits its inverse and reports the new state. The
     * defaults differ: true for ShowBubble and MagneticCompass, false for ShowPitchAndRoll.
     */
    public void ToggleShowHideBubble(View view) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean z = sharedPreferences.getBoolean("ShowBubble", true);
        StringHelper.commitBoolean(sharedPreferences, "ShowBubble", !z);
        Toast.makeText(this, !z ? "Showing bubble" : "Hiding bubble", Toast.LENGTH_LONG).show();
    }

    public void ToggleShowHidePitchRoll(View view) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean z = sharedPreferences.getBoolean("ShowPitchAndRoll", false);
        StringHelper.commitBoolean(sharedPreferences, "ShowPitchAndRoll", !z);
        Toast.makeText(this, !z ? "Showing pitch and roll" : "Hiding pitch and roll", Toast.LENGTH_LONG).show();
    }

    /**
     * Updates the title at once. onResume sets the same title from the same preference, so the two
     * stay in step.
     */
    public void ToggleTrueMagnetic(View view) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean z = sharedPreferences.getBoolean("MagneticCompass", true);
        StringHelper.commitBoolean(sharedPreferences, "MagneticCompass", !z);
        Toast.makeText(this, !z ? "Showing magnetic bearing" : "Showing true bearing", Toast.LENGTH_LONG).show();
        setTitle(!z ? "Handy GPS - magnetic compass" : "Handy GPS - true compass");
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 1 is SCREEN_ORIENTATION_PORTRAIT.
        setRequestedOrientation(1);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(getDrawable(R.drawable.action_bar_background));
        }
        this.started = false;
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        int height = defaultDisplay.getHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int densityDpi = displayMetrics.densityDpi;
        // Only densities 120, 160 and 240 shrink the height, by 36, 48 and 72 pixels, which is 48
        // scaled by densityDpi / 160. Any other density keeps the full height.
        if (densityDpi != 120) {
            if (densityDpi != 160) {
                if (densityDpi == 240) {
                    height -= 72;
                }
            } else {
                height -= 48;
            }
        } else {
            height -= 36;
        }
        // Read once at creation; onResume does not refresh it.
        this.rotation = defaultDisplay.getRotation();
        CompassView compassView = new CompassView(this);
        compassView.bearing = 0.0f;
        compassView.pitch = 0.0f;
        compassView.roll = 0.0f;
        compassView.activity = this;
        // The inset applies only when TextSize is below 15, and the default of 25 leaves it off.
        // With the inset, a 1080-pixel width gives a diameter of 810, while size keeps 1080.
        compassView.insetEnabled = PreferenceManager.getDefaultSharedPreferences(this).getInt("TextSize", 25) < 15;
        compassView.size = width;
        compassView.height = height;
        if (compassView.insetEnabled) {
            width = (width * 3) / 4;
        }
        compassView.diameter = width;
        compassView.lastValue = -1;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean useClassicStyle = sharedPreferences.getBoolean("UseClassicCompassStyle", false);
        int textSize = sharedPreferences.getInt("TextSize", 25);
        sharedPreferences.getBoolean("ShowPitchAndRoll", false);
        // All five paints share anti-aliasing, a 2-pixel stroke and text size 10 + TextSize (35 by
        // default). They differ in style and in colour, with values equal to Color.LTGRAY, WHITE,
        // DKGRAY, WHITE and GREEN in that order.
        Paint measurePaint = new Paint();
        compassView.measurePaint = measurePaint;
        measurePaint.setAntiAlias(true);
        compassView.measurePaint.setStrokeWidth(2.0f);
        compassView.measurePaint.setTextSize(10 + textSize);
        compassView.measurePaint.setStyle(Paint.Style.STROKE);
        compassView.measurePaint.setColor(-3355444);
        Paint linePaint = new Paint();
        compassView.linePaint = linePaint;
        linePaint.setAntiAlias(true);
        compassView.linePaint.setStrokeWidth(2.0f);
        compassView.linePaint.setTextSize(10 + textSize);
        compassView.linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        compassView.linePaint.setColor(-1);
        Paint centerDotPaint = new Paint();
        compassView.centerDotPaint = centerDotPaint;
        centerDotPaint.setAntiAlias(true);
        compassView.centerDotPaint.setStrokeWidth(2.0f);
        compassView.centerDotPaint.setTextSize(10 + textSize);
        compassView.centerDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        compassView.centerDotPaint.setColor(-12303292);
        Paint textPaint = new Paint();
        compassView.textPaint = textPaint;
        textPaint.setAntiAlias(true);
        compassView.textPaint.setStrokeWidth(2.0f);
        compassView.textPaint.setTextSize(10 + textSize);
        compassView.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        compassView.textPaint.setColor(-1);
        Paint highlightPaint = new Paint();
        compassView.highlightPaint = highlightPaint;
        highlightPaint.setAntiAlias(true);
        compassView.highlightPaint.setStrokeWidth(2.0f);
        compassView.highlightPaint.setTextSize(10 + textSize);
        compassView.highlightPaint.setStyle(Paint.Style.STROKE);
        compassView.highlightPaint.setColor(-16711936);
        AssetManager assets = getAssets();
        try {
            // The dial image comes from the style preference and is scaled to a square of the
            // (possibly inset) diameter. A null decode leaves dialBitmap unset. A failure to open
            // the asset shows a toast but does not stop setup.
            Bitmap bitmap = BitmapFactory.decodeStream(assets.open(useClassicStyle ? "CompassFaceClassic.png" : "CompassFaceModern.png"));
            if (bitmap != null) {
                compassView.dialBitmap = Bitmap.createScaledBitmap(bitmap, width, width, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Couldn't load bitmap", Toast.LENGTH_LONG).show();
        }
        // The view is stored in the field before the sensor check, so the menu handlers and
        // ShowInfo have a view even on this path.
        compassView.setOnLongClickListener(new CompassLongClickListener(compassView, this, 0));
        this.compassView = compassView;
        setContentView(compassView);
        // "sensor" is Context.SENSOR_SERVICE. Types 1 and 2 are TYPE_ACCELEROMETER and
        // TYPE_MAGNETIC_FIELD.
        SensorManager manager = (SensorManager) getSystemService("sensor");
        sensorManager = manager;
        accelerometer = manager.getDefaultSensor(1);
        if (accelerometer == null) {
            Toast.makeText(this, "ACCELEROMETER Sensor not found", Toast.LENGTH_LONG).show();
        }
        magnetometer = sensorManager.getDefaultSensor(2);
        if (magnetometer == null) {
            Toast.makeText(this, "MAGNETIC FIELD Sensor not found", Toast.LENGTH_LONG).show();
        }
        // Both toasts can appear before finishing. The return skips the start message and the
        // screen flag, and onResume still runs, but it registers nothing because both checks there
        // are null-guarded.
        if (accelerometer == null || magnetometer == null) {
            finish();
            return;
        }
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The info dialog appears only on the first run. The flag is cleared with a synchronous
        // commit, so it stays cleared even if the app stops right away.
        if (appPreferences.getBoolean("ShowCompassStartMessage", true)) {
            ShowInfo(compassView);
            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putBoolean("ShowCompassStartMessage", false);
            editor.commit();
        }
        if (appPreferences.getBoolean("KeepScreenOn", false)) {
            // 128 is FLAG_KEEP_SCREEN_ON.
            getWindow().addFlags(128);
        } else {
            getWindow().clearFlags(128);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The item ids 1 to 6 must match the cases in onOptionsItemSelected.
        menu.add(0, 1, 0, "Info").setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, 2, 0, "Accuracy").setIcon(android.R.drawable.ic_menu_compass);
        menu.add(0, 3, 0, "Toggle true/magnetic").setIcon(android.R.drawable.ic_menu_compass);
        menu.add(0, 4, 0, "Show/hide pitch and roll").setIcon(android.R.drawable.ic_menu_compass);
        menu.add(0, 5, 0, "Show/hide bubble").setIcon(android.R.drawable.ic_menu_compass);
        menu.add(0, 6, 0, "Edit magnetic declination").setIcon(android.R.drawable.ic_menu_compass);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        CompassView compassView = this.compassView;
        switch (menuItem.getItemId()) {
            case 1:
                ShowInfo(compassView);
                break;
            case 2:
                ShowAccuracy(compassView);
                break;
            case 3:
                ToggleTrueMagnetic(compassView);
                break;
            case 4:
                ToggleShowHidePitchRoll(compassView);
                break;
            case 5:
                ToggleShowHideBubble(compassView);
                break;
            case 6:
                EnterMagDeclination(compassView);
                break;
        }
        return true;
    }

    @Override
    public final void onPause() {
        // unregisterListener with only a listener removes it from every sensor it was registered
        // on. This covers both sensors with one call.
        if (accelerometer != null || magnetometer != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Clears the previous session's state, so a resumed compass starts with no stored
        // readings.
        this.sampleCount = 0;
        for (int i = 0; i < 16; i++) {
            this.rotationMatrix[i] = 0.0f;
        }
        this.gravityValues = null;
        this.geomagneticValues = null;
        Sensor accelerometerSensor = this.accelerometer;
        SensorListener sensorListener = this.sensorListener;
        if (accelerometerSensor != null) {
            // Rate 1 is SENSOR_DELAY_GAME, and both sensors feed the same listener.
            sensorManager.registerListener(sensorListener, accelerometerSensor, 1);
        }
        Sensor magnetometerSensor = this.magnetometer;
        if (magnetometerSensor != null) {
            sensorManager.registerListener(sensorListener, magnetometerSensor, 1);
        }
        // Uses the same default (true) and the same titles as ToggleTrueMagnetic.
        setTitle(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("MagneticCompass", true) ? "Handy GPS - magnetic compass" : "Handy GPS - true compass");
        super.onResume();
    }
}
