/*
 * Keeps a ListPopup in step with its adapter: a data change re-shows the popup only while its
 * window is showing, and invalidation dismisses it.
 */
package app.widget;

import android.database.DataSetObserver;

public final class PopupDataObserver extends DataSetObserver {
    public final ListPopup popup;

    public PopupDataObserver(ListPopup popup) {
        super();
        this.popup = popup;
    }

    @Override
    public final void onChanged() {
        if (popup.popupWindow.isShowing()) {
            // Refresh the popup that is already showing.
            popup.show();
        }
    }

    @Override
    public final void onInvalidated() {
        popup.dismiss();
    }
}
