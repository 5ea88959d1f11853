/*
 * Stand-in for the Google maps SDK's UiSettings (obfuscated v0.f_2): its settings delegate, in q.
 * The code's library part also builds a BitmapDescriptor under this name from a wrapper; this one
 * class holds what it is given either way.
 */
package v0;

public final class f_2 {

    public final Object q;

    public f_2(Object q) {
        this.q = q;
    }
}
