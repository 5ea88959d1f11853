package android.support.wearable.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Wear support library's DismissOverlayView (android.support.wearable.view): an
 * overlay, hidden at first, over an activity that has no other way out. show() offers an Exit
 * button that finishes the activity; showIntroIfNecessary() shows the intro text for a few
 * seconds, the first time only.
 */
public class DismissOverlayView extends FrameLayout {
    private final TextView mText;
    private CharSequence mIntroText;
    private final Runnable mHideIntro = new Runnable() {
        public void run() {
            setVisibility(GONE);
        }
    };

    public DismissOverlayView(Context context) {
        super(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(20);
        mText.setBackgroundColor(0xC0000000);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    public void setIntroText(CharSequence text) {
        mIntroText = text;
    }

    public void showIntroIfNecessary() {
        SharedPreferences prefs = getContext().getSharedPreferences("DismissOverlayView", Context.MODE_PRIVATE);
        if (mIntroText == null || prefs.getBoolean("IntroShown", false))
            return;
        prefs.edit().putBoolean("IntroShown", true).commit();
        mText.setText(mIntroText);
        setVisibility(VISIBLE);
        postDelayed(mHideIntro, 3000);
    }

    public void show() {
        removeCallbacks(mHideIntro);
        mText.setText("Exit");
        // The whole overlay exits when tapped and nothing hides it again, unlike the library's,
        // where a tap off the button dismisses the overlay.
        mText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        setVisibility(VISIBLE);
    }
}
