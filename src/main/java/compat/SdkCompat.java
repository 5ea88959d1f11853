/*
 * Provides static wrappers over recent Android APIs for adaptive icons from content URIs,
 * attribution tags, window inset handling, SDK extension versions, accessibility state
 * descriptions and input editor text. setEdgeToEdge combines the older system UI flag with the
 * newer decor-fits call.
 */
package compat;

import android.content.Context;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.ext.SdkExtensions;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

public abstract class SdkCompat {

    public static Icon createAdaptiveIconFromUri(Uri uri) {
        return Icon.createWithAdaptiveBitmapContentUri(uri);

    }

    public static String getAttributionTag(Context context) {
        return context.getAttributionTag();
    }

    public static void setDecorFitsSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static int getExtensionVersion(int extensionType) {
        return SdkExtensions.getExtensionVersion(extensionType);
    }

    public static CharSequence getStateDescription(AccessibilityNodeInfo node) {
        return node.getStateDescription();
    }

    public static void setInitialSurroundingSubText(EditorInfo info, CharSequence text) {
        // Offset 0 tells the editor that the given text starts at the very beginning of the
        // surrounding text.
        info.setInitialSurroundingSubText(text, 0);
    }

    public static void setStateDescription(AccessibilityNodeInfo node, CharSequence text) {
        node.setStateDescription(text);
    }

    public static void setEdgeToEdge(Window window) {
        View view = window.getDecorView();
        // Reading the existing flags and ORing them adds LAYOUT_STABLE without clearing any flag
        // already set.
        int flags = view.getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        view.setSystemUiVisibility(flags);
        // setDecorFitsSystemWindows also makes this call on its own; here it follows the flag
        // update so window content can extend behind the system bars.
        window.setDecorFitsSystemWindows(false);
    }
}
