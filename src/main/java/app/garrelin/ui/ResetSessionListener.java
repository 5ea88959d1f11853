package app.garrelin.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

import com.google.android.gms.internal.ads.StringHelper;

/**
 * Action 0 clears the session name and date and restores the default title;
 * any other action turns off waypoint labels and refreshes the activity.
 */
public final class ResetSessionListener implements DialogInterface.OnClickListener {

	public final int action;
	public final GarreLinFreeActivity activity;
	public final SharedPreferences preferences;
	public final Context context;
	/**
	 * action 0 resets the session title. Any other value changes the waypoint-label setting.
	 */
	public ResetSessionListener(GarreLinFreeActivity activity, SharedPreferences preferences, Context context, int action) {
		super();
		this.action = action;
		this.activity = activity;
		this.preferences = preferences;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {

		Context c = this.context;
		GarreLinFreeActivity a = this.activity;
		SharedPreferences p = preferences;
		//set default name "" and date ""
		//This changes the title back to default
		if(this.action==0) {
			SharedPreferences.Editor editor = p.edit();
			editor.putString("SessionName", "");
			editor.putString("SessionDate", "");
			editor.commit();
			a.setTitle(c.getString(R.string.free_version_name));
		} else {
			StringHelper.commitBoolean(p, "ShowWaypointLabels", false);
			// Runs after the preference write, so the redraw sees the new label setting.
			a.refreshDisplay(c);
		}

	}

}
