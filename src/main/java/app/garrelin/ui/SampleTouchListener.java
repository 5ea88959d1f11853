/*
 * Records an averaged sample when a touch lands inside a square button region of the averaging
 * screen; if auto-sampling is running, a toast is shown instead.
 */
package app.garrelin.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import norvolin.garrelin.GarreLinAveragingActivity;

public final class SampleTouchListener
implements View.OnTouchListener
{
	private final GarreLinAveragingActivity activity, toastContext;

	public boolean onTouch(View v, MotionEvent event)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		int textSize = prefs.getInt("TextSize", 25);
		GarreLinAveragingActivity act = activity;

		double offsetX = act.averagedLatitude / 2.0;
		double offsetY = act.averagedLongitude / 2.0;
		// With the default TextSize of 25 the half-width is 50, giving a 100-pixel square around
		// the point (averagedLatitude/2, averagedLongitude/2).
		double distance = 2 * textSize; // Specify the size of the button region.

		// The mask keeps only the action code, so a second finger's ACTION_POINTER_DOWN counts
		// too.
		int action = (event.getAction() & 0xFF);
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
		{
			if ((event.getX() > offsetX - distance) && (event.getX() < offsetX + distance) &&
			(event.getY() > offsetY - distance) && (event.getY() < offsetY + distance))
			{
				if (act.autoSamplingActive)
				{
					Toast.makeText(toastContext, "Auto-sampling in progress", Toast.LENGTH_LONG).show();
				}
				else
				{
					act.recordAverage(toastContext, false, false);
				}
			}
		}
		// Every event is consumed, including ones outside the region.
		return true;
	}

	public SampleTouchListener(GarreLinAveragingActivity act, GarreLinAveragingActivity ctx)
	{
		activity = act;
		toastContext = ctx;
	}
}
