/*
 * Hides or shows the AdView held in target from overrides of b_2: a() sets it GONE and d() sets it
 * VISIBLE. Each does this only when kind is 0 or 1, while b() and f() do nothing.
 */
package app.garrelin.ui;

import android.view.View;

import com.google.android.gms.ads.AdView;


import Q0.b_2;
import Q0.j_2;

/**
 * kind decides how target is cast: for 0 and 1 it is an AdView.
 */
public final class AdCallback extends b_2 {


    public AdCallback(AdView pView, int type) {
        kind = type;
        target = pView;
    }

    @Override
    public void a() {
        // For any kind other than 0 or 1 the switch matches no case, so the view keeps its current
        // visibility.
        switch (kind) {
            case 0:
                ((AdView) target).setVisibility(View.GONE);
                break;
            case 1:
                ((AdView) target).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void b(j_2 error) {
        switch (kind) {
        }
    }

    @Override
    public void d() {
        switch (kind) {
            case 0:
                ((AdView) target).setVisibility(View.VISIBLE);
                break;
            case 1:
                ((AdView) target).setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void f() {
    }

    private final void releaseResources() {
    }

    private final void resetState() {
    }

    /**
     * Only the values 0 and 1 change behaviour, and both treat target as an AdView.
     */
    public final int kind;
    public final Object target;

}
