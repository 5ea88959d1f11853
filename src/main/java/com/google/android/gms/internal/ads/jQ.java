package com.google.android.gms.internal.ads;

import android.widget.ProgressBar;

import app.garrelin.ui.TileDownloadConfirmListener;
import app.garrelin.ui.WaypointUtils;

import norvolin.garrelin.DownloadMapTiles;

import tiles.TileCoord;

/**
 * A repeating tick that R8 moved out of the app's classes; mode picks what it does. Mode 8 shows a
 * tile download's progress: r is the TileDownloadConfirmListener and s the ProgressBar.
 */
public final class jQ implements Runnable {
    public final int mode;
    public final Object r;
    public final Object s;

    public jQ(Object r, Object s, int mode, boolean flag) {
        this.mode = mode;
        this.r = r;
        this.s = s;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 8: {
                TileDownloadConfirmListener listener = (TileDownloadConfirmListener) r;
                DownloadMapTiles activity = listener.activity;
                // tileRows and tileColumns hold the min and max zoom. Each level counts its tiles as
                // TileDownloadTask does, with one tile of margin on every side.
                int total = 0;
                for (int z = listener.tileRows; z <= listener.tileColumns; z++) {
                    TileCoord sw = WaypointUtils.latLonToTile(z, listener.minLat, listener.minLon);
                    TileCoord ne = WaypointUtils.latLonToTile(z, listener.maxLat, listener.maxLon);
                    total += (sw.y - ne.y + 3) * (ne.x - sw.x + 3);
                }
                if (total > 0) {
                    ((ProgressBar) s).setProgress(100 * activity.tilesDownloaded / total);
                }
                // The task drops the handler when it ends, which stops the ticks.
                if (activity.progressHandler != null) {
                    activity.progressHandler.postDelayed(this, 1000L);
                }
                break;
            }
        }
    }
}
