/*
 * Receives a rendered map bitmap. Only kind 28 acts on it, writing a full-quality JPEG under
 * Screenshots in the app's external files folder. It then shares the file through a FileProvider
 * content URI in a chooser. Any write failure ends silently, before anything is shared.
 */
package app.maps.listeners;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.text.format.Time;

import androidx.core.content.FileProvider;

import k0.i_2;

import norvolin.garrelin.GoogleMapViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The map's snapshot callback that MapCallbackStub kind 5 calls (the decompiler named it
 * k0.CameraUpdate, after the SDK's camera update). Kind 28, whose target is the
 * GoogleMapViewActivity, saves the snapshot under the app's folder and offers to share it, as
 * ElevationProfile's 'Share picture' does with its own picture.
 */
public final class SnapshotCallback extends i_2 {

    public final int kind;
    public final Object target;

    public SnapshotCallback(int kind, Object target) {
        super(null, null, Float.NaN);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void j(Bitmap bitmap) {
        // Every other kind drops the bitmap unchanged.
        if (kind != 28) {
            return;
        }
        GoogleMapViewActivity activity = (GoogleMapViewActivity) target;
        Time now = new Time();
        now.setToNow();
        File dir = new File(activity.getExternalFilesDir(null), "Screenshots");
        // The result of mkdirs is ignored. If the folder cannot be created, the stream below
        // throws and the method returns.
        dir.mkdirs();
        // The name is day, abbreviated month, year, then hours, minutes and seconds. Two snapshots
        // in the same second overwrite each other.
        File file = new File(dir, "Map_" + now.format("%d%b%Y_%H%M%S") + ".jpg");
        try {
            FileOutputStream ostream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(CompressFormat.JPEG, 100, ostream);
            ostream.close();
        } catch (IOException e) {
            return;
        }
        file.setReadable(true, false);  // make readable for e-mail clients
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The wildcard image type lets any image-accepting app appear in the chooser.
        emailIntent.setType("image/*");
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(emailIntent, "Share Image"));
    }
}
