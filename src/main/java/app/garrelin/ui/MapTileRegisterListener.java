/*
 * Writes the registration files for one map image once the user confirms the extents dialog. It
 * reads the four edge coordinates from the dialog's fields, and only if all of them parse does it
 * write an XML file with grid size, bounds and image type into the image's folder. It then writes
 * tilelist.txt naming that XML file and shows a toast. rowCount and columnCount arrive from
 * RegisterImageDialogListener as the image's pixel height and width. The presence of tilelist.txt
 * is what MapFolderSelectListener checks when deciding a folder is registered.
 */
package app.garrelin.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.DownloadMapTiles;
import norvolin.garrelin.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public final class MapTileRegisterListener implements DialogInterface.OnClickListener {

    public final DownloadMapTiles activity;
    public final View dialogView;
    public final DownloadMapTiles dialogContext;
    public final String folderPath;
    public final String fileName;
    /**
     * Written out unchanged as the rows and columns elements.
     */
    public final int rowCount;
    public final int columnCount;
    public final boolean useJpeg;
    public final String imageFileName;

    public MapTileRegisterListener(DownloadMapTiles activity, View dialogView, DownloadMapTiles dialogContext, String folderPath, String fileName, int rowCount, int columnCount, boolean useJpeg, String imageFileName) {
        this.activity = activity; this.dialogView = dialogView; this.dialogContext = dialogContext;
        this.folderPath = folderPath; this.fileName = fileName;
        this.rowCount = rowCount; this.columnCount = columnCount; this.useJpeg = useJpeg;
        this.imageFileName = imageFileName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean ok = true;
        double minLat = 0, minLon = 0, maxLat = 0, maxLon = 0;
        // If any field fails to parse with NumberFormatException, a toast is shown, ok becomes
        // false and no file is touched.
        try {
            String latS = ((EditText) dialogView.findViewById(R.id.map_top_lat_edit)).getText().toString();
            String lonS = ((EditText) dialogView.findViewById(R.id.map_left_lon_edit)).getText().toString();
            String latLS = ((EditText) dialogView.findViewById(R.id.map_bottom_lat_edit)).getText().toString();
            String lonRS = ((EditText) dialogView.findViewById(R.id.map_right_lon_edit)).getText().toString();
            // The top-edge field is the north edge, maxLat, and the bottom-edge field the south
            // edge, minLat.
            minLat = DownloadMapTiles.parseCoordinate(latLS);
            minLon = DownloadMapTiles.parseCoordinate(lonS);
            maxLat = DownloadMapTiles.parseCoordinate(latS);
            maxLon = DownloadMapTiles.parseCoordinate(lonRS);
        } catch (NumberFormatException nex) {
            Toast.makeText(dialogContext, "Invalid numeric value(s) entered", Toast.LENGTH_LONG).show();
            ok = false;
        }
        if (ok) {
            // Create XML file and corresponding text file
            File f = new File(folderPath, fileName);
            // Any existing file of the same name is deleted before FileWriter creates it again.
            if (f.exists()) f.delete();
            BufferedWriter w = null;

            try {
                // A failure while writing is only printed; the finally block closes the writer and
                // the tilelist.txt step below still runs.
                w = new BufferedWriter(new FileWriter(f));
                w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                w.newLine();
                w.write("<maptile>");
                w.newLine();
                w.write("<rows>" + Integer.toString(rowCount) + "</rows>");
                w.newLine();
                w.write("<columns>" + Integer.toString(columnCount) + "</columns>");
                w.newLine();
                // Double.toString writes 51.5 as "51.5" and values below 0.001 in exponent form,
                // for example 1.0E-4.
                w.write("<minlat>" + Double.toString(minLat) + "</minlat>");
                w.newLine();
                w.write("<minlon>" + Double.toString(minLon) + "</minlon>");
                w.newLine();
                w.write("<maxlat>" + Double.toString(maxLat) + "</maxlat>");
                w.newLine();
                w.write("<maxlon>" + Double.toString(maxLon) + "</maxlon>");
                w.newLine();
                // The imageext element comes from useJpeg, not from the extension in
                // imageFileName.
                String ext = ".jpg";
                if (!useJpeg) ext = ".png";
                w.write("<imageext>" + ext + "</imageext>");
                w.newLine();
                w.write("</maptile>");
                w.newLine();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try { w.close(); } catch (Exception ee) {}
            }
            // FileWriter without append replaces tilelist.txt, so it names only this one XML file.
            File f2 = new File(folderPath, "tilelist.txt");
            try {
                w = new BufferedWriter(new FileWriter(f2));
                w.write(fileName);
                w.newLine();
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                try { w.close(); } catch (Exception ee) {}
            }
            Toast.makeText(dialogContext, imageFileName.concat(" has been registered"), Toast.LENGTH_LONG).show();
        }
    }
}
