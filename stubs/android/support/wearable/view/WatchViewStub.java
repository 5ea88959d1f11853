package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Stand-in for the Wear support library's WatchViewStub (android.support.wearable.view). It is
 * declared in a layout with the app attributes rectLayout and roundLayout; once attached it
 * inflates the one that suits the screen (round when the configuration says the screen is
 * round) into itself and calls its OnLayoutInflatedListener.
 */
public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private int mRectLayout;
    private int mRoundLayout;
    private boolean mInflated;
    private OnLayoutInflatedListener mListener;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes belong to the app's package, whose R this stand-in does not know.
        String pkg = context.getPackageName();
        int rect = getResources().getIdentifier("rectLayout", "attr", pkg);
        int round = getResources().getIdentifier("roundLayout", "attr", pkg);
        // obtainStyledAttributes wants the attribute ids in ascending order
        boolean rectFirst = rect < round;
        TypedArray a = context.obtainStyledAttributes(attrs, rectFirst ? new int[] { rect, round } : new int[] { round, rect });
        mRectLayout = a.getResourceId(rectFirst ? 0 : 1, 0);
        mRoundLayout = a.getResourceId(rectFirst ? 1 : 0, 0);
        a.recycle();
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mInflated)
            return;
        mInflated = true;
        // Shape comes from the configuration here, unlike the library's stub, which waits for the
        // window insets and uses their isRound.
        boolean round = getResources().getConfiguration().isScreenRound();
        LayoutInflater.from(getContext()).inflate(round ? mRoundLayout : mRectLayout, this);
        if (mListener != null)
            mListener.onLayoutInflated(this);
    }
}
