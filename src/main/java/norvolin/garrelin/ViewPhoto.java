/*
 * Shows one photo named by the Path and Filename extras, downsampled to about the screen width and
 * rotated by its EXIF orientation. onCreate fills directory, fileName and filePath, and
 * onClickPhoto later reuses filePath to hand the file to an external image viewer.
 */
package norvolin.garrelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import app.garrelin.ui.CompassLongClickListener;

public class ViewPhoto extends Activity {
    public String directory;
    public String fileName;
    public String filePath;

    /**
     * Opens filePath in another app through a FileProvider content URI whose authority is the
     * package name plus .provider; the read-permission flag lets that app open the URI, and any
     * failure, such as no matching provider or viewer, ends in a toast.
     */
    public void onClickPhoto(View view) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            File file = new File(filePath);
            Uri uri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
        catch(Exception ex) {
            Toast.makeText(this, "An error ocurred viewing the photo", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_photo);

        android.app.ActionBar actionBar = getActionBar();
        if(actionBar != null)
            actionBar.setBackgroundDrawable(getDrawable(R.drawable.ab_solid_garrelin_brown));

        Bundle extras = getIntent().getExtras();
        this.directory = extras.getString("Path", "");
        this.fileName = extras.getString("Filename", "");
        this.filePath = this.directory + "/" + this.fileName;

        setTitle(this.fileName);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // Get photo orientation from EXIF info
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(this.filePath);
            // Only the three plain rotations are mapped; any other tag value, or a read failure,
            // leaves rotation at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Load a scaled down version of the selected image into the ImageView
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the bounds, so outWidth is known without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(this.filePath, options);
            int imageWidth = options.outWidth;

            BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
            // Sample size is image width over screen width, rounded to the nearest whole number: a
            // 4000 px wide photo on a 1080 px screen gives 3.70 + 0.5 = 4.20, so 4; a result of 1
            // or less decodes at full size.
            scaleOptions.inSampleSize = (int)(((double)imageWidth / (double)screenWidth) + 0.5);
            Bitmap b = BitmapFactory.decodeFile(this.filePath, scaleOptions);

            ImageView imageView = (ImageView)findViewById(R.id.imageView);
            imageView.setImageBitmap(b);
            // The rotation is applied to the view, not to the bitmap.
            imageView.setRotation(rotation);
            imageView.setOnLongClickListener(new CompassLongClickListener(this, this, 1));
        }
        catch(Exception ex) {
            Toast.makeText(this, "Could not load " + this.fileName, Toast.LENGTH_LONG).show();
        }
    }

}
