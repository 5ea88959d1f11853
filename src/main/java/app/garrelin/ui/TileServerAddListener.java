/*
 * Stores a new map tile server with its zoom range when the add dialog is confirmed, then asks the
 * DownloadMapTiles held as the owner's payload to reload its server list. Entries use one-based
 * numbered keys, so with a mapTileServerCount of 2 the values go under slot 3, as in
 * TileServerName3 and TileServerMinZoom3.
 */
package app.garrelin.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import app.dialogs.ActionClickListener;

import norvolin.garrelin.DownloadMapTiles;

public final class TileServerAddListener implements DialogInterface.OnClickListener {
    public final EditText nameEditText;
    public final EditText urlEditText;
    public final EditText minZoomEditText;
    public final EditText maxZoomEditText;
    public final SharedPreferences settings;
    public final int mapTileServerCount;
    public final ActionClickListener owner;

    public TileServerAddListener(final ActionClickListener owner, EditText nameEditText, EditText urlEditText, EditText minZoomEditText,
                                 EditText maxZoomEditText, SharedPreferences settings, int mapTileServerCount) {
        this.owner = owner;
        this.nameEditText = nameEditText;
        this.urlEditText = urlEditText;
        this.minZoomEditText = minZoomEditText;
        this.maxZoomEditText = maxZoomEditText;
        this.settings = settings;
        this.mapTileServerCount = mapTileServerCount;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        final DownloadMapTiles mapTiles = (DownloadMapTiles) owner.target;

        String serverName = nameEditText.getText().toString();
        String serverURL = urlEditText.getText().toString().trim().replaceAll("\u00a0", ""); // remove non-breaking spaces
        // The defaults apply only to values that are not parsed. If the minimum parses and the
        // maximum does not, the parsed minimum is kept and the maximum stays 18; a bad minimum
        // leaves both at 0 and 18, because parsing stops there.
        int minZoom = 0;
        int maxZoom = 18;

        try {
            minZoom = Integer.parseInt(minZoomEditText.getText().toString());
            maxZoom = Integer.parseInt(maxZoomEditText.getText().toString());
        } catch (NumberFormatException e) {
            // The entry is still saved after this warning, using whatever zoom values were set.
            Toast.makeText(mapTiles, "Invalid zoom entered", Toast.LENGTH_LONG).show();
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("TileServerName" + Integer.toString(mapTileServerCount + 1), serverName);
        editor.putString("TileServerURL" + Integer.toString(mapTileServerCount + 1), serverURL);
        editor.putInt("TileServerMinZoom" + Integer.toString(mapTileServerCount + 1), minZoom);
        editor.putInt("TileServerMaxZoom" + Integer.toString(mapTileServerCount + 1), maxZoom);
        editor.commit();

        ((DownloadMapTiles) owner.payload).refreshTileServers();
    }
}
