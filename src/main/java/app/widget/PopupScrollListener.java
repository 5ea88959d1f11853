/*
 * Runs the popup's resize task at once when the user starts a touch scroll of its list. It does so
 * only if the window's input method mode is not already INPUT_METHOD_NOT_NEEDED and the window has
 * a content view.
 */
package app.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;

public final class PopupScrollListener implements AbsListView.OnScrollListener {
    public final ListPopup popup;

    public PopupScrollListener(ListPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            ListPopup popup = this.popup;
            if (popup.popupWindow.getInputMethodMode() != PopupWindow.INPUT_METHOD_NOT_NEEDED) {
                View v = this.popup.popupWindow.getContentView();
                if (v != null) {
                    PopupLayoutTask mResizePopupRunnable = this.popup.resizePopupRunnable;
                    // Removing the queued copy first keeps the same task from running a second
                    // time later.
                    this.popup.handler.removeCallbacks(mResizePopupRunnable);
                    mResizePopupRunnable.run();
                }
            }
        }
    }
}
