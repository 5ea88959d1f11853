/*
 * Saves the weight or height typed in a preferences field as a float in kilograms or centimetres
 * after each edit; mode 0 handles weight, 1 height, and every other callback does nothing. The
 * metric flag, fixed at construction, says whether the input is already in those units.
 */
package app.garrelin.ui;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import norvolin.garrelin.GarreLinPrefsActivity;

/**
 * Android TextWatcher implementation for the weight and height input fields
 * in the preferences dialog.
 */
public final class InputTextWatcher
implements TextWatcher
{
	private final int mode;

	private Object owner;  // GarreLinPrefsActivity
	private final EditText text;
	private boolean metric;

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		switch (mode)
		{
		case 0:
			break;
		case 1:
			break;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		switch (mode)
		{
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		}
	}

	public void afterTextChanged(Editable s)
	{
		switch (mode)
		{
		case 0:
			// Entered weight.
			String input = text.getText().toString();

			// Empty text, such as while the field is being cleared, writes nothing and keeps the
			// saved value.
			if (input.length() > 0)
			{
				try
				{
					// A comma becomes a point so "72,5" parses as 72.5; text that does not parse
					// is dropped silently and the stored value stays as it was.
					double value = Double.parseDouble(input.replaceAll(",", "."));

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(((GarreLinPrefsActivity) owner).getApplicationContext());

					Editor prefsedit = prefs.edit();
					// Imperial weight is taken as pounds, so 154 is stored as about 69.85.
					if (metric)
						prefsedit.putFloat("WeightKG", (float) value);
					else
						prefsedit.putFloat("WeightKG", (float) (value / 2.204622622)); // Convert to kg
					prefsedit.commit();
				}
				catch (Exception ex)
				{
				}
			}
			break;
		case 1:
		{
			// Entered height.
			input = text.getText().toString();

			if (input.length() > 0)
			{
				try
				{
					double value = Double.parseDouble(input.replaceAll(",", "."));

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(((GarreLinPrefsActivity) owner).getApplicationContext());

					Editor prefsedit = prefs.edit();
					// Imperial height is taken as inches, so 70 is stored as 177.8.
					if (metric)
						prefsedit.putFloat("HeightCM", (float) value);
					else
						prefsedit.putFloat("HeightCM", (float) (value * 2.54));
					prefsedit.commit();
				}
				catch (Exception ex)
				{
				}
			}
			break;
		}
		case 2:
			break;
		}
	}

	public InputTextWatcher(GarreLinPrefsActivity c, EditText v, boolean b, int m)
	{
		mode = m;
		owner = c;
		text = v;
		metric = b;
	}
}
