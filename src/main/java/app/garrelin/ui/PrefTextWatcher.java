/*
 * Writes preference text fields to shared preferences after each edit: mode 0 stores the speed
 * alert threshold as a float, any other mode stores the default waypoint prefix string. Empty text
 * writes nothing, so clearing a field keeps the last saved value.
 */
package app.garrelin.ui;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import norvolin.garrelin.GarreLinPrefsActivity;

public final class PrefTextWatcher
implements TextWatcher
{
	private final int mode;

	private final GarreLinPrefsActivity activity;
	private final EditText text;

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		switch(mode)
		{
		case 0:
			break;
		case 1:
			break;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		switch(mode)
		{
		case 0:
			break;
		case 1:
			break;
		}
	}

	public void afterTextChanged(Editable s)
	{
		switch(mode)
		{
		case 0:
			// Entered speed alert threshold.
			String input = text.getText().toString();

			if(input.length() > 0)
			{
				try
				{
					// The number is saved as typed, with a comma accepted as decimal point ("12,5"
					// becomes 12.5) and no unit conversion; text that does not parse is ignored.
					double value = Double.parseDouble(input.replaceAll(",", "."));

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

					Editor prefsedit = prefs.edit();
					prefsedit.putFloat("SpeedAlert", (float)value);
					prefsedit.commit();
				} catch(Exception ex)
				{
				}
			}
			break;
		default:
			// Default waypoint prefix
			input = text.getText().toString();

			if (input.length() > 0)
			{
				try
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

					Editor prefsedit = prefs.edit();
					// The prefix is stored exactly as typed, without trimming.
					prefsedit.putString("DefaultWaypointPrefix", input);
					prefsedit.commit();
				}
				catch (Exception ex)
				{
				}
			}
			break;
		}
	}

	public PrefTextWatcher(GarreLinPrefsActivity a, EditText t, int m)
	{
		mode = m;
		activity = a;
		text = t;
	}
}
