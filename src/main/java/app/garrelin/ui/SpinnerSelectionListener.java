/*
 * Saves a preferences spinner's choice to shared preferences, with mode naming the spinner: 0 sets
 * the unit system and relabels the speed alert checkbox, 1 sets the waypoint sort flags, and any
 * other mode sets the range of digits shown in bold.
 */
package app.garrelin.ui;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import norvolin.garrelin.GarreLinPrefsActivity;
import norvolin.garrelin.R;

/**
 * Android OnItemSelectedListener for spinners.
 */
public final class SpinnerSelectionListener
implements AdapterView.OnItemSelectedListener
{
	private final int mode;

	private final GarreLinPrefsActivity activity;

	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
	{
		boolean metric, nautical;

		switch(mode)
		{
		case 0:
			// Units spinner.
			metric = (pos == 0);
			nautical = (pos == 2);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

			Editor prefsedit = prefs.edit();
			prefsedit.putBoolean("Metric", metric);
			prefsedit.putBoolean("Nautical", nautical);
			prefsedit.commit();

			// The checkbox is looked up on the activity on each selection, so its unit label
			// follows the choice at once.
			CheckBox speedAlert = (CheckBox) activity.findViewById(R.id.chkSpeedAlert);
			if (metric)
				speedAlert.setText("Enable speed alert (km/h)");
			else if (nautical)
				speedAlert.setText("Enable speed alert (knots)");
			else
				speedAlert.setText("Enable speed alert (mph)");

			break;
		case 1:
			// Waypoint sorting spinner.
			Editor editor = UiHelper.prefsEditor(activity);

			// Position 1 clears all three flags; every other position sets exactly one of them.
			if (pos == 0)
			{
				editor.putBoolean("SortWaypointsOldestFirst", true);
				editor.putBoolean("SortWaypointsByDist", false);
				editor.putBoolean("SortWaypoints", false);
			}
			else if (pos == 1)
			{
				editor.putBoolean("SortWaypointsOldestFirst", false);
				editor.putBoolean("SortWaypointsByDist", false);
				editor.putBoolean("SortWaypoints", false);
			}
			else if (pos == 2)
			{
				editor.putBoolean("SortWaypointsOldestFirst", false);
				editor.putBoolean("SortWaypointsByDist", true);
				editor.putBoolean("SortWaypoints", false);
			}
			else
			{
				editor.putBoolean("SortWaypointsOldestFirst", false);
				editor.putBoolean("SortWaypointsByDist", false);
				editor.putBoolean("SortWaypoints", true);
			}

			editor.commit();
			break;
		default:
			// Number formatting spinner.
			Editor editor2 = UiHelper.prefsEditor(activity);

			// Worked values: pos 1 stores start 4 and end 2, pos 4 stores start 4 and end 1, and
			// pos 6 or higher stores 4 and 0. The first three positions keep start two above end,
			// the next three keep it three above.
			if(pos < 3)
			{
				editor2.putInt("StartBoldDigitsFromEnd", pos + 3); // 3, 4, 5
				editor2.putInt("EndBoldDigitsFromEnd", pos + 1); // 1, 2, 3
			}
			else if(pos < 6)
			{
				editor2.putInt("StartBoldDigitsFromEnd", pos); // 3, 4, 5
				editor2.putInt("EndBoldDigitsFromEnd", pos - 3); // 0, 1, 2
			}
			else
			{
				editor2.putInt("StartBoldDigitsFromEnd", 4); // 4
				editor2.putInt("EndBoldDigitsFromEnd", 0); // 0
			}

			editor2.commit();

			break;
		}
	}

	public void onNothingSelected(AdapterView<?> arg0)
	{
		switch(mode)
		{
		}
	}

	public SpinnerSelectionListener(GarreLinPrefsActivity a, int m)
	{
		mode = m;
		activity = a;
	}
}
