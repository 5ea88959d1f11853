/*
 * Stand-in for Google Mobile Ads' AdRequest: the request a banner loads an ad for. It carries
 * nothing, as the main screen asks for no targeting.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
