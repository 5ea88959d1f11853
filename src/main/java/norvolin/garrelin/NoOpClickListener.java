/*
 * Dialog button listener whose click handler does nothing, ignoring both the dialog and the
 * pressed button.
 */
package norvolin.garrelin;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final GarreLinFreeActivity activity;

	NoOpClickListener(GarreLinFreeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton)
	{
	}
}
