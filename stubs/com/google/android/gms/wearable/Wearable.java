package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' Wearable (com.google.android.gms.wearable): the api token for
 * GoogleApiClient.Builder.addApi and the data layer.
 */
public class Wearable {
    public static final Api API = new Api("Wearable.API");

    public static final DataApi DataApi = new DataApi();
}
