package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api): the token of one
 * service that GoogleApiClient.Builder.addApi takes, such as Wearable.API or LocationServices.API.
 */
public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
