/*
 * Stand-in for the Google Play services Preconditions.checkNotNull (obfuscated v1.A_2.h).
 */
package v1;

public final class A_2 {

    public static <T> T h(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
