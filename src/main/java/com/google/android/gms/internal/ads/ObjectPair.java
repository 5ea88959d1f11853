/*
 * An immutable pair of untyped references. Readers cast each field, so a wrong type shows only at
 * the cast.
 */
package com.google.android.gms.internal.ads;

/**
 * A pair of values; as the result of gridToLatLon, first is the latitude and second the longitude
 * (both Double).
 */
public final class ObjectPair {
    public final Object first;
    public final Object second;

    public ObjectPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
