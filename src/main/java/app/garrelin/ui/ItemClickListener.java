/*
 * Forwards a view click to a FileListActivity, calling TickItem for kind 0 and clickItem for any
 * other kind, with the clicked view.
 */
package app.garrelin.ui;

import android.view.View;

import norvolin.garrelin.FileListActivity;

public final class ItemClickListener implements android.view.View.OnClickListener {
    /**
     * Fixed at construction, so each instance always calls the same method.
     */
    public final int kind;
    public final FileListActivity activity;

    public ItemClickListener(FileListActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                activity.TickItem(v);
                return;
            default:
                activity.clickItem(v);
                return;
        }
    }
}
