/*
 * Deletes one map tile server from the numbered SharedPreferences entries when the delete dialog
 * is confirmed. It reads every entry except the one at mapTileServerIndex into lists, then writes
 * the survivors back from slot 1 with no gap. It lowers TileServerCount and resets TileServerIndex
 * to 0, then has the owner's DownloadMapTiles payload reload its list and shows the deleted name
 * in a toast. Nothing happens when the count is zero.
 */
package app.garrelin.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.dialogs.ActionClickListener;

import norvolin.garrelin.DownloadMapTiles;

import java.util.ArrayList;

public final class TileServerDeleteListener implements DialogInterface.OnClickListener {
    public final int mapTileServerCount;
    /**
     * Zero-based position of the server to remove, compared with the loop index, while the keys
     * use i + 1.
     */
    public final int mapTileServerIndex;
    public final SharedPreferences settings;
    public final String serverName;
    public final ActionClickListener owner;

    public TileServerDeleteListener(final ActionClickListener owner, int mapTileServerCount, int mapTileServerIndex, SharedPreferences settings, String serverName) {
        this.owner = owner;
        this.mapTileServerCount = mapTileServerCount;
        this.mapTileServerIndex = mapTileServerIndex;
        this.settings = settings;
        this.serverName = serverName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        if (mapTileServerCount > 0) {
            // rewrite tile server details
            final ArrayList<String> mapTileServerNames = new ArrayList<String>();
            final ArrayList<String> mapTileServerURLs = new ArrayList<String>();
            final ArrayList<Integer> mapTileServerMinZooms = new ArrayList<Integer>();
            final ArrayList<Integer> mapTileServerMaxZooms = new ArrayList<Integer>();

            // Example: with a count of 3 and an index of 1, slots 1 and 3 are kept and become
            // slots 1 and 2, and the zoom keys of slot 3 are removed below.
            for (int i = 0; i < mapTileServerCount; i++) {
                if (i != mapTileServerIndex) { // ensure the one to delete is not in the list
                    mapTileServerNames.add(UiHelper.getIntKeyPref(i + 1, new StringBuilder("TileServerName"), settings, ""));
                    mapTileServerURLs.add(UiHelper.getIntKeyPref(i + 1, new StringBuilder("TileServerURL"), settings, ""));
                    mapTileServerMinZooms.add(settings.getInt("TileServerMinZoom" + Integer.toString(i + 1), 0));
                    // Missing zoom values fall back to 0 and 18, the same defaults
                    // TileServerAddListener uses.
                    mapTileServerMaxZooms.add(settings.getInt("TileServerMaxZoom" + Integer.toString(i + 1), 18));
                }
            }

            // All surviving entries, with their zoom ranges, are collected first, then written back
            // compacted from slot 1.
            SharedPreferences.Editor editor = settings.edit();
            final int count = mapTileServerNames.size();
            for (int i = 0; i < count; i++) {
                editor.putString("TileServerName" + Integer.toString(i + 1), mapTileServerNames.get(i));
                editor.putString("TileServerURL" + Integer.toString(i + 1), mapTileServerURLs.get(i));
                editor.putInt("TileServerMinZoom" + Integer.toString(i + 1), mapTileServerMinZooms.get(i));
                editor.putInt("TileServerMaxZoom" + Integer.toString(i + 1), mapTileServerMaxZooms.get(i));
            }
            // The freed last slot loses its zoom range, which a server added later does not write.
            editor.remove("TileServerMinZoom" + Integer.toString(mapTileServerCount));
            editor.remove("TileServerMaxZoom" + Integer.toString(mapTileServerCount));
            editor.putInt("TileServerCount", mapTileServerCount - 1);
            // The selection returns to the first entry, since the old index may no longer point to
            // the same server, or to any server.
            editor.putInt("TileServerIndex", 0);
            editor.commit();
            ((DownloadMapTiles) owner.payload).refreshTileServers();

            Toast.makeText((DownloadMapTiles) owner.target, serverName + " deleted", Toast.LENGTH_SHORT).show();
        }
    }
}
