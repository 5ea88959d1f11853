/*
 * Dialog button listener that holds the activity it is given but takes no action on any click.
 */
package norvolin.garrelin;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final GarreLinFreeActivity activity;
    DialogClickListener(GarreLinFreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
