package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' DataMap (com.google.android.gms.wearable): the keyed values
 * of a data item. A missing key reads as null, or 0 for a float.
 */
public class DataMap {
    private final Map<String, Object> mValues = new HashMap<String, Object>();

    DataMap() {
    }

    DataMap(DataMap other) {
        mValues.putAll(other.mValues);
    }

    public void putAsset(String key, Asset value) {
        mValues.put(key, value);
    }

    public Asset getAsset(String key) {
        return (Asset) mValues.get(key);
    }

    public void putStringArray(String key, String[] value) {
        mValues.put(key, value);
    }

    public String[] getStringArray(String key) {
        return (String[]) mValues.get(key);
    }

    public void putFloat(String key, float value) {
        mValues.put(key, value);
    }

    public float getFloat(String key) {
        Object value = mValues.get(key);
        // A value of another type throws ClassCastException here, where the SDK's DataMap logs it
        // and returns the default.
        return value == null ? 0.0f : (Float) value;
    }
}
