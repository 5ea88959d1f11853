/*
 * Robolectric tests that drive the map download screen end to end. Each test starts a local tile
 * server and stores it in shared preferences as the only tile server. It then opens the phone app
 * with a simulated GPS fix, the map screen, and from the map's menu the download screen, typing
 * into fields and clicking buttons. Downloads run off the main thread, so download() polls until
 * the screen drops its progress handler, idling the main looper so posted updates run. Results are
 * read from the screen's counter and status text, PNG files under the external files folder,
 * toasts and the latest dialog.
 */
package norvolin.garrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servers.TileServer;

/**
 * The Download map screen as the Google map screen opens it (menu item downloadMap) with the
 * visible area of the map, downloading from the tile server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadMapTilesTest {

    private TileServer server;
    private Application app;
    /**
     * Kept so a test can pause and resume the map screen after the download screen finishes.
     */
    private ActivityController<GoogleMapViewActivity> map;

    @Before
    public void startTileServer() throws Exception {
        server = new TileServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Committed synchronously before any activity starts, so screens read these values when
        // they are created: the hint is off and server 1 (index 0) points at the local server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ShowGoogleMapHint", false)
                .putInt("TileServerCount", 1).putInt("TileServerIndex", 0)
                .putString("TileServerName1", "Local").putString("TileServerURL1", server.url).commit();
    }

    @After
    public void stopTileServer() {
        server.stop();
    }

    /** The phone app with a fix, its map centred there, and the Download map screen opened from it. */
    private DownloadMapTiles openDownload() {
        GarreLinFreeActivity main = GoogleMapViewActivityTest.startPhoneApp();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.8568);
        fix.setLongitude(151.2153);
        fix.setAccuracy(5.0f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling delivers the fix before the map screen opens, so the map's visible area surrounds
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        map = GoogleMapViewActivityTest.open(main, R.id.googleMapScreen, GoogleMapViewActivity.class);
        return GoogleMapViewActivityTest.open(map.get(), R.id.downloadMap, DownloadMapTiles.class).get();
    }

    private static void type(DownloadMapTiles screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static AlertDialog dialog() {
        // Returns whichever dialog was shown last, so callers read it right after the click that
        // opens it.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Download, then Yes; returns when the task has ended (it drops the progress handler). */
    private static void download(DownloadMapTiles screen, boolean cancel) throws InterruptedException {
        screen.findViewById(R.id.ok_download_tiles_button).performClick();
        // The download button only asks for confirmation; the positive button starts the work.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the start posted to the main thread, so a cancel click lands on a download
        // that is already running.
        shadowOf(Looper.getMainLooper()).idle();
        if (cancel) {
            screen.findViewById(R.id.cancel_tile_download_button).performClick();
        }
        // Waits at most 600 × 50 ms = 30 s. On timeout it returns anyway, and the caller's
        // assertions report the failure.
        for (int i = 0; i < 600 && screen.progressHandler != null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String status(DownloadMapTiles screen) {
        return ((TextView) screen.findViewById(R.id.percentage)).getText().toString();
    }

    /** Tiles of a level as the screen counts them: the area's nearest tile corners, one tile of margin on each side. */
    private static int tiles(int z, double minLat, double minLon, double maxLat, double maxLon) {
        // n is the tile count per axis; at zoom 15 it is 32768.
        double n = Math.pow(2, z);
        // Adding 0.5 and truncating rounds a non-negative coordinate to the nearest tile corner:
        // at zoom 1, longitude 0 gives 180/360 × 2 + 0.5 = 1.5, so 1.
        int west = (int) ((minLon + 180) / 360 * n + 0.5);
        int east = (int) ((maxLon + 180) / 360 * n + 0.5);
        // Web Mercator row; rows grow southward, so maxLat gives the smaller (north) row.
        int north = (int) ((1 - Math.log(Math.tan(Math.toRadians(maxLat)) + 1 / Math.cos(Math.toRadians(maxLat))) / Math.PI) / 2 * n + 0.5);
        int south = (int) ((1 - Math.log(Math.tan(Math.toRadians(minLat)) + 1 / Math.cos(Math.toRadians(minLat))) / Math.PI) / 2 * n + 0.5);
        // Each +3 is +1 for an inclusive range plus one margin tile on each side, so an area whose
        // corners round to a single point still counts 3 × 3 = 9.
        return (east - west + 3) * (south - north + 3);
    }

    private static double number(DownloadMapTiles screen, int field) {
        // Throws NumberFormatException on text that is not a number; used here only on the
        // prefilled bounds.
        return Double.parseDouble(((EditText) screen.findViewById(field)).getText().toString());
    }

    @Test
    public void downloadsTheVisibleAreaForTheMapScreen() throws Exception {
        DownloadMapTiles screen = openDownload();
        double minLat = number(screen, R.id.min_lat_edit);
        double minLon = number(screen, R.id.min_lon_edit);
        double maxLat = number(screen, R.id.max_lat_edit);
        double maxLon = number(screen, R.id.max_lon_edit);
        // The prefilled bounds must contain the fix, showing the screen received the map's visible
        // area.
        assertTrue(minLat < -33.8568 && -33.8568 < maxLat && minLon < 151.2153 && 151.2153 < maxLon);
        type(screen, R.id.map_name_edit, "Harbour");
        type(screen, R.id.min_zoom_edit, "15");
        type(screen, R.id.max_zoom_edit, "16");
        download(screen, false);

        int level15 = tiles(15, minLat, minLon, maxLat, maxLon);
        int level16 = tiles(16, minLat, minLon, maxLat, maxLon);
        assertEquals(level15 + level16, screen.tilesDownloaded);
        assertTrue(status(screen), status(screen).startsWith((level15 + level16) + " tiles downloaded"));
        // Tiles land in MapTiles/<map name>/<zoom>, and only .png names are counted.
        File folder = new File(app.getExternalFilesDir(null), "MapTiles/Harbour");
        assertEquals(level15, new File(folder, "15").list((dir, name) -> name.endsWith(".png")).length);
        assertEquals(level16, new File(folder, "16").list((dir, name) -> name.endsWith(".png")).length);

        // back on the map screen, its offline layer shows the new tiles
        screen.finish();
        // Pause and resume make the map screen reload its offline layer; idling for a second lets
        // delayed posts run.
        map.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(map.get().map.delegate.groundOverlays.isEmpty());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        DownloadMapTiles screen = openDownload();
        type(screen, R.id.map_name_edit, "Big");
        type(screen, R.id.min_zoom_edit, "15");
        // Four levels keep the download running long enough for the cancel to arrive first. The
        // check is only that fewer tiles came down than level 18 alone holds.
        type(screen, R.id.max_zoom_edit, "18");
        download(screen, true);
        assertEquals("Cancelled !", status(screen));
        assertTrue(screen.tilesDownloaded < tiles(18, number(screen, R.id.min_lat_edit), number(screen, R.id.min_lon_edit),
                number(screen, R.id.max_lat_edit), number(screen, R.id.max_lon_edit)));
    }

    @Test
    public void tilesTheServerDoesNotHaveEndInFailure() throws Exception {
        DownloadMapTiles screen = openDownload();
        // at the date line the margin reaches past the last column of the world, which no server has
        type(screen, R.id.min_lon_edit, "179.5");
        // At zoom 3, n = 8 and both bounds give (359.x / 360 × 8 + 0.5) → 8, so the margin spans
        // columns 7 to 9, while the world has columns 0 to 7.
        type(screen, R.id.max_lon_edit, "179.9");
        type(screen, R.id.map_name_edit, "Edge");
        type(screen, R.id.min_zoom_edit, "3");
        type(screen, R.id.max_zoom_edit, "3");
        download(screen, false);
        assertEquals("Download failed !", status(screen));
        // The failure shows both in the status line and as the title of a dialog.
        assertEquals("Download failed !", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void aCoordinateThatIsNoNumberIsRefused() {
        DownloadMapTiles screen = openDownload();
        // Double.parseDouble cannot read this text, so the screen must refuse it.
        type(screen, R.id.min_lat_edit, "33 south");
        type(screen, R.id.map_name_edit, "Harbour");
        type(screen, R.id.min_zoom_edit, "15");
        type(screen, R.id.max_zoom_edit, "15");
        // The dialog from before the click; assertSame then proves no confirmation dialog was
        // opened.
        Object before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.ok_download_tiles_button).performClick();
        assertEquals("Invalid numeric value(s) entered", ShadowToast.getTextOfLatestToast());
        // no download question opens
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Edit on the selected server, its zoom range as the edit dialog shows it; the dialog is left with Cancel. */
    private static String zoomRange(DownloadMapTiles screen) {
        // Opens the server list dialog; item 1 is Edit, which opens a dialog for the selected
        // server.
        screen.onTileServers(null);
        shadowOf(dialog()).clickOnItem(1);
        AlertDialog edit = dialog();
        String range = ((EditText) edit.findViewById(R.id.edit_server_min)).getText() + "-"
                + ((EditText) edit.findViewById(R.id.edit_server_max)).getText();
        // Cancel closes the edit dialog without saving, so reading the range changes nothing.
        edit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return range;
    }

    @Test
    public void zoomRangesStayWithTheirServersWhenOneIsDeleted() {
        // Server 1 gets range 5–9 and a second server "Sea" gets 3–12, while the selected index
        // stays 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("TileServerCount", 2)
                .putInt("TileServerMinZoom1", 5).putInt("TileServerMaxZoom1", 9)
                .putString("TileServerName2", "Sea").putString("TileServerURL2", server.url)
                .putInt("TileServerMinZoom2", 3).putInt("TileServerMaxZoom2", 12).commit();
        DownloadMapTiles screen = openDownload();
        screen.onTileServers(null);
        // Item 2, confirmed with the positive button, deletes the selected server "Local". The
        // edit dialog must then show Sea's 3–12, not the 5–9 stored under slot 1.
        shadowOf(dialog()).clickOnItem(2);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3-12", zoomRange(screen));

        screen.onTileServers(null);
        // Item 0 adds a server from a name and URL, with no zoom range typed.
        shadowOf(dialog()).clickOnItem(0);
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.edit_waypoint_name)).setText("Hill");
        ((EditText) add.findViewById(R.id.edit_server_url)).setText(server.url);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The added server becomes the selected one, and with no range given it shows 0–18.
        assertEquals("0-18", zoomRange(screen));
    }
}
