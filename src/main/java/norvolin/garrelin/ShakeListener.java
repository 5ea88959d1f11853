/*
 * Turns accelerometer readings into shake events. Each reading's total acceleration is compared
 * with gravity, strong readings are counted within a one-second window, and the third such reading
 * calls the listener. resume and pause register and unregister this object with the SensorManager,
 * and the counters are kept across those calls.
 */
package norvolin.garrelin;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer between resume() and pause() and calls the OnShakeListener when the
 * watch is shaken: three jolts of more than twice gravity within one second. After a shake the
 * next one is reported no sooner than one second later.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	private static final float SHAKE_THRESHOLD_G = 2.0f;
	private static final int NOF_JOLTS = 3;
	private static final long SHAKE_WINDOW_MS = 1000;

	private final SensorManager m_sensorManager;
	private OnShakeListener m_listener;
	private int m_nJolts = 0;
	private long m_lFirstJoltTime = 0;
	private long m_lLastShakeTime = 0;

	public ShakeListener(Context context) {
		m_sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		m_listener = listener;
	}

	/**
	 * A watch without an accelerometer is left unwatched.
	 */
	public void resume() {
		Sensor accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null)
			m_sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause() {
		m_sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Magnitude in units of g: readings of 15, 10 and 9.8 m/s² give √421.04 ≈ 20.5, about 2.09
		// g, which counts as a jolt. A watch at rest reads about 1 g.
		double dG = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (dG <= SHAKE_THRESHOLD_G)
			return;
		long lNow = System.currentTimeMillis();
		if (lNow - m_lLastShakeTime < SHAKE_WINDOW_MS)
			return;
		// A jolt more than the window after the first one starts a new count.
		if (m_nJolts == 0 || lNow - m_lFirstJoltTime > SHAKE_WINDOW_MS) {
			// With jolts at 0, 600 and 1200 ms, more than 1000 ms have passed at 1200, so the
			// count restarts at 1 with 1200 as the new first jolt. A jolt exactly 1000 ms after
			// the first one still counts.
			m_nJolts = 0;
			m_lFirstJoltTime = lNow;
		}
		m_nJolts++;
		if (m_nJolts >= NOF_JOLTS) {
			// Clearing the count and keeping the time means the next shake needs three new jolts,
			// none earlier than one second after this one.
			m_nJolts = 0;
			m_lLastShakeTime = lNow;
			if (m_listener != null)
				m_listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
