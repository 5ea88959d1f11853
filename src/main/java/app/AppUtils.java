/*
 * Gathers static helpers for several jobs: a per-context cache of whether the app runs as an
 * instant app, parsing an adSize attribute into BannerSize values, attaching suppressed
 * exceptions, loading a remote module, clearing offline storage, and copying chosen
 * SharedPreferences values into a Bundle described by JSON. The fields appContext and
 * instantAppCache are the only shared state, and isInstantApp reads and writes them under the
 * class lock. Checked failures from module loading and reflection are rethrown unchecked through
 * sneakyThrow. Subclasses supply the three abstract setters and override createClient, which
 * buildClient forwards to.
 */
package app;

import geo.LatLon;
import geo.Supplier;
import geo.UtmProjection;

import params.Preconditions;

import text.FileSaveListener;

import app.garrelin.web.AppComponents;

import client.AdLoader;
import client.FileNameComparator;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.TextUtils;

import app.dialogs.LogSettings;

import app.ads.AdLogger;
import app.ads.ModuleLoadException;

import app.tasks.ConnectionHandler;

import adsize.BannerSize;

import api.Client;
import api.ConnectionFailedListener;
import api.PrefKeys;

import common.RemoteModule;

import reflection.AddSuppressedMethod;

import runtime.ApiVersion;

import version.SdkLevel;

