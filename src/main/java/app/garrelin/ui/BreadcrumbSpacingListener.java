/*
 * Saves the breadcrumb spacing picked in a spinner to shared preferences, in milliseconds, under
 * one of two keys chosen at construction; position 0 also switches breadcrumbs off and stores 0.
 */
package app.garrelin.ui;

import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.AdapterView;

import norvolin.garrelin.GarreLinPrefsActivity;

import com.google.android.gms.internal.ads.SpinnerOption;

/**
 * Android OnItemSelectedListener for the breadcrumb spacing preference.
 */
public final class BreadcrumbSpacingListener
implements AdapterView.OnItemSelectedListener
{
	private final GarreLinPrefsActivity activity;
	private final SpinnerOption[] options;
	private final boolean persistent;

	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
	{
		Editor prefedit = UiHelper.prefsEditor(activity);

		// Off?
		if(pos == 0)
		{
			// Turn breadcrumbs off in the prefs.
			prefedit.putBoolean("Breadcrumbs", false);
		}

		int milliseconds = 0;

		// Enabled?
		if(pos > 0)
		{
			// Entries past 0 carry their spacing as a numeric string, so "5000" stores 5000; a
			// non-numeric value throws here before commit, so nothing is saved.
			milliseconds = Integer.parseInt(options[pos].value);
		}

		// When persistent is true the value goes to BreadcrumbSpacing, otherwise to
		// BreadcrumbSpacingSaved.
		if(persistent)
		{
			prefedit.putInt("BreadcrumbSpacing", milliseconds);
		}
		else
		{
			prefedit.putInt("BreadcrumbSpacingSaved", milliseconds);
		}

		prefedit.commit();
	}

	public void onNothingSelected(AdapterView<?> arg0) {}

	public BreadcrumbSpacingListener(GarreLinPrefsActivity a, SpinnerOption[] o, boolean p)
	{
		activity = a;
		options = o;
		persistent = p;
	}
}
