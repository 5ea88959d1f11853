/*
 * Receives the ads library's initialization-complete callback. The constructor keeps neither
 * argument, and the callback body is empty.
 */
package app.garrelin.ui;

import android.app.Activity;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Called back once the ads library is set up for the free version's map screen. There is no ad
 * service here, so nothing is loaded or shown when it is ready.
 */
public final class AdSetup implements OnInitializationCompleteListener {

    public AdSetup(Activity activity, int kind) {
    }

    @Override
    public final void onInitializationComplete() {
    }
}
