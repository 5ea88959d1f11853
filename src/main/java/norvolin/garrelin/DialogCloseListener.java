/*
 * Dialog button listener that stores the activity given at construction and performs no action of
 * its own when clicked.
 */
package norvolin.garrelin;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener {
  final GarreLinFreeActivity activity;

  DialogCloseListener(GarreLinFreeActivity garreLinFreeActivity) {
    activity = garreLinFreeActivity;
  }

  @Override
  public void onClick(DialogInterface di,int id) {
    // Nothing to do; the dialog just closes.
  }
}
