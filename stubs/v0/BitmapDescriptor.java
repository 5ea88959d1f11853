/*
 * Stand-in for the Google maps SDK's BitmapDescriptor (obfuscated v0): the image of a marker or a
 * ground overlay, kept as a bitmap or as the path of an image file.
 */
package v0;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    public final Bitmap bitmap;
    public final String path;

    public BitmapDescriptor(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }
}
