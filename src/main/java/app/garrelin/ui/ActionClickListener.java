/*
 * Handles a button press on a dialog by choosing one of three actions from actionType. 0 loads the
 * text into the activity. 1 opens a confirmation dialog whose Proceed button passes this listener
 * on to an ActivityClickListener with code 8. Any other value copies the text to the clipboard.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.widget.Toast;

import app.dialogs.ActivityClickListener;
import app.dialogs.NoOpClickListener;
import norvolin.garrelin.GarreLinFreeActivity;

public final class ActionClickListener implements DialogInterface.OnClickListener
{
	public final GarreLinFreeActivity activity;
	public final Context context;
	public final String text;
	
	public final int actionType;
	
	public ActionClickListener(GarreLinFreeActivity a, Context context, String text, int actionType)
	{
		this.actionType = actionType;
		this.activity = a;
		this.context = context;
		this.text = text;
	}
	
	/**
	 * Takes text before context, unlike the other constructor; both set the same four fields.
	 */
	public ActionClickListener(GarreLinFreeActivity a,String text, Context context,int actionType)
	{
		this.actionType = actionType;
		this.activity = a;
		this.text = text;
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch(actionType)
		{
			case 0: activity.loadData(context,text,true);break;
			case 1: 
			{
				// The Proceed button wraps this listener, so the choice stays pending until the
				// user confirms; Cancel does nothing.
				final ActivityClickListener acl = new ActivityClickListener(8,this);
				new AlertDialog.Builder(context).
					setTitle("Are you sure ?").
					setMessage("Warning: This action will delete your current data without it being saved!").
					setPositiveButton("Proceed",acl).
					setNeutralButton("Cancel",new NoOpClickListener(22)).
					show();
				
				break;
			}
			default:
			{
				// If the clipboard service comes back null, a failure toast is shown instead of
				// copying.
				final ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				if(cm!=null)
				{
					cm.setText(text);
					Toast.makeText(context, "\""+text+"\" copied to clipboard", Toast.LENGTH_LONG).show();
				}
				else{	Toast.makeText(context, "Could not access clipboard", Toast.LENGTH_LONG).show();}
			}
		}
	}
}
