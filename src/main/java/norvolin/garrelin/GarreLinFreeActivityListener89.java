package norvolin.garrelin;

import android.content.DialogInterface;

/**
 * Dialog button handler whose onClick ignores both the dialog and the button id.
 */
class GarreLinFreeActivityListener89 implements DialogInterface.OnClickListener {
  final GarreLinFreeActivity activity;

  GarreLinFreeActivityListener89(GarreLinFreeActivity garreLinFreeActivity) {
    activity = garreLinFreeActivity;
  }

  @Override
  public void onClick(DialogInterface di,int id) {
    // Nothing to do; the dialog just closes.
  }
}
