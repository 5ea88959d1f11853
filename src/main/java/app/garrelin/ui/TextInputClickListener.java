/*
 * Opens the activity's input dialog for the stored EditText when a view is clicked. Mode 0 passes
 * true as the last argument to showInputDialog, and any other mode passes false. The clicked view
 * itself is not used.
 */
package app.garrelin.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import norvolin.garrelin.GarreLinFreeActivity;

public final class TextInputClickListener implements View.OnClickListener {

	public final int mode;
	public final GarreLinFreeActivity activity;
	public final Context context;
	public final EditText inputText;


	public TextInputClickListener(GarreLinFreeActivity activity, Context context, EditText editText, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.context = context;
		this.inputText = editText;
	}

	@Override
	public final void onClick (View v) {
		switch (mode) {
			case 0 -> {
				activity.showInputDialog(context, inputText, true);
			}
			default -> {
				activity.showInputDialog(context, inputText, false);
			}
		}
	}
}
