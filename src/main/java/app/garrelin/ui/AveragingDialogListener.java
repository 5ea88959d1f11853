/*
 * Handles a dialog button on the averaging screen: mode 0 only clears the activity's
 * sampleRequested flag, while any other mode first records an average and then clears it.
 */
package app.garrelin.ui;

import android.content.DialogInterface;

import norvolin.garrelin.GarreLinAveragingActivity;

import com.google.android.gms.internal.ads.RepeatingTask;

public final class AveragingDialogListener
implements DialogInterface.OnClickListener
{
	private final int mode;

	private final RepeatingTask owner;

	public void onClick(DialogInterface dialog, int i)
	{
		switch(mode)
		{
		case 0:
			((GarreLinAveragingActivity) owner.second).sampleRequested = false;
			break;
		default:
			// Record the sample anyway.
			GarreLinAveragingActivity activity = (GarreLinAveragingActivity) owner.second;
			// The activity taken from second records the average, with first passed as its first
			// argument.
			activity.recordAverage((GarreLinAveragingActivity) owner.first, true, false);
			activity.sampleRequested = false;
			break;
		}
	}

	public AveragingDialogListener(RepeatingTask e, int m)
	{
		mode = m;
		owner = e;
	}
}
