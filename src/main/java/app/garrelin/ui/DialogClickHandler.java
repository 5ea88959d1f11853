package app.garrelin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.GarreLinAveragingActivity;
import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

/**
 * Handles the OK button of two single-field dialogs: the GPS update period on the
 * averaging page (mode 0) and renaming a waypoint (mode 1).
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
	
	/**
	 * 0 from the averaging constructor, 1 from the rename constructor; nothing else sets it.
	 */
	public final int mode;
	public final Activity activity;
	public final View view;
	public final int argument;
	public final Context context;

	/**
	 * Takes a view to check for input and an activity to update when OK button is pressed.
	 * @param activity averaging page to update
	 * @param v dialog view holding the update period field
	 * @param argument update period in seconds
	 * @param c context for messages
	 */
	public DialogClickHandler(GarreLinAveragingActivity activity, View v, int argument, Context c) {
		super();
		this.mode = 0;
		this.activity = activity;
		this.view = v;
		this.context = c;
		this.argument = argument;
	}

	/**
	 * Takes a view to check for input and an activity to update when OK button is pressed.
	 * @param activity activity holding the waypoint list
	 * @param v dialog view holding the new waypoint name
	 * @param c context for messages
	 * @param argument position of the waypoint to rename
	 */
	public DialogClickHandler(GarreLinFreeActivity activity, View v, Context c, int argument) {
		super();
		this.mode = 1;
		this.activity = activity;
		this.view = v;
		this.context = c;
		this.argument = argument;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		
		switch (mode) {
			case 0: {
				Context c = this.context;
				GarreLinAveragingActivity hgpsa = ((GarreLinAveragingActivity) activity);
				EditText et = view.findViewById(R.id.updatePeriodEditText);

				// Empty or non-integer text throws NumberFormatException, which is caught for the
				// toast, and then nothing is saved. Any integer, including zero or negative, is
				// stored.
				try {
					String str = et.getText().toString();
					int updatePeriod = Integer.parseInt(str);
					// settings
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(hgpsa.getApplicationContext());
					// persist
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("GPSUpdatePeriodForAvg", updatePeriod);
					editor.commit();
					hgpsa.gpsUpdatePeriodMillis = ((long)argument) * 1000;
					Toast.makeText(c, "Please close and re-open this page for the change to take effect", Toast.LENGTH_LONG)
							.show();
				} catch (Exception ex) {
					Toast.makeText(c, "Invalid. Must be a number", Toast.LENGTH_LONG).show();
				}
				return;
			}
		}

		// Reached only in mode 1, because mode 0 always returns above.
		Context c = this.context;
		GarreLinFreeActivity a = ((GarreLinFreeActivity) activity);
		EditText et = view.findViewById(R.id.editTextName);
		String wpName = et.getText().toString();
		int size = a.waypoints.size();
		// A name equal to any waypoint's name, including the one being renamed, is refused.
		// Waypoints with null names are skipped. An empty name is not refused.
		for (int i = 0; i < size; i++) {
			Waypoint w = a.waypoints.get(i);
			if (w.name != null) {
				if (w.name.equals(wpName)) {
					new AlertDialog.Builder(c)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("Cannot rename waypoint")
							.setMessage("Please choose another name, \"" + wpName + "\" is already in use.")
							.setPositiveButton("OK", null).show();
					return;
				}
			}

		}

		// argument must be a valid list position, otherwise get throws IndexOutOfBoundsException.
		Waypoint w = a.waypoints.get(this.argument);

		String oldName = w.name;
		w.name = wpName;
		a.waypoints.set(this.argument, w);

		// The in-memory list is updated before the stored copy, and the old name is kept for the
		// lookup.
		WaypointUtils.renameWaypoint(a.getApplicationContext(), oldName, wpName);

		Toast.makeText(c, oldName + " renamed to " + w.name, Toast.LENGTH_SHORT).show();

	}

}
