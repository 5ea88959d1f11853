/*
 * Runnable whose mode picks one of two jobs on a ListPopup. Mode 0 hides the drop-down list's
 * selection and requests a new layout. Any other mode re-shows the popup while the list is
 * attached to a window and has more items than child views.
 */
package app.widget;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupLayoutTask implements Runnable {
    public final int mode;
    public final ListPopup popup;

    public PopupLayoutTask(ListPopup popup, int m) {
        mode = m;
        this.popup = popup;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                PopupListView list = popup.dropDownList;
                // Both branches do nothing when the popup has no drop-down list.
                if (list != null) {
                    list.setListSelectionHidden(true);
                    list.requestLayout();
                }
                return;
            }
            default: {
                ListPopup popup = this.popup;
                PopupWindow popw = popup.popupWindow;
                View view = popup.dropDownList;
                if (view != null && view.isAttachedToWindow()) {
                    // Only resize while the list has more items than it shows.
                    if (popup.dropDownList.getCount() > popup.dropDownList.getChildCount()) {
                        int childCount = popup.dropDownList.getChildCount();
                        if (childCount <= Integer.MAX_VALUE) {
                            // The mode is set before show() so the popup is laid out under the new
                            // input method mode.
                            popw.setInputMethodMode(2); // PopupWindow.INPUT_METHOD_NOT_NEEDED
                            popup.show();
                        }
                    }
                }
                return;
            }
        }
    }
}
