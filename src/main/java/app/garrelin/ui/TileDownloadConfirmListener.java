/*
 * Starts a tile download when the confirm button is pressed. It first deletes any existing tile
 * folder and switches the DownloadMapTiles screen into its progress state. It then schedules a
 * RepeatingTask on a new Handler to run one second later. Finally it launches a TileDownloadTask
 * with the server URL, folder name, grid size and bounds. The Handler and runnable are stored in
 * the activity's progressHandler and progressRunnable fields, where other code on the activity can
 * reach them.
 */
package app.garrelin.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import norvolin.garrelin.DownloadMapTiles;
import norvolin.garrelin.R;

import com.google.android.gms.internal.ads.RepeatingTask;

import java.io.File;

public final class TileDownloadConfirmListener implements DialogInterface.OnClickListener {

    public final DownloadMapTiles activity;
    public final File tileFolder;
    public final TextView statusView;
    public final DownloadMapTiles context;
    public final String tileServerUrl;
    public final String tileFolderName;
    public final double minLat, minLon, maxLat, maxLon;
    public final int tileRows, tileColumns;

    public TileDownloadConfirmListener(DownloadMapTiles activity, File tileFolder, TextView statusView, DownloadMapTiles context, String tileServerUrl, String tileFolderName, int tileRows, int tileColumns, double minLat, double minLon, double maxLat, double maxLon) {
        this.activity = activity;
        this.tileFolder = tileFolder;
        this.statusView = statusView;
        this.context = context;
        this.tileServerUrl = tileServerUrl;
        this.tileFolderName = tileFolderName;
        this.tileRows = tileRows;
        this.tileColumns = tileColumns;
        this.minLat = minLat;
        this.minLon = minLon;
        this.maxLat = maxLat;
        this.maxLon = maxLon;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // If the folder already exists, delete it and its files
        File f3 = tileFolder;
        // Only the folder's direct entries are deleted before the folder itself; File.delete does
        // not remove a directory that still has contents.
        if (f3.exists() && f3.isDirectory()) {
            String[] list2 = f3.list();
            int len2 = 0;
            // File.list returns null when the folder can't be read, and then the loop deletes
            // nothing.
            if (list2 != null) len2 = list2.length;
            for (int idx2 = 0; idx2 < len2; idx2++) {
                String fn2 = list2[idx2];
                new File(f3, fn2).delete();
            }
            f3.delete();
        }
        statusView.setText("Downloading tiles... Please wait");
        // Show progress bar
        final DownloadMapTiles w = activity;
        ProgressBar progress = w.findViewById(R.id.dltile_progress_view);
        progress.setVisibility(View.VISIBLE);
        // The bar's range is 0 to 100 and it starts empty.
        progress.setMax(100);
        progress.setProgress(0);
        Button cancelButton = w.findViewById(R.id.cancel_tile_download_button);
        cancelButton.setVisibility(View.VISIBLE);
        Button okButton = w.findViewById(R.id.ok_download_tiles_button);
        // OK is disabled and Cancel shown for the download; nothing here restores them.
        okButton.setEnabled(false);
        // Show progress in progress bar. Update every second
        w.progressHandler = new Handler();
        w.progressRunnable = new RepeatingTask(this, progress, 8, false);
        // Runnable is posted to the message queue, with a delay of 1 second. The runnable will run on the user interface thread.
        w.progressHandler.removeCallbacks(w.progressRunnable);
        w.progressHandler.postDelayed(w.progressRunnable, 1000L);
        // Launch background download task
        String tileServerURL = tileServerUrl;
        String tileFolderName2 = tileFolderName;
        double minLat2 = minLat;
        double minLon2 = minLon;
        DownloadMapTiles tileTaskActivity = w;
        DownloadMapTiles tileTaskContext = context;
        int rows = tileRows;
        int cols = tileColumns;
        double maxLat2 = maxLat;
        double maxLon2 = maxLon;
        // Arguments go in the order rows, columns, then minLat, minLon, maxLat, maxLon; execute
        // gets a single empty string.
        TileDownloadTask task = new TileDownloadTask(tileTaskActivity, tileTaskContext, tileServerURL, tileFolderName2,
                rows, cols, minLat2, minLon2, maxLat2, maxLon2);
        task.execute(new String[] {""});
    }

}
