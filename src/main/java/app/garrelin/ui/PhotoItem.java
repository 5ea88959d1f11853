package app.garrelin.ui;

import android.graphics.Bitmap;

/**
 * Photo item class to hold the photo information
 */
public final class PhotoItem {
    /**
     * All fields start null until assigned. The click listener reads only fileName.
     */
    public Bitmap bitmap;
    public String path;
    public String fileName;
}
