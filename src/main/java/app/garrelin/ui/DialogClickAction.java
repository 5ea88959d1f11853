/*
 * Dialog click handler whose behaviour is set by the constructor used. The first deletes one
 * breadcrumb fix by rebuilding the stored list without it and refreshing the map; the second
 * forwards the pressed button to the free activity. The meaning of count, index and data depends
 * on which constructor built the object.
 */
package app.garrelin.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences.Editor;
import android.widget.Toast;

import app.common.ActivityContext;
import norvolin.garrelin.GoogleMapViewActivity;
import norvolin.garrelin.GarreLinFreeActivity;

import java.util.ArrayList;

public final class DialogClickAction
implements DialogInterface.OnClickListener
{
	private final int mode;
	private final Object owner;   // ActivityContext or GarreLinFreeActivity (mode 0/1 respectively)
	private final int count;
	private final Object data;   // ArrayList or Context (mode 0/1 respectively)
	private final int index;

	public void onClick(DialogInterface dialog, int which)
	{
		switch (mode)
		{
		case 0:
			// Delete breadcrumb.
			ActivityContext ctx = (ActivityContext) owner;
			Context context = (Context) ctx.context;
			ArrayList<PositionFix> fixes = (ArrayList<PositionFix>) data;

			WaypointUtils.clearBreadcrumbs(context, true);
			Editor prefedit = WaypointUtils.getBreadcrumbEditor(context, true);

			// Re-write all fixes, skipping the entry at index
			// (which is the one being deleted).
			int oldFixesCounter = 0;
			// Compacts the list: with count 5 and index 2, fixes 0, 1, 3 and 4 go to slots 0 to 3
			// and the stored count becomes 4; an index outside 0 to count-1 keeps every fix.
			for (int j = 0; j < count; j++)
			{
				if (j != index)
				{
					WaypointUtils.putBreadcrumb(prefedit, oldFixesCounter, fixes.get(j), true);
					oldFixesCounter++;
				}
			}

			WaypointUtils.setBreadcrumbCount(context, prefedit, oldFixesCounter);

			Toast.makeText(context, "Tracklog point deleted!", Toast.LENGTH_SHORT).show();
			GoogleMapViewActivity act = (GoogleMapViewActivity) ctx.activity;
			act.scheduleRefresh();
			break;

		default:
			// Only button 10 sets canTilt and only 11 sets canRun; any other value passes both as
			// false.
			boolean canTilt = (which == 10);
			boolean canRun = (which == 11);
			GarreLinFreeActivity activity = (GarreLinFreeActivity) owner;
			activity.onOptionChosen((Context) data, count, which, index, canTilt, canRun);
			break;
		}
	}

	public DialogClickAction(ActivityContext t, int i, int j, ArrayList<PositionFix> o)
	{
		mode = 0;
		owner = t;
		count = i;
		index = j;
		data = o;
	}

	public DialogClickAction(GarreLinFreeActivity t, Context r, int i, int j)
	{
		mode = 1;
		owner = t;
		data = r;
		count = i;
		index = j;
	}
}