import com.google.android.gms.internal.ads.AA;
import com.google.android.gms.internal.ads.Fx;
import com.google.android.gms.internal.ads.Gx;
import com.google.android.gms.internal.ads.Hx;
import com.google.android.gms.internal.ads.Z9;
import com.google.android.gms.internal.ads.da;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppUtils {

    /**
     * Application context whose answer sits in instantAppCache; it is compared by identity, so a
     * different context object forces a fresh check.
     */
    public static Context appContext;

    /**
     * Cached result of isInstantApp, boxed so that null can mean no answer yet.
     */
    public static Boolean instantAppCache;

    public static void requireNonNull(Object v, String message) {
        if (v == null) {
            throw new NullPointerException(message);
        }
    }

    public abstract InputFilter[] applyInputFilters(InputFilter[] filters);

    public abstract void setVisibleState(boolean visibleState);

    public abstract void setEnabledState(boolean enabledState);

    /**
     * Synchronized so the check and both cache writes happen together; without the lock, one
     * thread could pair another thread's context with its own answer.
     */
    public static synchronized boolean isInstantApp(Context context) {
        boolean isDiscoveryApp = true;
        Context applicationContext = context.getApplicationContext();

        // The cached answer is reused only for the same application context.
        Context cachedAppContext = appContext;
        if (cachedAppContext == null || instantAppCache == null || cachedAppContext != applicationContext) {
            instantAppCache = null;
            // From Android O the package manager answers directly; older releases fall back to
            // probing for the runtime class below.
            if (SdkLevel.isAtLeastO()) {
                instantAppCache = applicationContext.getPackageManager().isInstantApp();
            } else {
                try {
                    // Uses the caller's class loader, not the application context's, and treats a
                    // loadable class as meaning an instant app.
                    context.getClassLoader()
                        .loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    isDiscoveryApp = true;
                } catch (ClassNotFoundException e) {
                    isDiscoveryApp = false;
                }
                instantAppCache = isDiscoveryApp;
            }
            appContext = applicationContext;
        }

        return instantAppCache;
    }

    public static void setDrawableTint(Drawable drawable, int decorShadowColor) {
        drawable.setTint(decorShadowColor);
    }

    public static RemoteModule loadDynamiteModule(Context context) {
        try {
            // Any failure, checked or not, is wrapped in ModuleLoadException and rethrown without
            // a throws clause.
            return RemoteModule.load(context, RemoteModule.preferRemote,
                    "com.google.android.gms.ads.dynamite");
        } catch (Exception e) {
            throw sneakyThrow(new ModuleLoadException(e));
        }
    }

    /**
     * Each comma-separated entry, with spaces around commas ignored, becomes one BannerSize at the
     * same index; for example "320x50, BANNER" yields new BannerSize(320, 50) followed by
     * BannerSize.BANNER. Any entry that fits neither form throws IllegalArgumentException naming
     * that entry.
     */
    public static BannerSize[] parseAdSizes(String attributeValue) {
        String[] parts = attributeValue.split("\\s*,\\s*");
        BannerSize[] sizes = new BannerSize[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String sizeString = parts[i].trim();

            // Handle explicit "width x height" sizes first, then the predefined names.
            if (sizeString.matches("^(\\d+|FULL_WIDTH)\\s*[xX]\\s*(\\d+|AUTO_HEIGHT)$")) {
                // The pattern allows one separator, so this split gives two parts; "FULL_WIDTH X
                // 250" becomes "FULL_WIDTH " and " 250" before trimming.
                String[] widthAndHeight = sizeString.split("[xX]");
                widthAndHeight[0] = widthAndHeight[0].trim();
                widthAndHeight[1] = widthAndHeight[1].trim();

                int width;
                try {
                    // FULL_WIDTH maps to -1 and AUTO_HEIGHT to -2; digits too large for an int
                    // still match the pattern but fail parseInt, and that failure is reported as
                    // the same IllegalArgumentException.
                    width = "FULL_WIDTH".equals(widthAndHeight[0])
                            ? -1 : Integer.parseInt(widthAndHeight[0]);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Could not parse XML attribute \"adSize\": " + sizeString);
                }
                int height;
                try {
                    height = "AUTO_HEIGHT".equals(widthAndHeight[1])
                            ? -2 : Integer.parseInt(widthAndHeight[1]);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Could not parse XML attribute \"adSize\": " + sizeString);
                }
                sizes[i] = new BannerSize(width, height);
            } else if ("BANNER".equals(sizeString)) {
                sizes[i] = BannerSize.BANNER;
            } else if ("LARGE_BANNER".equals(sizeString)) {
                sizes[i] = BannerSize.LARGE_BANNER;
            } else if ("FULL_BANNER".equals(sizeString)) {
                sizes[i] = BannerSize.FULL_BANNER;
            } else if ("LEADERBOARD".equals(sizeString)) {
                sizes[i] = BannerSize.LEADERBOARD;
            } else if ("MEDIUM_RECTANGLE".equals(sizeString)) {
                sizes[i] = BannerSize.MEDIUM_RECTANGLE;
            } else if ("SMART_BANNER".equals(sizeString)) {
                sizes[i] = BannerSize.SMART_BANNER;
            } else if ("WIDE_SKYSCRAPER".equals(sizeString)) {
                sizes[i] = BannerSize.WIDE_SKYSCRAPER;
            } else if ("FLUID".equals(sizeString)) {
                sizes[i] = BannerSize.FLUID;
            } else if ("ICON".equals(sizeString)) {
                sizes[i] = BannerSize.ICON;
            } else {
                // Names are matched exactly and case-sensitively, so "banner" lands here.
                throw new IllegalArgumentException("Could not parse XML attribute \"adSize\": " + sizeString);
            }
        }
        // There are zero entries when the value holds only commas, such as ",", because split
        // drops trailing empty strings; an empty value instead gives one empty entry, which fails
        // above.
        if (sizes.length == 0) {
            throw new IllegalArgumentException("Could not parse XML attribute \"adSize\": " + attributeValue);
        } else { return sizes; }
    }

    /**
     * Skips self-suppression, which Throwable.addSuppressed rejects with IllegalArgumentException.
     */
    public static void addSuppressedException(Throwable thiz, Throwable exception) {
        Preconditions.checkNotNull(thiz, "<this>");
        Preconditions.checkNotNull(exception, "exception");
        if (thiz != exception) {
            Integer num = ApiVersion.sdkInt;
            // Below API 19 the call goes through the reflective Method held by
            // AddSuppressedMethod, and a null Method drops the exception silently; a null sdkInt
            // falls through to the direct call.
            if (num != null
                    && num < 19) {
                Method method = AddSuppressedMethod.method;
                if (method != null) {
                    try {
                        method.invoke(thiz, exception);
                    } catch (ReflectiveOperationException e) {
                        throw sneakyThrow(e);
                    }
                    return;
                }
                return;
            }
            thiz.addSuppressed(exception);
        }
    }

    /**
     * Both listener arguments are cast to ConnectionHandler, so objects of any other type throw
     * ClassCastException before createClient runs.
     */
    public Client buildClient(Context context, Looper looper, AdLoader clientSettings, Object z, PrefKeys connectionCallbacks, ConnectionFailedListener onConnectionFailedListener) {
        return this.createClient(context, looper, clientSettings, z, (ConnectionHandler) connectionCallbacks, (ConnectionHandler) onConnectionFailedListener);
    }

    public Client createClient(Context context, Looper looper, AdLoader clientSettings, Object z, ConnectionHandler connectionCallbacks, ConnectionHandler onConnectionFailedListener) {
        // This default always throws; subclasses that rely on buildClient must override it.
        throw new UnsupportedOperationException("buildClient must be implemented");
    }

    public static void clearOfflineStorage(Context context) {
        Z9 flag = da.e7;
        // The database is deleted only when the flag map holds true for this flag and a context is
        // present; the steps below run either way.
        if ((Boolean) FileNameComparator.instance.flags.get(flag) && context != null) {
            context.deleteDatabase("OfflineUpload.db");
        }
        try {
            Fx fxVar = Fx.f(context);
            Gx gxVar = Gx.f(context);
            Hx hxVar = Hx.f(context);
            fxVar.g();
            // Only this call runs while holding the Fx class lock.
            synchronized (Fx.class) {
                fxVar.c(true);
            }
            gxVar.h();
            hxVar.k();
        } catch (IOException e) {
            AppComponents back = AppComponents.instance;
            back.rootCache.reportException("clearStorageOnIdlessMode", e);
        }
    }

    /**
     * Each array element gives a Bundle key (bk), a preferences key (sk) and a type, and the
     * stored value is copied only when its runtime type fits. Blank JSON returns Bundle.EMPTY;
     * unparseable JSON is logged first and then returns Bundle.EMPTY.
     */
    public static Bundle readBundleFromPrefs(Context context, String jsonString) {
        JSONArray jsonObject = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                jsonObject = new JSONArray(jsonString);
            } catch (JSONException e) {
                int logLevel = LogSettings.level;
                AdLogger.error("JSON parsing error", e);
            }
        }

        if (jsonObject == null) {
            return Bundle.EMPTY;
        }
        Bundle bundle = new Bundle();
        for (int index = 0; index < jsonObject.length(); index++) {
            JSONObject curMap = jsonObject.optJSONObject(index);
            String bundleKey = curMap.optString("bk");
            String sharePrefsKey = curMap.optString("sk");
            // JSON types 0, 1 and 2 become 1, 2 and 3 so that 0 can mean missing or unknown; a
            // JSON type of 1 becomes 2, which the switch turns into case 1, the numeric branch.
            int type = 0;
            int if_type = curMap.optInt("type", -1);
            if (if_type == 0) {
                type = 1;
            } else if (if_type == 1) {
                type = 2;
            } else if (if_type == 2) {
                type = 3;
            }
            if (!TextUtils.isEmpty(bundleKey) && !TextUtils.isEmpty(sharePrefsKey) && type != 0) {
                AA aa = new AA('/');
                Object o = null;
                List<String> parts = FileSaveListener.of(aa).split(sharePrefsKey);
                // Only one or two parts are usable: one reads the default preferences, and two
                // give a preferences file name and then the key. Any other count leaves o null, so
                // the entry is skipped.
                if (parts.size() > 2 || parts.isEmpty()) {
                    /* NOP */
                } else {
                    SharedPreferences sharedPrefs;
                    String key;
                    if (parts.size() == 1) { //user prefs
                        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                        key = parts.get(0);
                    } else { //sharedPreferences name
                        sharedPrefs = context.getSharedPreferences(parts.get(0), Context.MODE_PRIVATE);
                        key = parts.get(1);
                    }
                    // getAll keeps each stored value's own type, which the switch checks; an
                    // absent key gives null.
                    o = sharedPrefs.getAll().get(key);
                }

                if (o != null) {
                    // A stored value whose type doesn't fit is skipped without error, such as a
                    // String requested as type 1.
                    switch (type - 1) {
                        case 0:
                            if (o instanceof String) {
                                bundle.putString(bundleKey, (String) o);
                            }
                            break;
                        case 1:
                            // Numbers keep their stored width: Integer goes in through putInt,
                            // Long through putLong and Float through putFloat; other numeric types
                            // are skipped.
                            if (o instanceof Integer) {
                                bundle.putInt(bundleKey, (int) o);
                            } else {
                                if (o instanceof Long) {
                                    bundle.putLong(bundleKey, (long) o);
                                } else {
                                    if (o instanceof Float) {
                                        bundle.putFloat(bundleKey, (float) o);
                                    }
                                }
                            }
                            break;
                        default:
                            if (o instanceof Boolean) {
                                bundle.putBoolean(bundleKey, (boolean) o);
                            }
                            break;
                    }
                }
            }
        }
        return bundle;
    }

    /**
     * UtmProjection and LatLon instances pass through unchanged; any other Serializable supplier
     * is wrapped in a LatLon, and the rest in a UtmProjection.
     */
    public static Supplier ensureSerializable(Supplier point) {
        if (point instanceof UtmProjection) return point;
        if ((point instanceof LatLon)) return point;

        if (point instanceof Serializable) {
            return new LatLon(point);
        }
        return new UtmProjection(point);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type only lets callers write throw sneakyThrow(e) so the
        // compiler sees the path end; the method never returns normally.
        throw (T) thrown;
    }
}
