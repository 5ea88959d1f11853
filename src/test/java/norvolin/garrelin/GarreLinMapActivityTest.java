/*
 * Opens the drawn map from the main screen with two stored waypoints and a three-point track, then
 * renders its view into bitmaps with native graphics and compares pixels where the map should
 * place each item. The place helper repeats the view's own projection from the activity's originX,
 * originY, panX, panY and scale, so a change to that projection has to be made here too. Synthetic
 * touch events check that a drag shifts the pan by pixels divided by scale and that spreading two
 * fingers changes the zoom by the ratio of their spacing. A menu toggle is checked by comparing
 * pictures taken before and after it.
 */
package norvolin.garrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import app.garrelin.ui.PositionFix;
import app.garrelin.ui.Waypoint;
import app.garrelin.ui.WaypointUtils;

/**
 * The drawn map (GarreLinMapActivity with RouteOverlayView's map mode and MapTouchListener) as
 * the main screen opens it (menu item simpleMap).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GarreLinMapActivityTest {

    /**
     * Points are in latitude, longitude order; these same arrays are stored and are also used to
     * work out where pixels should change.
     */
    private static final double[][] WAYPOINTS = {{-33.85, 151.21}, {-33.87, 151.23}};
    private static final double[][] TRACK = {{-33.855, 151.215}, {-33.86, 151.22}, {-33.865, 151.225}};

    /**
     * Set before each test, so the tests can clear the stored data through it.
     */
    private Application app;

    /**
     * Runs before each test, so the map finds waypoints and a track already stored when it opens.
     */
    @Before
    public void storeWaypointsAndTrack() {
        app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < WAYPOINTS.length; i++) {
            Waypoint w = new Waypoint();
            w.name = "W" + i;
            w.latitude = WAYPOINTS[i][0];
            w.longitude = WAYPOINTS[i][1];
            WaypointUtils.appendWaypoint(app, w);
        }
        SharedPreferences.Editor track = WaypointUtils.getBreadcrumbEditor(app, true);
        for (int i = 0; i < TRACK.length; i++) {
            PositionFix p = new PositionFix();
            p.latitude = TRACK[i][0];
            p.longitude = TRACK[i][1];
            // Only the first breadcrumb starts the track; each later one is joined to the point
            // before it.
            p.joined = i > 0;
            WaypointUtils.putBreadcrumb(track, i, p, false);
        }
        // The count is written after the points, through the same editor that took them.
        WaypointUtils.setBreadcrumbCount(app, track, TRACK.length);
    }

    private static GarreLinMapActivity openDrawnMap() {
        return GoogleMapViewActivityTest.open(GoogleMapViewActivityTest.startPhoneApp(), R.id.simpleMap, GarreLinMapActivity.class).get();
    }

    /**
     * The view must already be laid out, because Bitmap.createBitmap throws on a zero width or
     * height.
     */
    private static Bitmap picture(View view) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    /** Where the map draws a point: x from the longitude, y from the latitude, as RouteOverlayView does. */
    private static int[] place(GarreLinMapActivity map, double[] point) {
        // The y value is flipped because screen y grows downward; for example, with an originY of
        // -33.90, a panY of 0, a scale of 10000 and a height of 800, latitude -33.85 lands at 800
        // - 500 = 300.
        return new int[] {(int) ((point[1] - map.originX + map.panX) * map.scale),
            (int) (map.mapView.getHeight() - (point[0] - map.originY + map.panY) * map.scale)};
    }

    /** Whether the two pictures differ within a few pixels of x, y (a waypoint's stamp lies up and right of its point). */
    private static boolean differsNear(Bitmap a, Bitmap b, int[] at, int right, int up) {
        // Scans a box from x to x+right and from y-up to y, skipping pixels outside the bitmap, so
        // points near the edge cannot throw.
        for (int x = at[0]; x <= at[0] + right; x++) {
            for (int y = at[1] - up; y <= at[1]; y++) {
                if (x >= 0 && y >= 0 && x < a.getWidth() && y < a.getHeight() && a.getPixel(x, y) != b.getPixel(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private int[] trackMiddle(GarreLinMapActivity map) {
        int[] a = place(map, TRACK[0]);
        int[] b = place(map, TRACK[1]);
        // The one-pixel shift left and down makes the 2 by 2 scan cover a 3 by 3 box centred on
        // the middle of the first track segment.
        return new int[] {(a[0] + b[0]) / 2 - 1, (a[1] + b[1]) / 2 + 1};
    }

    @Test
    public void drawsStoredWaypointsAndTrack() {
        GarreLinMapActivity map = openDrawnMap();
        Bitmap drawn = picture(map.mapView);
        // The stored data is cleared on the same open map, so the test relies on the view reading
        // it again each time it draws.
        WaypointUtils.clearWaypoints(app, true);
        WaypointUtils.clearBreadcrumbs(app, true);
        Bitmap empty = picture(map.mapView);
        for (double[] w : WAYPOINTS) {
            assertTrue(differsNear(drawn, empty, place(map, w), 6, 6));
        }
        assertTrue(differsNear(drawn, empty, trackMiddle(map), 2, 2));
    }

    /**
     * Reads x, y pairs, one per pointer, with ids 0 to n-1; a trailing odd value is ignored.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Meta state, button state, device, edge flags, source and flags are all 0, and the
        // precision values are 1.
        return MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void dragPansAndPinchZooms() {
        // the main screen's map button opens the drawn map on a long press
        GarreLinFreeActivity main = GoogleMapViewActivityTest.startPhoneApp();
        main.findViewById(R.id.mapButton).performLongClick();
        GarreLinMapActivity map = GoogleMapViewActivityTest.started(main, GarreLinMapActivity.class).get();
        View view = map.mapView;
        double panX = map.panX;
        double panY = map.panY;
        double scale = map.scale;
        // A drag of +50 px in x and -20 px in y must move panX by 50/scale and panY by +20/scale,
        // because screen y is flipped.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 80));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 80));
        assertEquals(panX + 50 / scale, map.panX, 1e-9);
        assertEquals(panY + 20 / scale, map.panY, 1e-9);

        // The earlier UP ended the drag, so this DOWN starts a new gesture.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger's DOWN carries pointer index 1 in the index bits of the action.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // The fingers move from 100 px apart to 200 px apart, so the scale must double.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        assertEquals(2 * scale, map.scale, 1e-6 * scale);
    }

    @Test
    public void menuToggleHidesTheTrack() {
        GarreLinMapActivity map = openDrawnMap();
        Bitmap shown = picture(map.mapView);
        map.onOptionsItemSelected(new RoboMenuItem(R.id.show_breadcrumbs));
        // Six seconds of main-looper time let the delayed work queued by the toggle run before the
        // redraw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Bitmap hidden = picture(map.mapView);
        assertTrue(differsNear(shown, hidden, trackMiddle(map), 2, 2));
        // Hiding the track must leave the waypoints loaded.
        assertNotEquals(0, map.waypoints.size());
    }
}
