package app.garrelin.ui;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.internal.ads.Qo;

import java.util.Objects;

import Q0.b_2;
import Q0.j_2;

/**
 * kind decides how target is cast: for 0 and 1 it is an AdView, and for 2 it is a Qo.
 */
public final class AdCallback extends b_2 {


    public AdCallback(AdView pView, int type) {
        kind = type;
        target = pView;
    }

    @Override
    public void a() {
        // Kinds 0 and 1 behave the same in every callback.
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
            case 2: {
                String message = Qo.i4(error);
                ((Qo) target).f4(message);
                break;
            }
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

    /**
     * This constructor always sets kind 2 and rejects a null target at construction.
     */
    public AdCallback(Qo pGallery) {
        kind = 2;
        Objects.requireNonNull(pGallery);
        target = pGallery;
    }
    private final void releaseResources() {
    }

    private final void resetState() {
    }

    public final int kind;
    public final Object target;

}
