/*
 * Drives the Google map screen from the main screen: markers, polylines and ground overlays are
 * read from the map delegate's lists, and its callbacks are triggered directly, as a long press on
 * the map, a tap on a marker or a long press on an info window. Before each test, location
 * permission is granted, ShowGoogleMapHint is stored as false, and two waypoints and a three-point
 * track are saved. The static helpers open, started and startPhoneApp launch screens the way
 * Android would and idle the main looper, and other test classes in this package reuse them.
 * Dialog flows are followed through the latest AlertDialog, and each press advances the looper
 * past the map's refresh.
 */
package norvolin.garrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.garrelin.ui.PositionFix;
import app.garrelin.ui.Waypoint;
import app.garrelin.ui.WaypointUtils;
import delegates.GoogleMapDelegate;
import M1.MarkerHandle;

/**
 * The Google map screen as the main screen opens it (menu item googleMapScreen), on the maps
 * stand-in: what it shows and the jobs of its long presses, waypoint menu and map layers.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapViewActivityTest {

    /**
     * Set before each test and used to read back stored waypoints and files.
     */
    private Application app;

    @Before
    public void storeWaypointsAndTrack() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ShowGoogleMapHint", false).commit();
        WaypointUtils.appendWaypoint(app, waypoint("Hut", -33.85, 151.21));
        WaypointUtils.appendWaypoint(app, waypoint("Lake", -33.86, 151.22));
        SharedPreferences.Editor track = WaypointUtils.getBreadcrumbEditor(app, true);
        for (int i = 0; i < 3; i++) {
            PositionFix p = new PositionFix();
            // Each breadcrumb steps 0.001 degrees south and 0.001 degrees east from the Hut
            // waypoint.
            p.latitude = -33.85 - 0.001 * i;
            p.longitude = 151.21 + 0.001 * i;
            p.joined = i > 0;
            WaypointUtils.putBreadcrumb(track, i, p, false);
        }
        WaypointUtils.setBreadcrumbCount(app, track, 3);
    }

    private static Waypoint waypoint(String name, double lat, double lon) {
        Waypoint w = new Waypoint();
        w.name = name;
        w.latitude = lat;
        w.longitude = lon;
        return w;
    }

    /** Opens the screen of a menu item and lets its map get ready. */
    static <T extends Activity> ActivityController<T> open(Activity from, int menuItem, Class<T> screen) {
        from.onOptionsItemSelected(new RoboMenuItem(menuItem));
        return started(from, screen);
    }

    /** Starts the screen that from asked for last, as Android does. */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the captured intent so it gets the caller's extras; the 1.5 s
        // of idling lets delayed startup work, such as the map becoming ready, run.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return controller;
    }

    static GarreLinFreeActivity startPhoneApp() {
        Application app = RuntimeEnvironment.getApplication();
        // A MAIN intent naming the class launches the main screen as the launcher would.
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClassName(app, GarreLinFreeActivity.class.getName());
        GarreLinFreeActivity main = Robolectric.buildActivity(GarreLinFreeActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static ActivityController<GoogleMapViewActivity> openMapScreen() {
        ActivityController<GoogleMapViewActivity> map = open(startPhoneApp(), R.id.googleMapScreen, GoogleMapViewActivity.class);
        // A null map means the map-ready callback never ran during the idle period in started.
        assertNotNull("the map got ready", map.get().map);
        return map;
    }

    static GoogleMapViewActivity openMap() {
        return openMapScreen().get();
    }

    /**
     * Counts markers whose tag equals the boxed kind; the tests count waypoint markers with kind
     * 1, since two stored waypoints give two of them.
     */
    private static int markers(GoogleMapDelegate map, int kind) {
        int n = 0;
        for (MarkerHandle m : map.markers) {
            if (Integer.valueOf(kind).equals(m.tag)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void showsStoredWaypointsAndTrack() {
        GoogleMapDelegate map = openMap().map.delegate;
        // One polyline holding four points is expected for the three stored breadcrumbs.
        assertEquals(2, markers(map, 1));
        assertEquals(1, map.polylines.size());
        assertEquals(4, map.polylines.get(0).points.size());
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // the map refreshes every 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void longPressAddsAStoredWaypoint() {
        GoogleMapViewActivity activity = openMap();
        // The first dialog offers this point (positive) or the current location (neutral); the
        // second asks for the name.
        activity.map.delegate.longClick(new LatLng(-33.87, 151.23));
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.edit1)).setText("Camp");
        press(DialogInterface.BUTTON_POSITIVE);
        Waypoint stored = WaypointUtils.findWaypointByName(app, "Camp");
        assertEquals(-33.87, stored.latitude, 1e-4);
        assertEquals(151.23, stored.longitude, 1e-4);
        assertEquals(3, markers(activity.map.delegate, 1));
    }

    @Test
    public void longPressForCurrentLocationWithoutAFixIsRefused() {
        GoogleMapViewActivity activity = openMap();
        activity.map.delegate.longClick(new LatLng(-33.87, 151.23));
        // No fix has been recorded, so choosing the current location shows a toast and nothing is
        // stored.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Current location could not be determined", ShadowToast.getTextOfLatestToast());
        assertEquals(2, WaypointUtils.getWaypointCount(app, true));
    }

    /**
     * Returns the first marker with that title, or null when there is none.
     */
    private static MarkerHandle marker(GoogleMapDelegate map, String title) {
        for (MarkerHandle m : map.markers) {
            if (title.equals(m.title)) {
                return m;
            }
        }
        return null;
    }

    /** Opens the menu of a waypoint as the user does: a tap on its marker, a long press on its info window. */
    private static void waypointMenu(GoogleMapViewActivity activity, String name, int item) {
        activity.map.delegate.clickMarker(marker(activity.map.delegate, name));
        activity.map.delegate.longClickInfoWindow();
        // Item 4 renames and item 5 deletes; the idle call lets the chosen dialog appear.
        shadowOf(dialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void waypointMenuRenamesAndDeletes() {
        GoogleMapViewActivity activity = openMap();
        waypointMenu(activity, "Hut", 4);
        ((EditText) dialog().findViewById(R.id.edit_waypoint_name)).setText("Shelter");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(-33.85, WaypointUtils.findWaypointByName(app, "Shelter").latitude, 1e-4);
        assertNotNull(marker(activity.map.delegate, "Shelter"));

        waypointMenu(activity, "Lake", 5);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, WaypointUtils.getWaypointCount(app, true));
        assertNull(WaypointUtils.findWaypointByName(app, "Lake"));
    }

    @Test
    public void waypointLayerSwitchedOffRemovesTheirMarkers() {
        ActivityController<GoogleMapViewActivity> map = openMapScreen();
        MapLayersActivity layers = open(map.get(), R.id.editTracklog, MapLayersActivity.class).get();
        // The map is paused while the layers screen is in front and resumed after it closes, so
        // that the resume makes the map apply the changed layers.
        map.pause();
        layers.findViewById(R.id.lblWaypoints).performClick();
        layers.finish();
        map.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, markers(map.get().map.delegate, 1));
        // Only the waypoint layer is switched off, so the track's polyline stays.
        assertEquals(1, map.get().map.delegate.polylines.size());
    }

    @Test
    public void snapshotSavesAPictureOfTheMapAndSharesIt() {
        GoogleMapViewActivity activity = openMap();
        // The snapshot is saved under Screenshots and shared through a chooser that wraps a send
        // intent.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.selectFromMap));
        shadowOf(Looper.getMainLooper()).idle();
        File[] pictures = new File(app.getExternalFilesDir(null), "Screenshots").listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picture = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI under the app's provider authority, whose path ends
        // with the saved file's name.
        assertEquals("norvolin.garrelin.provider", picture.getAuthority());
        assertTrue(picture.getPath().endsWith("/" + pictures[0].getName()));
    }

    @Test
    public void positionInfoWindowReadsAsWaypointProperties() {
        GarreLinFreeActivity main = MainScreen.start();
        // The info window is expected to show 33° 51.408' S and 151° 12.918' E, that is 51.408/60
        // = 0.8568 and 12.918/60 = 0.2153, or -33.8568, 151.2153.
        MainScreen.fix(0, 0);
        GoogleMapViewActivity activity = open(main, R.id.googleMapScreen, GoogleMapViewActivity.class).get();
        activity.map.delegate.clickMarker(marker(activity.map.delegate, "Current location"));
        activity.map.delegate.longClickInfoWindow();
        // E 334901, N 6252289 in zone 56H
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Easting = 334901\nNorthing = 6252289\n"));
        // Setting LatLong to true switches the next info window from UTM to degrees and minutes.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LatLong", true).commit();
        activity.map.delegate.longClickInfoWindow();
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Latitude = 33° 51.408' S\nLongitude = 151° 12.918' E\n"));
    }

    @Test
    public void imageRegisteredAsAMapShowsAtItsEdges() throws Exception {
        // The picture goes into its own folder under MapTiles, where the download screen lists it.
        File folder = new File(app.getExternalFilesDir(null), "MapTiles/Harbour");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "harbour.png"))) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GarreLinFreeActivity main = startPhoneApp();
        // behind the licence check: the free version hides Download map
        main.isLiteVersion = false;
        ActivityController<GoogleMapViewActivity> map = open(main, R.id.googleMapScreen, GoogleMapViewActivity.class);
        DownloadMapTiles screen = open(map.get(), R.id.downloadMap, DownloadMapTiles.class).get();
        // The map is paused while the download screen is in front, then resumed after it closes,
        // so the new overlay is loaded on resume.
        map.pause();
        ((Spinner) screen.findViewById(R.id.offline_map_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Map image not registered", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.map_top_lat_edit)).setText("-33.85");
        ((EditText) dialog().findViewById(R.id.map_left_lon_edit)).setText("151.20");
        ((EditText) dialog().findViewById(R.id.map_bottom_lat_edit)).setText("-33.87");
        ((EditText) dialog().findViewById(R.id.map_right_lon_edit)).setText("151.22");
        // The corners were given as top, left, bottom and right, so the overlay's southwest corner
        // is bottom-left (-33.87, 151.20) and its northeast corner is top-right (-33.85, 151.22).
        press(DialogInterface.BUTTON_POSITIVE);
        screen.finish();
        map.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LatLngBounds bounds = map.get().map.delegate.groundOverlays.get(0).bounds;
        assertEquals(-33.87, bounds.southwest.latitude, 1e-9);
        assertEquals(151.20, bounds.southwest.longitude, 1e-9);
        assertEquals(-33.85, bounds.northeast.latitude, 1e-9);
        assertEquals(151.22, bounds.northeast.longitude, 1e-9);
    }
}
