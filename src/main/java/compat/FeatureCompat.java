/*
 * Provides one-line static wrappers over newer Android APIs for typefaces, asynchronous handlers,
 * digit strings, icon details, display cutout insets, view configuration and text layout. Each
 * method makes one platform call. The icon helpers take Object and cast it to Icon, so any other
 * type throws ClassCastException.
 */
package compat;

import android.app.Notification;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.icu.text.DecimalFormatSymbols;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.PrecomputedText;
import android.view.DisplayCutout;
import android.view.ViewConfiguration;
import android.widget.TextView;

public abstract class FeatureCompat {

    public static Typeface createTypeface(Typeface base, int weight, boolean italic) {
        // weight is the numeric font weight and italic selects the slanted style, both applied on
        // top of base.
        return Typeface.create(base, weight, italic);
    }

    public static Handler createAsyncHandler(Looper looper) {
        // Messages posted to this handler are asynchronous, so synchronization barriers in the
        // looper don't hold them back; createAsyncHandlerCompat does the same.
        return Handler.createAsync(looper);
    }

    public static Handler createAsyncHandlerCompat(Looper looper) {
        return Handler.createAsync(looper);
    }

    public static String[] getDigitStrings(DecimalFormatSymbols dfs) {
        return dfs.getDigitStrings();
    }

    public static int getIconResId(Object icon) {
        // Call this and getIconResPackage only for resource-backed icons; check getIconType first.
        return ((Icon) icon).getResId();
    }

    public static String getIconResPackage(Object icon) {
        return ((Icon) icon).getResPackage();
    }

    public static int getSafeInsetBottom(DisplayCutout dc) {
        return dc.getSafeInsetBottom();
    }

    public static int getSafeInsetLeft(DisplayCutout dc) {
        return dc.getSafeInsetLeft();
    }

    public static int getSafeInsetRight(DisplayCutout dc) {
        return dc.getSafeInsetRight();
    }

    public static int getSafeInsetTop(DisplayCutout dc) {
        return dc.getSafeInsetTop();
    }

    public static int getHoverSlop(ViewConfiguration config) {
        return config.getScaledHoverSlop();
    }

    public static PrecomputedText.Params getTextMetricsParams(TextView tv) {
        return tv.getTextMetricsParams();
    }

    public static int getIconType(Object o) {
        return ((Icon) o).getType();
    }

    public static Uri getIconUri(Object o) {
        return ((Icon) o).getUri();
    }

    public static void setFirstBaselineToTop(TextView tv, int firstBaselineToTopHeight) {
        tv.setFirstBaselineToTopHeight(firstBaselineToTopHeight);
    }

    public static void setSemanticAction(Notification.Action.Builder builder) {
        builder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
    }

    public static boolean shouldShowMenuShortcuts(ViewConfiguration config) {
        return config.shouldShowMenuShortcutsWhenKeyboardPresent();
    }
}
