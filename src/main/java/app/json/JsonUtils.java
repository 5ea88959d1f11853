/*
 * Gathers static helpers that need no instance: wrapping and rethrowing failures, fixed retry and
 * backoff values, int-to-code conversions that throw on unknown input, a sunrise and sunset
 * calculator, and JSON conversion between org.json trees, Android Bundles, JsonWriter output and
 * JsonReader input. The JSON writers recurse into each other for nested arrays and objects, and so
 * do the readers. Read errors leave through sneakyThrow without being wrapped. Other helpers
 * decode a serialized list of URI grants, choose edge-effect calls by API level, and track
 * unhandled key events on devices below API 28 through a view tag. The instance side resolves
 * classes through providers.
 */
package app.json;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EdgeEffect;

import astro.IntQuad;

import checks.Preconditions;

import com.google.android.gms.internal.ads.Nt;
import com.google.android.gms.internal.ads.StringHelper;

import components.Resolver;

import contenturi.UriGrant;
import contenturi.UriGrantList;

import edgeeffect.EdgeEffectApi21;
import edgeeffect.EdgeEffectApi31;

import datum.DatumIndex;

import inject.Provider;

import logging.Logger;

import logsettings.LogSettings;

import result.Failure;

import viewcompat.KeyTagState;
import viewcompat.ViewCompatReflection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StringWriter;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance methods get and getSet answer Resolver lookups through getProvider and
 * getSetProvider. Every other method is static and touches no instance state.
 */
public abstract class JsonUtils implements Resolver {
    public static boolean initialized;
    public static Method cachedMethod;

    /**
     * Stores the throwable in a Failure so it can travel as an ordinary value. throwIfFailure
     * later unwraps it and rethrows it. A null exception is rejected by checkNotNull before any
     * Failure exists.
     */
    public static final Failure createFailure(Throwable exception) {
        Preconditions.checkNotNull(exception, "exception");
        return new Failure(exception);
    }

    /**
     * Always returns 3. The synchronized block reads only the local boxed constant, so the lock
     * guards no shared state.
     */
    public static long getRetryLimit() {
        long result;
        Long value = 3L;
        synchronized (JsonUtils.class) {
            result = value.longValue();
        }
        return result;
    }

    /**
     * Always returns 100 milliseconds.
     */
    public static long getMinBackoffMillis() {
        long result;
        Long value = 100L;
        synchronized (JsonUtils.class) {
            result = value.longValue();
        }
        return result;
    }

    /**
     * Always returns 2.0, the factor by which a backoff grows.
     */
    public static double getBackoffFactor() {
        double result;
        Double value = Double.valueOf(2.0d);
        synchronized (JsonUtils.class) {
            result = value.doubleValue();
        }
        return result;
    }

    /**
     * Always returns 60000, which is 60 seconds times 1000 milliseconds.
     */
    public static long getOneMinuteMillis() {
        long result;
        Long value = 60000L;
        synchronized (JsonUtils.class) {
            result = value.longValue();
        }
        return result;
    }

