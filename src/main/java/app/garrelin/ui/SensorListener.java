/*
 * Turns accelerometer and magnetometer readings into heading data for one of three activities,
 * chosen by type: 0 the compass screen, 1 the main free activity, and any other value the goto
 * screen. Each reading is low-pass filtered into arrays held on that activity. Once both the
 * gravity and geomagnetic arrays are non-null, they give a rotation matrix. The compass and goto
 * paths remap that matrix by a rotation value and average 15 of them before deriving angles. The
 * free path converts every reading straight into a declination-corrected heading in 0..360. Low
 * magnetometer accuracy can bring up a calibration dialog, gated by a flag and the
 * ShowCompassWarning preference.
 */
package app.garrelin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import app.dialogs.NoOpClickListener;

import norvolin.garrelin.CompassActivity;
import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.GarreLinGotoActivity;

public final class SensorListener implements SensorEventListener {

    /**
     * The activity is cast according to type on every callback, so it must be a CompassActivity
     * for 0, a GarreLinFreeActivity for 1, and a GarreLinGotoActivity otherwise.
     */
    public final Activity activity;
    public final int type;

    public SensorListener(Activity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        switch (this.type) {
            case 0: {
                // Type 2 is Sensor.TYPE_MAGNETIC_FIELD; accuracy changes from other sensors are
                // ignored.
                if (sensor.getType() == 2) {
                    CompassActivity compassActivity = (CompassActivity) this.activity;
                    CompassView compassView = compassActivity.compassView;
                    if (compassView != null) {
                        // The accuracy is recorded before the high-accuracy exit, so the view also
                        // sees high accuracy.
                        compassView.lastValue = accuracy;
                    }
                    // 3 is SensorManager.SENSOR_STATUS_ACCURACY_HIGH; at that level no warning is
                    // needed.
                    if (accuracy == 3) {
                        break;
                    }
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(compassActivity.getApplicationContext());
                    boolean showWarning = prefs.getBoolean("ShowCompassWarning", true);
                    // started is set after the dialog is shown, so the warning appears at most
                    // once while started stays true. The view supplies the dialog's context.
                    if (!compassActivity.started && compassActivity.compassView != null && showWarning) {
                        new AlertDialog.Builder(compassActivity.compassView.getContext())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Calibration required")
                                .setMessage("Your magnetic field sensor may need calibration.\n\nMove the phone in a figure-eight pattern and/or rotate it on each 3D axis in turn.")
                                .setPositiveButton("OK", new NoOpClickListener(3))
                                .show();
                        compassActivity.started = true;
                    }
                }
                break;
            }
            case 1: {
                // Listeners of type 1 take no action on accuracy changes.
                sensor.getType();
                break;
            }
            default: {
                if (sensor.getType() == 2 && accuracy != 3) {
                    GarreLinGotoActivity gotoActivity = (GarreLinGotoActivity) this.activity;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(gotoActivity.getApplicationContext());
                    boolean showWarning = prefs.getBoolean("ShowCompassWarning", true);
                    // hasFix serves as the shown-once flag for the goto warning. It is set to true
                    // right after the dialog appears.
                    if (!gotoActivity.hasFix && showWarning) {
                        new AlertDialog.Builder(gotoActivity.activity)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Calibration required")
                                .setMessage("Your magnetic field sensor may need calibration.\n\nMove the phone in a figure-eight pattern and/or rotate it on each 3D axis in turn.")
                                .setPositiveButton("OK", new NoOpDialogClickListener(21))
                                .show();
                        gotoActivity.hasFix = true;
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        switch (this.type) {
            case 0: {
                // Type 1 is Sensor.TYPE_ACCELEROMETER and type 2 the magnetometer.
                int sensorType = event.sensor.getType();
                CompassActivity compassActivity = (CompassActivity) this.activity;
                float[] sensorValues = null;
                // Low-pass filter the accelerometer and magnetometer readings
                if (sensorType == 1) {
                    // The clone keeps event.values untouched. On the first reading, with no stored
                    // array yet, the clone itself becomes the stored array.
                    sensorValues = event.values.clone();
                    float[] lowPassValues = compassActivity.gravityValues;
                    if (lowPassValues != null) {
                        for (int i = 0; i < sensorValues.length; i++) {
                            // Each stored value moves 3% of the way toward the new reading and is
                            // updated in place. For example, stored 9.0 and new 10.0 give 9.0 +
                            // 1.0 × 0.03 = 9.03.
                            lowPassValues[i] = lowPassValues[i] + ((sensorValues[i] - lowPassValues[i]) * 0.03f);
                        }
                        sensorValues = lowPassValues;
                    }
                    compassActivity.gravityValues = sensorValues;
                } else if (event.sensor.getType() == 2) {
                    sensorValues = event.values.clone();
                    float[] lowPassValues = compassActivity.geomagneticValues;
                    if (lowPassValues != null) {
                        for (int i = 0; i < sensorValues.length; i++) {
                            lowPassValues[i] = lowPassValues[i] + ((sensorValues[i] - lowPassValues[i]) * 0.03f);
                        }
                        sensorValues = lowPassValues;
                    }
                    compassActivity.geomagneticValues = sensorValues;
                } else {
                    // Events from any other sensor leave the stored arrays and the display
                    // untouched.
                    break;
                }
                float[] gravity = compassActivity.gravityValues;
                if (gravity != null) {
                    float[] mag = compassActivity.geomagneticValues;
                    if (mag != null) {
                        // A 16-element array gives getRotationMatrix its 4x4 form. The inclination
                        // matrix is passed as null because it is not needed.
                        float[] rotationMatrix = new float[16];
                        float[] orientation = new float[3];
                        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, mag);
                        // Rotation 1 remaps axes to (Y, -X), 2 to (X, -Y) and 3 to (-Y, X), using
                        // AXIS_Y=2, AXIS_X=1, AXIS_MINUS_X=129 and AXIS_MINUS_Y=130. Any other
                        // value leaves the matrix unchanged.
                        switch (compassActivity.rotation) {
                            case 1: {
                                SensorManager.remapCoordinateSystem(rotationMatrix, 2, 129, rotationMatrix);
                                break;
                            }
                            case 2: {
                                SensorManager.remapCoordinateSystem(rotationMatrix, 1, 130, rotationMatrix);
                                break;
                            }
                            case 3: {
                                SensorManager.remapCoordinateSystem(rotationMatrix, 130, 1, rotationMatrix);
                                break;
                            }
                        }
                        // Average the rotation matrix over 15 readings
                        for (int i = 0; i < 16; i++) {
                            float[] smoothedRotation = compassActivity.rotationMatrix;
                            // Each matrix adds a fifteenth of itself, so after 15 readings the
                            // accumulator holds their mean. For example, an element that is 0.6
                            // every time sums to 15 × 0.04 = 0.6. The activity's array must
                            // already exist with 16 zeroed slots.
                            smoothedRotation[i] = smoothedRotation[i] + (rotationMatrix[i] / 15.0f);
                        }
                        compassActivity.sampleCount++;
                        // On the 15th reading the angles come from the mean, then the counter and
                        // the accumulator are reset so the next 15 start fresh. The display
                        // therefore changes once per 15 readings.
                        if (compassActivity.sampleCount >= 15) {
                            SensorManager.getOrientation(compassActivity.rotationMatrix, orientation);
                            compassActivity.sampleCount = 0;
                            for (int i = 0; i < 16; i++) {
                                compassActivity.rotationMatrix[i] = 0.0f;
                            }
                            // getOrientation returns radians; the azimuth becomes degrees in
                            // -180..180.
                            float azimuth = (float) Math.toDegrees((double) orientation[0]);
                            float pitch = (float) Math.toDegrees((double) orientation[1]);
                            float roll = (float) Math.toDegrees((double) orientation[2]);
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(compassActivity.getApplicationContext());
                            double magDeclination = prefs.getFloat("MagDeclination", 0.0f);
                            // Declination is added only when MagneticCompass is off. For example,
                            // azimuth 40 with declination 2.5 gives 42.5, and this path applies no
                            // wrap.
                            if (!prefs.getBoolean("MagneticCompass", true)) {
                                azimuth += (float) magDeclination;
                            }
                            CompassView compassView = compassActivity.compassView;
                            compassView.bearing = azimuth;
                            compassView.pitch = pitch;
                            compassView.roll = roll;
                            // invalidate requests a redraw using the new bearing, pitch and roll.
                            compassView.invalidate();
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                int sensorType = event.sensor.getType();
                GarreLinFreeActivity freeActivity = (GarreLinFreeActivity) this.activity;
                float[] sensorValues = null;
                if (sensorType == 1) {
                    sensorValues = event.values.clone();
                    float[] lowPassValues = freeActivity.gravityValues;
                    if (lowPassValues != null) {
                        for (int i = 0; i < sensorValues.length; i++) {
                            lowPassValues[i] = lowPassValues[i] + ((sensorValues[i] - lowPassValues[i]) * 0.03f);
                        }
                        sensorValues = lowPassValues;
                    }
                    freeActivity.gravityValues = sensorValues;
                } else if (event.sensor.getType() == 2) {
                    sensorValues = event.values.clone();
                    float[] lowPassValues = freeActivity.geomagneticValues;
                    if (lowPassValues != null) {
                        for (int i = 0; i < sensorValues.length; i++) {
                            lowPassValues[i] = lowPassValues[i] + ((sensorValues[i] - lowPassValues[i]) * 0.03f);
                        }
                        sensorValues = lowPassValues;
                    }
                    freeActivity.geomagneticValues = sensorValues;
                } else {
                    break;
                }
                float[] gravity = freeActivity.gravityValues;
                if (gravity != null) {
                    float[] mag = freeActivity.geomagneticValues;
                    if (mag != null) {
                        float[] rotationMatrix = new float[16];
                        float[] orientation = new float[3];
                        float[] remapped = new float[16];
                        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, mag);
                        // The matrix is remapped to (X, Z), AXIS_X=1 and AXIS_Z=3, into a separate
                        // array. There is no averaging, so every reading after both arrays exist
                        // yields a heading.
                        SensorManager.remapCoordinateSystem(rotationMatrix, 1, 3, remapped);
                        SensorManager.getOrientation(remapped, orientation);
                        float azimuth = (float) Math.toDegrees((double) orientation[0]);
                        float pitch = (float) Math.toDegrees((double) orientation[1]);
                        float roll = (float) Math.toDegrees((double) orientation[2]);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(freeActivity.getApplicationContext());
                        double magDeclination = prefs.getFloat("MagDeclination", 0.0f);
                        // Here declination is always added, regardless of the MagneticCompass
                        // setting.
                        azimuth += (float) magDeclination;
                        // Keep the heading within 0..360 degrees
                        if (azimuth > 360.0f) {
                            azimuth -= 360.0f;
                        }
                        // For example, -10 + 4 = -6 becomes 354, while 178 + 5 = 183 stays as it
                        // is.
                        if (azimuth < 0.0f) {
                            azimuth += 360.0f;
                        }
                        // Only the field is updated; nothing is redrawn from this path.
                        freeActivity.headingDegrees = azimuth;
                        break;
                    }
                }
                break;
            }
            default: {
                int sensorType = event.sensor.getType();
                GarreLinGotoActivity gotoActivity = (GarreLinGotoActivity) this.activity;
                float[] sensorValues = null;
                if (sensorType == 1) {
                    sensorValues = event.values.clone();
                    float[] lowPassValues = gotoActivity.gravity;
                    if (lowPassValues != null) {
                        for (int i = 0; i < sensorValues.length; i++) {
                            lowPassValues[i] = lowPassValues[i] + ((sensorValues[i] - lowPassValues[i]) * 0.03f);
                        }
                        sensorValues = lowPassValues;
                    }
                    gotoActivity.gravity = sensorValues;
                } else if (event.sensor.getType() == 2) {
                    sensorValues = event.values.clone();
                    float[] lowPassValues = gotoActivity.geomagnetic;
                    if (lowPassValues != null) {
                        for (int i = 0; i < sensorValues.length; i++) {
                            lowPassValues[i] = lowPassValues[i] + ((sensorValues[i] - lowPassValues[i]) * 0.03f);
                        }
                        sensorValues = lowPassValues;
                    }
                    gotoActivity.geomagnetic = sensorValues;
                } else {
                    break;
                }
                float[] gravity = gotoActivity.gravity;
                if (gravity != null) {
                    float[] mag = gotoActivity.geomagnetic;
                    if (mag != null) {
                        float[] rotationMatrix = new float[16];
                        float[] orientation = new float[3];
                        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, mag);
                        // Uses the same rotation remaps as the compass path, keyed on
                        // displayRotation.
                        switch (gotoActivity.displayRotation) {
                            case 1: {
                                SensorManager.remapCoordinateSystem(rotationMatrix, 2, 129, rotationMatrix);
                                break;
                            }
                            case 2: {
                                SensorManager.remapCoordinateSystem(rotationMatrix, 1, 130, rotationMatrix);
                                break;
                            }
                            case 3: {
                                SensorManager.remapCoordinateSystem(rotationMatrix, 130, 1, rotationMatrix);
                                break;
                            }
                        }
                        for (int i = 0; i < 16; i++) {
                            float[] smoothedRotation = gotoActivity.rotationMatrix;
                            smoothedRotation[i] = smoothedRotation[i] + (rotationMatrix[i] / 15.0f);
                        }
                        // orientationSamples plays the role of the compass path's sampleCount:
                        // every 15 readings the mean is converted and then reset.
                        gotoActivity.orientationSamples++;
                        if (gotoActivity.orientationSamples >= 15) {
                            SensorManager.getOrientation(gotoActivity.rotationMatrix, orientation);
                            gotoActivity.orientationSamples = 0;
                            for (int i = 0; i < 16; i++) {
                                gotoActivity.rotationMatrix[i] = 0.0f;
                            }
                            float azimuth = (float) Math.toDegrees((double) orientation[0]);
                            // lastBearing gets the raw azimuth in -180..180 degrees, with no
                            // declination added and no wrap. Pitch and roll are not used here.
                            gotoActivity.lastBearing = azimuth;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
}
