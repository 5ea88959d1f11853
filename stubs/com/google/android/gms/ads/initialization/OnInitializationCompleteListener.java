/*
 * Stand-in for Google Mobile Ads' OnInitializationCompleteListener: called once MobileAds is set
 * up. The code names no method of it; this stand-in's call takes no status.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete();
}