    /**
     * The result equals DatumIndex.ordinal(i) for ordinals 0 to 5. Any other ordinal throws
     * instead of passing through.
     */
    public static int toIntCode(int i) {
        // The raw i goes through DatumIndex.ordinal before it is tested. The error message formats
        // the original i with StringHelper.z, not the ordinal.
        int i2 = DatumIndex.ordinal(i);
        if (i2 != 0) {
            if (i2 != 1) {
                if (i2 != 2) {
                    if (i2 != 3) {
                        if (i2 != 4) {
                            if (i2 == 5) {
                                return 5;
                            }
                            throw new IllegalArgumentException("Could not convert " + StringHelper.z(i) + " to int");
                        }
                        return 4;
                    }
                    return 3;
                }
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Shifts the input up by one: 0 gives 1 and 1 gives 2. Any other value throws
     * IllegalArgumentException.
     */
    public static int toOutOfQuotaPolicy(int i) {
        if (i == 0) {
            return 1;
        }
        if (i == 1) {
            return 2;
        }
        throw new IllegalArgumentException("Could not convert " + i + " to OutOfQuotaPolicy");
    }

    /**
     * Maps 0 through 5 to 1 through 6, so the result is always i + 1; for example, 3 gives 4.
     * Negative values and values above 5 throw.
     */
    public static int toJobState(int i) {
        if (i == 0) {
            return 1;
        }
        if (i == 1) {
            return 2;
        }
        if (i == 2) {
            return 3;
        }
        if (i == 3) {
            return 4;
        }
        if (i == 4) {
            return 5;
        }
        if (i == 5) {
            return 6;
        }
        throw new IllegalArgumentException("Could not convert " + i + " to State");
    }

    /**
     * Maps 0 through 4 to i + 1. Input 5 gives 6 only when SDK_INT is at least 30. On older
     * devices, 5 falls through to the throw like any unknown value.
     */
    public static int toNetworkType(int i) {
        if (i == 0) {
            return 1;
        }
        if (i == 1) {
            return 2;
        }
        if (i == 2) {
            return 3;
        }
        if (i == 3) {
            return 4;
        }
        if (i == 4) {
            return 5;
        }
        // Both conditions must hold, so 5 is rejected below API 30 even though it is a known
        // input.
        if (i == 5 && Build.VERSION.SDK_INT >= 30) {
            return 6;
        }
        throw new IllegalArgumentException("Could not convert " + i + " to NetworkType");
    }

    /**
     * Maps 0 to 1 and 1 to 2; anything else throws.
     */
    public static int toBackoffPolicy(int i) {
        if (i == 0) {
            return 1;
        }
        if (i == 1) {
            return 2;
        }
        throw new IllegalArgumentException("Could not convert " + i + " to BackoffPolicy");
    }

    /**
     * Converts degrees to radians before calling Math.sin. For example, 30 becomes π/6, which
     * gives 0.5.
     */
    public static double sinDegrees(double degrees) {
        return Math.sin(degrees * Math.PI / 180.0d);
    }

    // Sunrise and sunset (or nautical twilight when rise is set) as local hour/minute pairs.
    public static IntQuad computeSunTimes(int year, int month, int day, float hours, double latitude, double longitude, boolean rise) {
        // The hours argument is the local offset from UTC in hours. It is later divided by 24 to
        // shift Julian-day fractions into local time.
        double offsetHours = hours;
        // Builds a day count from year, month and day with integer division. The month term (153m
        // − 457) / 5 gives the days that precede month m.
        int dayCount = year * 365 + ((month * 153 - 457) / 5 + day);
        int leapAdjusted = year / 4 + dayCount - year / 100;
        // Adds the leap-year corrections y/4 − y/100 + y/400 and the constant 1721119 to get a
        // whole Julian day number.
        double julianDay = (long) (year / 400 + leapAdjusted + 1721119);
        // Days relative to 2451545, which is the J2000 reference day. approxNoon then moves this
        // by −longitude/360 of a day, so a place east of Greenwich gets an earlier local noon.
        double daysSinceEpoch = julianDay - 2.4515455E06;
        double approxNoon = -1.0d * longitude / 360.0d + 2.4515450009E06 + daysSinceEpoch;
        double meanAnomaly;
        // The empty loop bodies wrap the angle into the range 0 to 360. The first loop subtracts
        // 360 while the angle is too large. The next loop adds 360 while it is negative.
        for (meanAnomaly = (approxNoon - 2.451545E06) * 0.98560028d + 357.5291d; meanAnomaly > 360.0d; meanAnomaly -= 360.0d) {
        }
        for (; meanAnomaly < 0.0d; meanAnomaly += 360.0d) {
        }
        double firstCenterTerm = sinDegrees(meanAnomaly) * 1.9418d;
        double center = sinDegrees(meanAnomaly * 2.0d) * 0.02d + firstCenterTerm;
        double eclipticLongitude;
        for (eclipticLongitude = meanAnomaly + 102.9372d + (sinDegrees(3.0d * meanAnomaly) * 0.0003d + center) + 180.0d; eclipticLongitude > 360.0d; eclipticLongitude -= 360.0d) {
        }
        for (; eclipticLongitude < 0.0d; eclipticLongitude += 360.0d) {
        }
        double sinLongitude = sinDegrees(eclipticLongitude);
        double declination = Math.asin(sinDegrees(23.45d) * sinLongitude) * 180.0d / Math.PI;
        // Picks the target solar altitude: −12° when rise is true, otherwise −0.83°. The hour
        // angle below is the angle at which the sun crosses that altitude.
        double sinAltitude = sinDegrees(rise ? -12.0d : -0.83d);
        double sinLatitude = sinDegrees(latitude);
        double numerator = sinAltitude - sinDegrees(declination) * sinLatitude;
        double cosLatitude = Math.cos(latitude * Math.PI / 180.0d);
        // Math.acos returns NaN when its argument lies outside −1 to 1. That happens when the sun
        // never reaches the target altitude on that day and latitude, and the branch below then
        // reports 0:00 for both times.
        double hourAngle = Math.acos(numerator / (Math.cos(declination * Math.PI / 180.0d) * cosLatitude)) * 180.0d / Math.PI;
        int riseHour;
        int setHour;
        int riseMinute;
        int setMinute;
        if (!Double.isNaN(hourAngle)) {
            double approxSet = sinDegrees(meanAnomaly) * 0.0053d + ((hourAngle - longitude) / 360.0d + 2.4515450009E06 + daysSinceEpoch);
            double doubleLongitude = eclipticLongitude * 2.0d;
            double setJulian = approxSet - sinDegrees(doubleLongitude) * 0.0069d;
            double transitJulian = sinDegrees(meanAnomaly) * 0.0053d + approxNoon - sinDegrees(doubleLongitude) * 0.0069d;
            double offsetDays = offsetHours / 24.0d;
            // Rise is placed as far before transit as set is after it, mirroring the two around
            // solar noon. The difference from julianDay in days, shifted by the offset and
            // multiplied by 24, gives hours.
            double riseTime = (transitJulian - (setJulian - transitJulian) + 1.0d + offsetDays - julianDay) * 24.0d;
            double setTime = (setJulian + 1.0d + offsetDays - julianDay) * 24.0d;
            riseHour = (int) riseTime;
            setHour = (int) setTime;
            // Rounds the fractional hour to whole minutes by adding 0.5 before truncating. For
            // example, 6.5 h gives hour 6 and minute (0.5 × 60 + 0.5) = 30.5, which truncates to
            // 30.
            riseMinute = (int) ((riseTime - riseHour) * 60.0d + 0.5d);
            setMinute = (int) ((setTime - setHour) * 60.0d + 0.5d);
            // Wraps a single day of overflow. For example, a setTime of 24.5 becomes hour 0,
            // minute 30.
            if (riseHour >= 24) {
                riseHour -= 24;
            }
            if (setHour >= 24) {
                setHour -= 24;
            }
        } else {
            riseHour = 0;
            setHour = 0;
            setMinute = 0;
            riseMinute = 0;
        }
        IntQuad intQuad = new IntQuad();
        intQuad.riseHour = riseHour;
        intQuad.riseMinute = riseMinute;
        intQuad.setHour = setHour;
        intQuad.setMinute = setMinute;
        // Negative parts are moved into range by adding 24 or 60. Because of truncation toward
        // zero, a small negative time can give hour 0 with a negative minute.
        if (riseHour < 0) {
            intQuad.riseHour = riseHour + 24;
        }
        if (riseMinute < 0) {
            intQuad.riseMinute = riseMinute + 60;
        }
        // Rounding can reach 60. For example, 18.995 h gives minute (0.995 × 60 + 0.5) = 60.2,
        // which truncates to 60, and this carry turns it into 19:00. The 24-hour wrap runs
        // earlier, so a carry from hour 23 leaves hour 24.
        if (intQuad.riseMinute == 60) {
            intQuad.riseMinute = 0;
            intQuad.riseHour++;
        }
        if (setHour < 0) {
            intQuad.setHour = setHour + 24;
        }
        if (setMinute < 0) {
            intQuad.setMinute = setMinute + 60;
        }
        if (intQuad.setMinute == 60) {
            intQuad.setMinute = 0;
            intQuad.setHour++;
        }
        return intQuad;
    }

    /**
     * Follows every key except the last and returns the parent object that should hold the last
     * key. For example, ["a", "b", "c"] returns json.a.b. A one-key or empty path returns json
     * itself. If any step is missing or is not an object, the result is null.
     */
    public static JSONObject getNestedJsonObject(JSONObject json, String[] pathKeys) {
        for (int i = 0; i < pathKeys.length - 1 && json != null; i++) {
            json = json.optJSONObject(pathKeys[i]);
        }
        return json;
    }

    /**
     * getJSONObject throws both when the key is absent and when its value is not an object. Either
     * way, a new empty object is stored under key and returned, so an existing non-object value is
     * replaced.
     */
    public static JSONObject getOrCreateJsonObject(String key, JSONObject json) throws JSONException {
        try {
            return json.getJSONObject(key);
        } catch (JSONException e) {
            JSONObject created = new JSONObject();
            json.put(key, created);
            return created;
        }
    }

    /**
     * Copies each supported value into a Bundle under the same key. Nested objects are converted
     * recursively. Unsupported values are logged and skipped instead of throwing. A null input
     * gives null, not an empty Bundle.
     */
    public static Bundle toBundle(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Iterator<String> keys = jsonObject.keys();
        Bundle bundle = new Bundle();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns JSONObject.NULL for an explicit JSON null. That value is none of the
            // types checked below, so it reaches the "Unsupported type" warning.
            Object value = jsonObject.opt(key);
            if (value != null) {
                if (value instanceof Boolean) {
                    bundle.putBoolean(key, ((Boolean) value).booleanValue());
                } else if (value instanceof Double) {
                    bundle.putDouble(key, ((Double) value).doubleValue());
                } else if (value instanceof Integer) {
                    bundle.putInt(key, ((Integer) value).intValue());
                } else if (value instanceof Long) {
                    bundle.putLong(key, ((Long) value).longValue());
                } else if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    // An empty array is skipped silently and leaves no entry under key.
                    if (array.length() != 0) {
                        int length = array.length();
                        Object firstElement = null;
                        // The element type of the whole array is decided by its first non-null
                        // element. Later elements are read as that type whatever they hold.
                        for (int i = 0; firstElement == null && i < length; i++) {
                            if (!array.isNull(i)) {
                                firstElement = array.opt(i);
                            }
                        }
                        if (firstElement == null) {
                            String keyText = String.valueOf(key);
                            int level = LogSettings.level;
                            Logger.warn("Expected JSONArray with at least 1 non-null element for key:".concat(keyText));
                        } else if (firstElement instanceof JSONObject) {
                            Bundle[] bundles = new Bundle[length];
                            for (int i2 = 0; i2 < length; i2++) {
                                JSONObject element = array.optJSONObject(i2);
                                // Null elements become null Bundles in the array, which keeps the
                                // positions aligned with the JSON. Elements that are not objects
                                // also end up as null, because optJSONObject returns null for
                                // them.
                                if (array.isNull(i2)) {
                                    element = null;
                                }
                                bundles[i2] = toBundle(element);
                            }
                            bundle.putParcelableArray(key, bundles);
                        } else if (firstElement instanceof Number) {
                            double[] doubles = new double[array.length()];
                            for (int i3 = 0; i3 < length; i3++) {
                                // optDouble yields NaN for an element that is not numeric, so
                                // mixed arrays keep their length but carry NaN entries.
                                doubles[i3] = array.optDouble(i3);
                            }
                            bundle.putDoubleArray(key, doubles);
                        } else {
                            if (firstElement instanceof CharSequence) {
                                String[] strings = new String[length];
                                for (int i4 = 0; i4 < length; i4++) {
                                    // Null positions stay null in the String array instead of
                                    // becoming the text "null".
                                    strings[i4] = !array.isNull(i4) ? array.optString(i4) : null;
                                }
                                bundle.putStringArray(key, strings);
                            } else if (firstElement instanceof Boolean) {
                                boolean[] booleans = new boolean[length];
                                for (int i5 = 0; i5 < length; i5++) {
                                    // optBoolean yields false for null or non-boolean elements.
                                    booleans[i5] = array.optBoolean(i5);
                                }
                                bundle.putBooleanArray(key, booleans);
                            } else {
                                String message = "JSONArray with unsupported type " + firstElement.getClass().getCanonicalName() + " for key:" + key;
                                int level = LogSettings.level;
                                Logger.warn(message);
                            }
                        }
                    }
                } else if (value instanceof JSONObject) {
                    bundle.putBundle(key, toBundle((JSONObject) value));
                } else {
                    String keyText = String.valueOf(key);
                    int level = LogSettings.level;
                    Logger.warn("Unsupported type for key:".concat(keyText));
                }
            }
        }
        return bundle;
    }

    /**
     * Serializes the holder's d object. Any IOException, including one wrapped from a
     * JSONException in the writers, is logged and turned into a null result. A null holder returns
     * null without writing anything.
     */
    public static String toJsonString(Nt holder) {
        if (holder == null) {
            return null;
        }
        StringWriter stringWriter = new StringWriter();
        try {
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            writeValue(jsonWriter, holder);
            // close is needed before reading the StringWriter. The writer completes its output on
            // close and throws if the document is unfinished.
            jsonWriter.close();
        } catch (IOException e) {
            int level = LogSettings.level;
            Logger.error("Error when writing JSON.", e);
            return null;
        }
        return stringWriter.toString();
    }

    /**
     * Writes one value of any supported kind. Nt values and Maps become objects, Lists become
     * arrays, and scalars are written directly. A null or any unrecognized type is written as JSON
     * null instead of failing.
     */
    public static void writeValue(JsonWriter jsonWriter, Object obj) throws IOException {
        if (obj == null) {
            jsonWriter.nullValue();
            return;
        }
        if (obj instanceof Number) {
            jsonWriter.value((Number) obj);
            return;
        }
        if (obj instanceof Boolean) {
            jsonWriter.value(((Boolean) obj).booleanValue());
            return;
        }
        if (obj instanceof String) {
            jsonWriter.value((String) obj);
            return;
        }
        if (obj instanceof Nt) {
            writeJsonObject(jsonWriter, ((Nt) obj).d);
            return;
        }
        if (obj instanceof Map) {
            jsonWriter.beginObject();
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                Object key = entry.getKey();
                // Entries whose key is not a String are dropped entirely; no name and no value is
                // written for them. jsonWriter.name returns the same writer, so the value is
                // written right after its name.
                if (key instanceof String) {
                    writeValue(jsonWriter.name((String) key), entry.getValue());
                }
            }
            jsonWriter.endObject();
            return;
        }
        if (obj instanceof List) {
            jsonWriter.beginArray();
            Iterator it = ((List) obj).iterator();
            while (it.hasNext()) {
                writeValue(jsonWriter, it.next());
            }
            jsonWriter.endArray();
            return;
        }
        jsonWriter.nullValue();
    }

