/*
 * Dialog button listener that calls the activity's UpgradeEx method on click.
 */
package norvolin.garrelin;

import android.content.DialogInterface;

class UpgradeExClickListener implements DialogInterface.OnClickListener {
	final GarreLinFreeActivity activity;

	UpgradeExClickListener(GarreLinFreeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton)
	{
		// Runs the same way whichever button was pressed; the dialog is not used.
		activity.UpgradeEx();
	}
}
