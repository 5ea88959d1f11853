package app.garrelin.ui;

import android.app.Activity;
import android.view.View;

import norvolin.garrelin.FileListActivity;
import norvolin.garrelin.GarreLinFreeActivity;

/**
 * A long click listener which dispatches to {@link FileListActivity} or
 * {@link GarreLinFreeActivity} depending on its kind.
 */
public final class ItemLongClickListener implements android.view.View.OnLongClickListener {
    public final int kind;
    public final Activity activity;

    public ItemLongClickListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (kind) {
            // Kind 0 expects a FileListActivity. Any other kind expects a GarreLinFreeActivity, or
            // the cast throws.
            case 0:
                ((FileListActivity) activity).ShowChoiceDialog(v);
                // Returning true consumes the long press, so no click follows it.
                return true;
            default:
                ((GarreLinFreeActivity) activity).ShowSimpleMap(v);
                return true;
        }
    }
}
