package norvolin.garrelin;

import app.dialogs.ActionClickListener;
import app.garrelin.ui.DialogClickListener;
import app.garrelin.ui.MapFolderSelectListener;
import app.garrelin.ui.SpinnerSelectionListener2;
import app.garrelin.ui.TileDownloadConfirmListener;
import app.garrelin.ui.TileOwner;
import app.garrelin.ui.UiHelper;
import app.widget.SpinnerSelectionListener;

import com.google.android.gms.internal.ads.SpinnerOption;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The "Download map" screen, opened from the Google map page with its visible area stored as
 * TileDownloadMin/Max Lat/Lon S. It downloads the tiles of an area over a zoom range from the
 * chosen tile server into MapTiles/name (one subfolder per level when there are several), picks
 * the offline map the Google map page overlays and its transparency, and deletes offline maps.
 * The tile servers live in the default preferences: TileServerCount, TileServerIndex (0-based)
 * and TileServerName, TileServerURL, TileServerMinZoom and TileServerMaxZoom with a 1-based number.
 */
public class DownloadMapTiles extends Activity implements TileOwner {
    /**
     * Written by TileDownloadTask on its own thread and read here and by the progress tick. success
     * means the run reached its expected tile count; the counts add up over all levels.
     */
    public volatile boolean success;
    public volatile long bytesDownloaded;
    public volatile int tilesDownloaded;
    /**
     * Set by the Cancel button; the task checks it before each tile. The task never clears it, so
     * each download starts by clearing it.
     */
    public volatile boolean cancelled;
    /**
     * The one-second progress tick while a download runs. The task drops both when it ends.
     */
    public Handler progressHandler;
    public Runnable progressRunnable;
    /**
     * The map name of the download that runs or last ran.
     */
    public String downloadName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_map_tiles);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The area is the Google map page's visible region
        ((EditText) findViewById(R.id.min_lat_edit)).setText(settings.getString("TileDownloadMinLatS", ""));
        ((EditText) findViewById(R.id.min_lon_edit)).setText(settings.getString("TileDownloadMinLonS", ""));
        ((EditText) findViewById(R.id.max_lat_edit)).setText(settings.getString("TileDownloadMaxLatS", ""));
        ((EditText) findViewById(R.id.max_lon_edit)).setText(settings.getString("TileDownloadMaxLonS", ""));

        refreshTileServers();
        refreshOfflineMaps();

        // Transparency in steps of 10 %: position n stores n/10
        String[] levels = new String[10];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = Integer.toString(i * 10) + " %";
        }
        Spinner spinner = (Spinner) findViewById(R.id.transparency_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, levels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(Math.round(settings.getFloat("OfflineMapTransparency", 0.0f) * 10));
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(1, this));
    }

    /**
     * Fills the tile server spinner from the preferences and selects TileServerIndex. Called again
     * after a server is added, edited or deleted.
     */
    public void refreshTileServers() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int count = settings.getInt("TileServerCount", 0);
        SpinnerOption[] servers = new SpinnerOption[count];
        for (int i = 0; i < count; i++) {
            servers[i] = new SpinnerOption(3, UiHelper.getIntKeyPref(i + 1, new StringBuilder("TileServerName"), settings, ""),
                    UiHelper.getIntKeyPref(i + 1, new StringBuilder("TileServerURL"), settings, ""));
        }
        Spinner spinner = (Spinner) findViewById(R.id.tile_server_spinner);
        // The listener of the new list is in place before the selection reports to it
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this, servers, 0));
        ArrayAdapter<SpinnerOption> adapter = new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item, servers);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        int index = settings.getInt("TileServerIndex", 0);
        if (index < count) {
            spinner.setSelection(index);
        }
    }

    /**
     * Fills the offline map spinner with the folders under MapTiles, after a "None" entry, and
     * selects OfflineTilesFolder.
     */
    public void refreshOfflineMaps() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ArrayList<String> names = listOfflineMaps();
        SpinnerOption[] maps = new SpinnerOption[names.size() + 1];
        // A blank folder name turns the offline map off
        maps[0] = new SpinnerOption(3, "None", "");
        for (int i = 0; i < names.size(); i++) {
            maps[i + 1] = new SpinnerOption(3, names.get(i), names.get(i));
        }
        Spinner spinner = (Spinner) findViewById(R.id.offline_map_spinner);
        spinner.setOnItemSelectedListener(new MapFolderSelectListener(this, maps, this));
        ArrayAdapter<SpinnerOption> adapter = new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item, maps);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(names.indexOf(settings.getString("OfflineTilesFolder", "")) + 1);
    }

    /**
     * The names of the folders under MapTiles, sorted.
     */
    public ArrayList<String> listOfflineMaps() {
        ArrayList<String> names = new ArrayList<String>();
        File[] files = new File(getExternalFilesDir(null), "MapTiles").listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    names.add(files[i].getName());
                }
            }
        }
        return names;
    }

    /**
     * Called by TileDownloadTask after a run that was not cancelled. A successful download becomes
     * the offline map the Google map page shows.
     */
    public void onDownloadFinished() {
        if (success) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putString("OfflineTilesFolder", downloadName);
            editor.commit();
        }
        refreshOfflineMaps();
    }

    /**
     * The "Tile servers" button: add, edit or delete the selected server.
     */
    public void onTileServers(View view) {
        new AlertDialog.Builder(this).setTitle("Tile servers")
                .setItems(new String[] {"Add", "Edit", "Delete"}, new ActionClickListener(this, 5, this))
                .show();
    }

    /**
     * The "Delete offline map" button: item 0 deletes all of them, the others one map each.
     */
    public void onDeleteMaps(View view) {
        ArrayList<String> names = listOfflineMaps();
        String[] items = new String[names.size() + 1];
        items[0] = "All offline maps";
        for (int i = 0; i < names.size(); i++) {
            items[i + 1] = names.get(i);
        }
        new AlertDialog.Builder(this).setTitle("Delete offline map")
                .setItems(items, new DialogClickListener(1, this, names, this))
                .show();
    }

    public void onCancelDownload(View view) {
        cancelled = true;
    }

    /**
     * The Download button: checks the entries, then asks before TileDownloadConfirmListener starts
     * the download. The zoom levels must lie within the selected server's min and max zoom.
     */
    public void onDownload(View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int count = settings.getInt("TileServerCount", 0);
        int index = settings.getInt("TileServerIndex", 0);
        if (index >= count) {
            Toast.makeText(this, "Add a tile server first", Toast.LENGTH_LONG).show();
            return;
        }
        String url = UiHelper.getIntKeyPref(index + 1, new StringBuilder("TileServerURL"), settings, "");
        int serverMinZoom = settings.getInt("TileServerMinZoom" + Integer.toString(index + 1), 0);
        int serverMaxZoom = settings.getInt("TileServerMaxZoom" + Integer.toString(index + 1), 18);
        // Slashes become underscores so the name stays one folder
        String name = ((EditText) findViewById(R.id.map_name_edit)).getText().toString().replace('/', '_').trim();
        if (name.length() == 0) {
            Toast.makeText(this, "Enter a map name", Toast.LENGTH_LONG).show();
            return;
        }
        int minZoom, maxZoom;
        try {
            minZoom = Integer.parseInt(((EditText) findViewById(R.id.min_zoom_edit)).getText().toString().trim());
            maxZoom = Integer.parseInt(((EditText) findViewById(R.id.max_zoom_edit)).getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Invalid zoom entered", Toast.LENGTH_LONG).show();
            return;
        }
        if (minZoom < serverMinZoom || maxZoom > serverMaxZoom || minZoom > maxZoom) {
            Toast.makeText(this, "Zoom levels must be from " + serverMinZoom + " to " + serverMaxZoom
                    + ", min not above max", Toast.LENGTH_LONG).show();
            return;
        }
        double minLat, minLon, maxLat, maxLon;
        try {
            minLat = parseCoordinate(((EditText) findViewById(R.id.min_lat_edit)).getText().toString());
            minLon = parseCoordinate(((EditText) findViewById(R.id.min_lon_edit)).getText().toString());
            maxLat = parseCoordinate(((EditText) findViewById(R.id.max_lat_edit)).getText().toString());
            maxLon = parseCoordinate(((EditText) findViewById(R.id.max_lon_edit)).getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Invalid numeric value(s) entered", Toast.LENGTH_LONG).show();
            return;
        }
        downloadName = name;
        cancelled = false;
        TextView statusView = (TextView) findViewById(R.id.percentage);
        new AlertDialog.Builder(this).setTitle("Download map tiles")
                .setMessage("Download zoom levels " + minZoom + " to " + maxZoom + " of this area into MapTiles/" + name + " ?")
                .setPositiveButton("Yes", new TileDownloadConfirmListener(this, new File(getExternalFilesDir(null), "MapTiles/" + name),
                        statusView, this, url, name, minZoom, maxZoom, minLat, minLon, maxLat, maxLon))
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * A byte count for people: "512 bytes", "3.4 KB", "1.2 MB".
     */
    public static String formatSize(double bytes) {
        if (bytes < 1024) {
            return Long.toString((long) bytes) + " bytes";
        }
        if (bytes < 1024 * 1024) {
            return String.format("%.1f KB", bytes / 1024);
        }
        return String.format("%.1f MB", bytes / (1024 * 1024));
    }

    /**
     * Reads a typed latitude or longitude in decimal degrees. A ',' decimal separator, which the
     * map page's DecimalFormat writes in some locales, counts as '.'. Anything else that is not a
     * number, an empty field included, throws NumberFormatException.
     */
    public static double parseCoordinate(String s) {
        return Double.parseDouble(s.trim().replace(',', '.'));
    }
}
