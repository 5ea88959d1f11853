/*
 * Thin subclass of LinearLayout.LayoutParams whose four constructors pass their arguments straight
 * to the matching superclass constructor and add nothing.
 */
package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearParams extends LinearLayout.LayoutParams {
    public LinearParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public LinearParams(int width, int height) {
        super(width, height);
    }

    public LinearParams(android.view.ViewGroup.LayoutParams source) {
        super(source);
    }

    public LinearParams(android.view.ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
