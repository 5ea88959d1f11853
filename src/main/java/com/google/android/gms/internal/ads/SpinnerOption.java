/*
 * An immutable spinner entry. toString returns the label, which is what an ArrayAdapter displays,
 * while kind and value are kept as given.
 */
package com.google.android.gms.internal.ads;

/**
 * A spinner entry: the adapter shows its label (toString), and listeners read the stored value.
 */
public final class SpinnerOption {
    public final int kind;
    public final String label;
    public final String value;

    public SpinnerOption(int kind, String label, String value) {
        this.kind = kind;
        this.label = label;
        this.value = value;
    }

    @Override
    public final String toString() {
        return label;
    }
}
