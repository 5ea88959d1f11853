package datum;

/**
 * Helpers that R8 moved out of the app's classes. A datum is handed around as a code 1..n, which
 * is its ordinal plus one.
 */
public final class DatumIndex {

    /**
     * The codes of n datums in order: 1, 2, ..., n.
     */
    public static int[] values(int n) {
        int[] codes = new int[n];
        for (int i = 0; i < n; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }

    /**
     * The ordinal of a datum code: code 1 gives 0.
     */
    public static int ordinal(int code) {
        return code - 1;
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }
}
