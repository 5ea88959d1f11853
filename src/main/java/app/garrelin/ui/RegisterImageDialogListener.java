/*
 * Handles "Yes" on the registration prompt raised by MapFolderSelectListener. It decodes the
 * chosen image to learn its pixel size and derives an XML file name from the image name. It then
 * opens the lat/lon extents dialog, whose OK button is a MapTileRegisterListener carrying all of
 * these values. Both activities are read from the selector's fields.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import norvolin.garrelin.DownloadMapTiles;
import norvolin.garrelin.R;

public final class RegisterImageDialogListener implements DialogInterface.OnClickListener {

    public final MapFolderSelectListener selector;
    public final String folderPath;
    public final String imageFileName;
    public final boolean useJpeg;

    public RegisterImageDialogListener(MapFolderSelectListener selector, String folderPath, String imageFileName, boolean useJpeg) {
        this.selector = selector; this.folderPath = folderPath; this.imageFileName = imageFileName;
        this.useJpeg = useJpeg;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadMapTiles dialogContext = selector.dialogContext;
        String folderPath = this.folderPath;
        String imageFileName = this.imageFileName;
        DownloadMapTiles activity = selector.context;
        // See how big the image is
        Bitmap b = null;
        try {
            // BitmapFactory.decodeFile returns null when the file can't be decoded; that, or any
            // exception, ends in a toast and no dialog.
            b = BitmapFactory.decodeFile(folderPath + "/" + imageFileName);
        } catch (Exception e) {}
        if (b == null) {
            Toast.makeText(activity, "Could not load map image!", Toast.LENGTH_LONG).show();
            return;
        }
        int imageWidthPx = b.getWidth();
        int imageHeightPx = b.getHeight();
        // Drops the last four characters, which are the ".jpg" or ".png" that
        // MapFolderSelectListener matched, so "Alps.png" becomes "Alps.xml".
        int end = imageFileName.length() - 4;
        String fileName = imageFileName.substring(0,  end) + ".xml";
        LayoutInflater inflater = LayoutInflater.from(dialogContext);
        View inputView = inflater.inflate(R.layout.minmax_entry_dialog, null);
        // Height is passed as rowCount and width as columnCount, so the rows and columns written
        // to the XML are pixel counts.
        new AlertDialog.Builder(dialogContext).setTitle("Enter image lat/lon extents").setView(inputView).setPositiveButton
                ("OK", new MapTileRegisterListener(activity, inputView, dialogContext, folderPath, fileName, imageHeightPx,
                        imageWidthPx, useJpeg, imageFileName)).setNegativeButton("Cancel", null).create().show();
    }
}
