package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the Wear support library's DelayedConfirmationView (android.support.wearable.view).
 * The watch app only declares a field of this type and calls nothing of it, so this is the view
 * alone, as a layout would inflate it.
 */
public class DelayedConfirmationView extends ImageView {
    /**
     * No countdown or listener here, unlike the library's timed view.
     */
    public DelayedConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
