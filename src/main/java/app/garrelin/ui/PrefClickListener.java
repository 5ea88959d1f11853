/*
 * Writes one boolean preference through StringHelper.commitBoolean when a dialog button is
 * clicked. Index 0 sets ShowTracklogWarning to false, 1 sets StorageUpgradeMessageShown to true,
 * and any other index sets ShowUpgradeDataModelMessage to false. The index given at construction
 * picks the key; the clicked button's own index is ignored.
 */
package app.garrelin.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.android.gms.internal.ads.StringHelper;

public final class PrefClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final SharedPreferences pref;

    public PrefClickListener(SharedPreferences pref1, int i) {
        which = i;
        pref = pref1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which1) {
        switch (which) {
            case 0:
                StringHelper.commitBoolean(pref, "ShowTracklogWarning", false);
                break;
            case 1:
                StringHelper.commitBoolean(pref, "StorageUpgradeMessageShown", true);
                break;
            default:
                StringHelper.commitBoolean(pref, "ShowUpgradeDataModelMessage", false);
                break;
        }
    }
}
