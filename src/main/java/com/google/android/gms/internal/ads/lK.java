package com.google.android.gms.internal.ads;

import android.content.SharedPreferences;

/**
 * Small string and preference helpers that R8 moved out of the app's classes. i, j, s and t only
 * join their arguments in order; l and m append to the given builder and return its contents.
 */
public final class lK {

    public static String i(String a, String b) {
        return a + b;
    }

    public static String j(String a, String b, String c) {
        return a + b + c;
    }

    public static String s(String a, String b) {
        return a + b;
    }

    public static String t(String a, String b, String c) {
        return a + b + c;
    }

    public static String l(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String m(StringBuilder sb, String a, String b, String c) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    /**
     * Stores one boolean in prefs; commit writes it before returning.
     */
    public static void o(SharedPreferences prefs, String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
