/*
 * Stand-in for the Google maps SDK's BitmapDescriptorFactory (obfuscated Y2.InternalUtils): makes
 * marker and overlay images from a bitmap or from an image file's path.
 */
package Y2;

import android.graphics.Bitmap;

import v0.BitmapDescriptor;

/**
 * Needs no initialised maps SDK, whose factory throws until maps are initialised.
 */
public final class InternalUtils {

    /**
     * Keeps a copy, because callers recycle their bitmap right after this. A null bitmap throws,
     * as in the SDK.
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap.copy(Bitmap.Config.ARGB_8888, false), null);
    }

    public static BitmapDescriptor fromPath(String path) {
        if (path == null) {
            throw new NullPointerException("path");
        }
        return new BitmapDescriptor(null, path);
    }
}
