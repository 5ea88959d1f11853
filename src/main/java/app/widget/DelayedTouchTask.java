/*
 * Runnable for a TouchForwarder whose mode picks one of two actions. Mode 0 only stops the source
 * view's parent from intercepting the gesture. Any other mode first calls clearCallbacks() on the
 * helper. Then, if the source view is enabled, not long-clickable, and startForwarding() returns
 * true, it cancels the view's own touch handling and sets the helper's forwarding flag.
 */
package app.widget;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import app.touch.TouchForwarder;

public final class DelayedTouchTask implements Runnable {
    public final int mode;
    public final TouchForwarder helper;

    public DelayedTouchTask(TouchForwarder helper, int mode) {
        this.mode = mode;
        this.helper = helper;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Keep the parent from intercepting the ongoing gesture.
                ViewParent parent = helper.sourceView.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            default: {
                TouchForwarder helper = this.helper;
                helper.clearCallbacks();

                View view = helper.sourceView;
                if (view.isEnabled()) {
                    // A long-clickable view keeps the gesture, so nothing is sent and forwarding
                    // stays unchanged.
                    if (view.isLongClickable() == false) {
                        if (helper.startForwarding()) {
                            // Cancel the source view's own touch handling before forwarding.
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            long v2 = SystemClock.uptimeMillis();
                            MotionEvent cancel = MotionEvent.obtain(v2, v2, MotionEvent.ACTION_CANCEL, 0f, 0f,
                                    0);
                            view.onTouchEvent(cancel);
                            cancel.recycle();
                            helper.forwarding = true;
                        }
                    }
                }
            }
        }
    }
}
