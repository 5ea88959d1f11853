/*
 * Provides one-line static wrappers over newer Android APIs for adaptive icons, notification
 * builders, menu items, views, broadcast receivers and foreground services. Each method makes one
 * platform call with its arguments or a fixed value, holds no state and calls no other method
 * here.
 */
package compat;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.view.MenuItem;
import android.view.View;

public abstract class CompatApi {

    public static Icon createAdaptiveIcon(Bitmap bitmap) {
        return Icon.createWithAdaptiveBitmap(bitmap);
    }

    public static Notification.Builder newBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static Intent registerReceiverWithPermission(Context context, BroadcastReceiver receiver, IntentFilter filter, String br) {
        // Passes 0 for the flags and a null scheduler, so onReceive runs on the main thread and
        // only senders holding the permission br can deliver.
        return context.registerReceiver(receiver, filter, br, null, 0);
    }

    public static Intent registerExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, String br) {
        // Same as registerReceiverWithPermission but marked RECEIVER_EXPORTED, so other apps that
        // hold br may send to it.
        return context.registerReceiver(receiver, filter, br, null, Context.RECEIVER_EXPORTED);
    }

    public static void setAlphabeticShortcutChar(MenuItem mi, char alphaChar, int alphaModifiers) {
        mi.setAlphabeticShortcut(alphaChar, alphaModifiers);
    }

    public static void setBadgeIconTypeNone(Notification.Builder builder) {
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static void setMenuItemDescription(MenuItem mi, CharSequence contentDescr) {
        mi.setContentDescription(contentDescr);
    }

    public static void setGroupAlertAll(Notification.Builder builder) {
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }

    public static void setMenuIconTintList(MenuItem mi, ColorStateList tintList) {
        mi.setIconTintList(tintList);
    }

    public static void setMenuIconTintMode(MenuItem mi, PorterDuff.Mode tintMode) {
        mi.setIconTintMode(tintMode);
    }

    public static void setNumericShortcutChar(MenuItem mi, char numericChar, int numericModifiers) {
        mi.setNumericShortcut(numericChar, numericModifiers);
    }

    public static void clearSettingsText(Notification.Builder builder) {
        // Sets the text to null, dropping any settings text set earlier on this builder.
        builder.setSettingsText(null);
    }

    public static void clearShortcutId(Notification.Builder builder) {
        builder.setShortcutId(null);
    }

    public static void clearTimeout(Notification.Builder builder) {
        builder.setTimeoutAfter(0l);
    }

    public static void setMenuTooltip(MenuItem mi, CharSequence tooltipText) {
        mi.setTooltipText(tooltipText);
    }

    public static void setViewTooltip(View view, CharSequence tooltipText) {
        view.setTooltipText(tooltipText);
    }

    public static void startForegroundServiceCompat(Context context, Intent intent) {
        // The started service must then call startForeground promptly, or the platform stops it
        // with an error.
        context.startForegroundService(intent);
    }
}
