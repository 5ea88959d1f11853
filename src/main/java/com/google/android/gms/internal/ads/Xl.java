package com.google.android.gms.internal.ads;

/**
 * A pair of values; as the result of gridToLatLon, r is the latitude and s the longitude (both
 * Double).
 */
public final class Xl {
    public final Object r;
    public final Object s;

    public Xl(Object r, Object s) {
        this.r = r;
        this.s = s;
    }
}
