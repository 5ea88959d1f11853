/*
 * Reacts to a spinner choice of offline tile folder by storing the choice in the default shared
 * preferences and then checking that folder under the app's external files directory. A missing
 * folder gives a toast. If the folder holds a .jpg or .png but no tilelist.txt, the user is asked
 * whether to register the image. On "Yes", RegisterImageDialogListener takes over with the folder
 * path, the image file name and a JPEG flag, and it reads context and dialogContext back from this
 * listener.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import norvolin.garrelin.DownloadMapTiles;

import com.google.android.gms.internal.ads.SpinnerOption;

import java.io.File;

public final class MapFolderSelectListener implements AdapterView.OnItemSelectedListener {

    /**
     * context supplies the application context and the external files directory; dialogContext is
     * the one dialogs and toasts are shown on.
     */
    public final DownloadMapTiles context;
    public final SpinnerOption[] tileSources;
    public final DownloadMapTiles dialogContext;

    public MapFolderSelectListener(DownloadMapTiles context, SpinnerOption[] tileSources, DownloadMapTiles dialogContext) {
        this.context = context; this.tileSources = tileSources; this.dialogContext = dialogContext;
    }

    public final void onItemSelected(AdapterView parent, View view, int pos, long id) {
        SpinnerOption tileSource = tileSources[pos];
        Context appContext1 = context.getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext1).edit();
        String offlineTilesFolderKey = "OfflineTilesFolder";
        String tileFolder = "";
        int lenTileSources = tileSources.length;
        // Only an index inside the array is saved; otherwise tileFolder stays empty and the folder
        // check below is skipped.
        if (pos < 0 || pos >= lenTileSources) {
            // Do nothing - weird
        } else {
            SpinnerOption packet = tileSources[pos];
            String s = packet.value;
            // A null option value is stored as an empty folder name, which also stores
            // ShowOfflineTiles as false and skips the folder check.
            if (s == null) s = "";
            tileFolder = s;
            // Save selection and whether it isn't blank
            editor.putString(offlineTilesFolderKey, tileFolder);
            editor.putBoolean("ShowOfflineTiles", tileFolder.length() > 0);
            editor.commit();
        }
        if (tileFolder.length() > 0) {
            String ext = "";
            File dummy = context.getExternalFilesDir(null);
            String root = dummy.getAbsolutePath();
            // For example, a files directory of /x/files and a folder "Alps" give
            // /x/files/MapTiles/Alps.
            String path = root + "/MapTiles/" + tileFolder;
            File folder = new File(path);
            // Show an alert if the folder doesn't exist.
            // Show an alert if the image is not registered (tilelist.txt does not exist)
            if (folder.exists()) {
                // Find first image file in folder
                File[] fileList = folder.listFiles();
                int len = 0;
                // File.listFiles returns null when the path can't be listed; len then stays 0 and
                // no image is found.
                if (fileList != null) len = fileList.length;
                boolean done = false;
                // Assume JPEG
                boolean jpg = true;
                // The first entry in listing order that ends in .jpg or .png, ignoring case, is
                // taken. ext holds that entry's full file name, not just its extension, and jpg
                // records which kind it is; for example "Map.PNG" gives ext "Map.PNG" and jpg
                // false.
                for (int j = 0; j < len && !done; j++) {
                    String fileLower = fileList[j].getName().toLowerCase();
                    if (fileLower.endsWith(".jpg")) {
                        ext = fileList[j].getName();
                        done = true;
                        jpg = true;
                    } else
                    if (fileLower.endsWith(".png")) {
                        ext = fileList[j].getName();
                        done = true;
                        jpg = false;
                    }
                }
                // When no image was found, or tilelist.txt already exists, nothing is shown.
                // MapTileRegisterListener writes tilelist.txt, so its presence marks the folder as
                // registered.
                if (ext.length() != 0) {
                    File tileFileTest = new File(folder, "tilelist.txt");
                    if (!tileFileTest.exists()) {
                        new android.app.AlertDialog.Builder(dialogContext)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Map image not registered")
                                .setMessage("Would you like to register this image now ?")
                                // Register using folder and imageFileName
                                .setPositiveButton("Yes", new RegisterImageDialogListener(this, path, ext, jpg))
                                .setNegativeButton("No", null)
                                .show();
                    }
                }
            } else {
                Toast.makeText(dialogContext, "The folder \"" + tileFolder + "\" does not exist in GarreLin/MapTiles", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        // Do nothing
    }

}
