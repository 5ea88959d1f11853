/*
 * Stand-in for Google Mobile Ads' banner AdView: an empty view. There is no ad service here, so a
 * load finds nothing to show and reports that to the listener, as the service does when it has no
 * ad to fill the banner with.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import Q0.b_2;
import Q0.j_2;

public final class AdView extends FrameLayout {
    private b_2 listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(b_2 adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        // No ad size or unit id is checked; the SDK throws when either is unset.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.b(new j_2());
            }
        });
    }
}
