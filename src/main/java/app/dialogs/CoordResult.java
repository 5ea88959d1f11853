/*
 * Holds two strings whose meaning depends on kind. toString returns first, which is what a spinner
 * adapter shows for kind 4.
 */
package app.dialogs;

/**
 * Two strings picked by kind. Kinds 3 and 5 are a converted position: first is the longitude or
 * easting text, second the latitude or northing text. Kind 4 is a spinner entry: first is the label
 * shown (toString), second the stored value.
 */
public final class CoordResult {
    public final int kind;
    public String first;
    public String second;

    /**
     * first and second stay null until assigned, and toString then returns null.
     */
    public CoordResult(int kind) {
        this.kind = kind;
    }

    public CoordResult(int kind, String first, String second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final String toString() {
        return first;
    }
}