    /**
     * Works with writeJsonObject, recursing for nested arrays and objects. An element of any other
     * type, such as JSONObject.NULL, raises a JSONException. That exception and any from array.get
     * are rethrown as IOException, so callers see a single checked exception type.
     */
    public static void writeJsonArray(JsonWriter jsonWriter, JSONArray array) throws IOException {
        try {
            jsonWriter.beginArray();
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                if (item instanceof String) {
                    jsonWriter.value((String) item);
                } else if (item instanceof Number) {
                    jsonWriter.value((Number) item);
                } else if (item instanceof Boolean) {
                    jsonWriter.value(((Boolean) item).booleanValue());
                } else if (item instanceof JSONObject) {
                    writeJsonObject(jsonWriter, (JSONObject) item);
                } else {
                    if (!(item instanceof JSONArray)) {
                        String text = String.valueOf(item);
                        int length = text.length();
                        // The extra 23 characters in the capacity are exactly the length of the
                        // prefix "unable to write field: ".
                        StringBuilder sb = new StringBuilder(length + 23);
                        sb.append("unable to write field: ");
                        sb.append(text);
                        throw new JSONException(sb.toString());
                    }
                    writeJsonArray(jsonWriter, (JSONArray) item);
                }
            }
            jsonWriter.endArray();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * The counterpart of writeJsonArray for objects. Each value is written after its key with the
     * same type rules, and anything other than string, number, boolean, object or array aborts the
     * whole write with IOException.
     */
    public static void writeJsonObject(JsonWriter jsonWriter, JSONObject json) throws IOException {
        try {
            jsonWriter.beginObject();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof String) {
                    jsonWriter.name(key).value((String) value);
                } else if (value instanceof Number) {
                    jsonWriter.name(key).value((Number) value);
                } else if (value instanceof Boolean) {
                    jsonWriter.name(key).value(((Boolean) value).booleanValue());
                } else if (value instanceof JSONObject) {
                    writeJsonObject(jsonWriter.name(key), (JSONObject) value);
                } else {
                    if (!(value instanceof JSONArray)) {
                        String text = String.valueOf(value);
                        int length = text.length();
                        StringBuilder sb = new StringBuilder(length + 23);
                        sb.append("unable to write field: ");
                        sb.append(text);
                        throw new JSONException(sb.toString());
                    }
                    writeJsonArray(jsonWriter.name(key), (JSONArray) value);
                }
            }
            jsonWriter.endObject();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Expects the reader to sit at the start of an array. It consumes through the closing bracket
     * and recurses into readJsonObject for nested objects. Numbers are always read as double, so 1
     * becomes 1.0. A JSON null token is not accepted and throws IllegalStateException. Every
     * throwable, including IOException, escapes unwrapped through sneakyThrow.
     */
    public static JSONArray readJsonArray(JsonReader jsonReader) {
        try {
            JSONArray array = new JSONArray();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                JsonToken token = jsonReader.peek();
                if (JsonToken.BEGIN_ARRAY.equals(token)) {
                    array.put(readJsonArray(jsonReader));
                } else if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    array.put(readJsonObject(jsonReader));
                } else if (JsonToken.BOOLEAN.equals(token)) {
                    array.put(jsonReader.nextBoolean());
                } else if (JsonToken.NUMBER.equals(token)) {
                    array.put(jsonReader.nextDouble());
                } else {
                    if (!JsonToken.STRING.equals(token)) {
                        throw new IllegalStateException("unexpected json token: ".concat(String.valueOf(token)));
                    }
                    array.put(jsonReader.nextString());
                }
            }
            jsonReader.endArray();
            return array;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * The counterpart of readJsonArray for objects, with the same token handling. It reads each
     * name before peeking at the value. A later duplicate name overwrites the earlier value
     * through put.
     */
    public static JSONObject readJsonObject(JsonReader jsonReader) {
        try {
            JSONObject json = new JSONObject();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                JsonToken token = jsonReader.peek();
                if (JsonToken.BEGIN_ARRAY.equals(token)) {
                    json.put(name, readJsonArray(jsonReader));
                } else if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    json.put(name, readJsonObject(jsonReader));
                } else if (JsonToken.BOOLEAN.equals(token)) {
                    json.put(name, jsonReader.nextBoolean());
                } else if (JsonToken.NUMBER.equals(token)) {
                    json.put(name, jsonReader.nextDouble());
                } else {
                    if (!JsonToken.STRING.equals(token)) {
                        throw new IllegalStateException("unexpected json token: ".concat(String.valueOf(token)));
                    }
                    json.put(name, jsonReader.nextString());
                }
            }
            jsonReader.endObject();
            return json;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Appends to the supplied list, or to a new list when result is null, and returns that list. A
     * null jsonArray adds nothing. An exception from getString escapes unwrapped through
     * sneakyThrow.
     */
    public static List toStringList(JSONArray jsonArray, ArrayList result) {
        try {
            if (result == null) {
                result = new ArrayList();
            }
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    result.add(jsonArray.getString(i));
                }
            }
            return result;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Expects the reader at the start of an array and reads each element with nextString until the
     * closing bracket. Nested arrays or objects raise an exception that is rethrown unchanged.
     */
    public static ArrayList readStringList(JsonReader p) {
        try {
            ArrayList arrayList = new ArrayList();
            p.beginArray();
            while (p.hasNext()) {
                arrayList.add(p.nextString());
            }
            p.endArray();
            return arrayList;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Decodes the layout written by ObjectOutputStream: an int count, then for each entry a UTF
     * string parsed as a Uri followed by a boolean flag. A null input returns an empty list.
     */
    public static UriGrantList readUriList(byte[] bytes) {
        UriGrantList uriGrantList = new UriGrantList();
        if (bytes != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            ObjectInputStream objectInputStream = null;
            try {
                try {
                    objectInputStream = new ObjectInputStream(byteArrayInputStream);
                    int i = objectInputStream.readInt();
                    // A count of zero or less reads no entries. If the stream ends early, the
                    // IOException path keeps the grants already read and returns them.
                    while (i > 0) {
                        Uri uri = Uri.parse(objectInputStream.readUTF());
                        boolean z = objectInputStream.readBoolean();
                        uriGrantList.grants.add(new UriGrant(uri, z));
                        i--;
                    }
                    try {
                        objectInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        byteArrayInputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                } catch (IOException e3) {
                    e3.printStackTrace();
                    if (objectInputStream != null) {
                        try {
                            objectInputStream.close();
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                    }
                    try {
                        byteArrayInputStream.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException e6) {
                        e6.printStackTrace();
                    }
                }
                try {
                    byteArrayInputStream.close();
                } catch (IOException e7) {
                    e7.printStackTrace();
                }
                throw th;
            }
        }
        return uriGrantList;
    }

    /**
     * Rethrows the throwable held by a Failure, checked or not, without wrapping it. Any other
     * object, including null, passes through without effect.
     */
    public static final void throwIfFailure(Object obj) {
        if (obj instanceof Failure) {
            throw sneakyThrow(((Failure) obj).exception);
        }
    }

    /**
     * Only API 31 and later can report how far the edge effect has been pulled. Older versions
     * always report 0.
     */
    public static float getEdgeDistance(EdgeEffect edgeEffect) {
        if (Build.VERSION.SDK_INT >= 31) {
            return EdgeEffectApi31.getDistance(edgeEffect);
        }
        return 0.0f;
    }

    /**
     * On API 31 and later, the platform's return value is passed through. On older versions,
     * onPull is applied and the whole deltaDistance is reported as consumed.
     */
    public static float onEdgePull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= 31) {
            return EdgeEffectApi31.onPullDistance(edgeEffect, deltaDistance, displacement);
        }
        EdgeEffectApi21.onPull(edgeEffect, deltaDistance, displacement);
        return deltaDistance;
    }

    /**
     * Below API 28, this keeps per-view state in a tag so that key events can be routed to a view
     * that captured them. It returns true when a captured target exists for the key code. On API
     * 28 and later it always returns false.
     */
    public static boolean handleUnhandledKeyEvent(View view, KeyEvent event) {
        Field reflectedField = ViewCompatReflection.cachedField;
        if (Build.VERSION.SDK_INT < 28) {
            ArrayList viewsWithListeners = KeyTagState.viewsWithListeners;
            KeyTagState keyTagState = (KeyTagState) view.getTag(R.id.tag_unhandled_key_event_manager);
            Reference reference = null;
            // The tag state is created lazily the first time this view sees an event, and it is
            // stored back on the view so later calls reuse it.
            if (keyTagState == null) {
                keyTagState = new KeyTagState();
                keyTagState.listenerViewMap = null;
                keyTagState.capturedKeys = null;
                keyTagState.lastEvent = null;
                view.setTag(R.id.tag_unhandled_key_event_manager, keyTagState);
            }
            Reference lastEvent = keyTagState.lastEvent;
            // The weak reference to the last event makes a second call with the same event return
            // false. Holding it weakly keeps the event from being retained.
            if (lastEvent == null || lastEvent.get() != event) {
                keyTagState.lastEvent = new WeakReference(event);
                if (keyTagState.capturedKeys == null) {
                    keyTagState.capturedKeys = new SparseArray();
                }
                SparseArray sparseArray = keyTagState.capturedKeys;
                // Action 1 is KeyEvent.ACTION_UP. On key up, the captured entry for that key code
                // is taken and removed, so the capture ends with the release.
                if (event.getAction() == 1) {
                    int indexOfKey = sparseArray.indexOfKey(event.getKeyCode());
                    if (indexOfKey >= 0) {
                        reference = (WeakReference) sparseArray.valueAt(indexOfKey);
                        sparseArray.removeAt(indexOfKey);
                    }
                }
                if (reference == null) {
                    reference = (WeakReference) sparseArray.get(event.getKeyCode());
                }
                if (reference != null) {
                    View target = (View) reference.get();
                    // Listeners are consulted only when the target view is still alive and
                    // attached. A cleared or detached target still makes the method return true.
                    if (target != null && target.isAttachedToWindow()) {
                        ArrayList listeners = (ArrayList) target.getTag(R.id.tag_unhandled_key_listeners);
                        if (listeners != null) {
                            int i = listeners.size() - 1;
                            if (i >= 0) {
                                // No listener type is implemented, so any registered entry fails the cast.
                                listeners.get(i).getClass();
                                throw new ClassCastException();
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Object get(Class c) {
        Provider provider = getProvider(c);
        if (provider == null) {
            return null;
        }
        return provider.get();
    }

    @Override
    public Set getSet(Class c) {
        // The provider from getSetProvider is used without a null check, so one must exist for c.
        return (Set) getSetProvider(c).get();
    }

    // Rethrows any throwable without wrapping it or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so no ClassCastException occurs and the original
        // throwable is thrown as is. Callers write throw sneakyThrow(t) so the compiler treats the
        // path as ending, but the return is never reached.
        throw (T) thrown;
    }
}
