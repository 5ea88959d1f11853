/*
 * Dialog button listener that keeps a view from construction and hands it to the activity's
 * Upgrade method on click.
 */
package norvolin.garrelin;

import android.content.DialogInterface;
import android.view.View;

class UpgradeViewClickListener implements DialogInterface.OnClickListener {
	final GarreLinFreeActivity activity;
	final View view;

	UpgradeViewClickListener(GarreLinFreeActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Passes the stored view, not the dialog, and ignores which button fired.
		activity.Upgrade(this.view);
	}
}
