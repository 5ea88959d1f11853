/*
 * Handles the save button of the waypoint dialog: builds a waypoint from the typed name, the
 * coordinates given at construction and the current time, checks the name, then appends it to
 * storage. A rejected name only produces a toast. The first waypoint saved while no current
 * waypoint is set also becomes the current one.
 */
package app.garrelin.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.GarreLinAveragingActivity;
import norvolin.garrelin.R;

import java.util.ArrayList;
import java.util.Date;

public final class SaveWaypointListener
implements DialogInterface.OnClickListener
{
	private final GarreLinAveragingActivity activity;
	private final View dialogView;
	private final int existingCount;
	private final double latitude, longitude, altitude;
	private final Context context;

	public void onClick(DialogInterface dialog, int item)
	{
		// Save waypoint.
		EditText wpName = (EditText) dialogView.findViewById(R.id.edit_waypoint_name);
		final Waypoint waypoint = new Waypoint();
		waypoint.name = wpName.getText().toString();
		waypoint.latitude = latitude;
		waypoint.longitude = longitude;
		waypoint.altitude = altitude;
		// The time is milliseconds since the Unix epoch.
		waypoint.time = (new Date()).getTime();
		GarreLinAveragingActivity act = activity;

		ArrayList<String> names = WaypointUtils.loadWaypointNames(act.getApplicationContext());
		boolean nameTaken = false;
		// Only the first existingCount loaded names are checked, and the match is exact and
		// case-sensitive, so "Camp" and "camp" count as different.
		for(int i = 0; i < existingCount; i++)
		{
			if(waypoint.name.equals(names.get(i)))
			{
				// Name already used (invalid input).
				nameTaken = true;
				break;
			}
		}

		// Names containing &, < or > are refused ahead of the duplicate message; the
		// non-short-circuit | evaluates all three tests.
		if(waypoint.name.contains("&") |
		   waypoint.name.contains("<") |
		   waypoint.name.contains(">"))
		{
			Toast.makeText(context, "The waypoint name includes characters which are not allowed", Toast.LENGTH_LONG).show();
		}
		else if(nameTaken)
		{
			Toast.makeText(context, "Please choose another name, \"" + waypoint.name + "\" is already in use.", Toast.LENGTH_LONG).show();
		}
		else
		{
			// Check if there's a current waypoint already. If so, leave that one unchanged.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext());
			String currentWaypoint = prefs.getString("CurrentWaypoint", "");
			// A missing key reads as empty, so the new waypoint also becomes current when none was
			// ever stored.
			if(currentWaypoint.isEmpty())
			{
				Editor prefedit = prefs.edit();
				prefedit.putString("CurrentWaypoint", waypoint.name);
				prefedit.commit();
			}

			WaypointUtils.appendWaypoint(context, waypoint);
			Toast.makeText(context, waypoint.name + " stored", Toast.LENGTH_SHORT).show();
		}
	}

	public SaveWaypointListener(GarreLinAveragingActivity activity, View dialogView, int existingCount, double latitude, double longitude, double altitude, Context context)
	{
		this.activity = activity;
		this.dialogView = dialogView;
		this.existingCount = existingCount;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.context = context;
	}
}
