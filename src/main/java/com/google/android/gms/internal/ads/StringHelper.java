package com.google.android.gms.internal.ads;

import android.content.SharedPreferences;

/**
 * Small string and preference helpers that R8 moved out of the app's classes. join only joins its
 * arguments in order; append appends them to the given builder and returns its contents.
 */
public final class StringHelper {

    public static String join(String a, String b) {
        return a + b;
    }

    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    public static String append(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String append(StringBuilder sb, String a, String b, String c) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    /**
     * Stores one boolean in prefs; commit writes it before returning.
     */
    public static void commitBoolean(SharedPreferences prefs, String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
