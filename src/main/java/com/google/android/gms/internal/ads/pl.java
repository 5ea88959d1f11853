package com.google.android.gms.internal.ads;

/**
 * A spinner entry: the adapter shows r (toString), and listeners read the stored value s.
 */
public final class pl {
    public final int kind;
    public final String r;
    public final String s;

    public pl(int kind, String label, String value) {
        this.kind = kind;
        this.r = label;
        this.s = value;
    }

    @Override
    public final String toString() {
        return r;
    }
}
