package norvolin.garrelin;

import static norvolin.garrelin.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.graphics.Paint;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import app.garrelin.ui.Waypoint;
import app.garrelin.ui.WaypointUtils;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import M1.MarkerHandle;
import M1.PolylineBuilder;

/** What a new install meets from the launcher: its stores, routes, limits, declination, reference set, messages. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenFirstStartTest {

    private static SharedPreferences prefs(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private static GarreLinFreeActivity threeWaypoints() {
        GarreLinFreeActivity activity = start();
        String[] names = {"A", "B", "C"};
        for (int i = 0; i < names.length; i++) {
            fix(300 * i, 0);
            mark(activity, names[i]);
        }
        return activity;
    }

    /** How many lines a view draws. */
    private static int lines(View view) {
        int[] count = {0};
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                count[0]++;
            }
        });
        return count[0];
    }

    @Test
    public void aRouteOfThreeMarkedWaypointsSurvivesTheSettingsAndIsFollowedAndDrawn() {
        GarreLinFreeActivity activity = threeWaypoints();
        menu(activity, R.id.setRoute);
        pick("A");
        pick("B");
        pick("C");
        pick("Finish");
        // back from the settings screen, the main screen reloads the store
        menu(activity, R.id.settings);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("B", activity.waypoints.get(0).routeNote);
        assertEquals(LAT, activity.waypoints.get(0).latitude, 1e-7);

        menu(activity, R.id.waypointList);
        pick("A");
        pick("Goto");
        GarreLinGotoActivity gotoScreen = PhoneApp.started(activity);
        gotoScreen.onOptionsItemSelected(new RoboMenuItem(R.id.goto_stepforward));
        assertEquals("B", gotoScreen.getSharedPreferences("GotoMapPref", 0).getString("TargetWaypoint", ""));

        // the map layers' Route box, then the map screen's line from A to C
        ActivityController<GoogleMapViewActivity> map = GoogleMapViewActivityTest.open(activity, R.id.googleMapScreen, GoogleMapViewActivity.class);
        MapLayersActivity layers = GoogleMapViewActivityTest.open(map.get(), R.id.editTracklog, MapLayersActivity.class).get();
        map.pause();
        layers.findViewById(R.id.chkRoute).performClick();
        layers.finish();
        map.resume();
        fix(900, 0);
        PolylineBuilder route = null;
        for (PolylineBuilder line : map.get().map.delegate.polylines)
            if (line.color == Color.CYAN)
                route = line;
        assertEquals(4, route.points.size());
        assertEquals(LAT + 600 / 111195.0, route.points.get(3).latitude, 1e-6);

        // the drawn map draws its two legs until 'Show / hide route' hides them
        GarreLinMapActivity drawn = GoogleMapViewActivityTest.open(activity, R.id.simpleMap, GarreLinMapActivity.class).get();
        int withRoute = lines(drawn.mapView);
        drawn.onOptionsItemSelected(new RoboMenuItem(R.id.show_route));
        assertEquals(2, withRoute - lines(drawn.mapView));
    }

    @Test
    public void projectAndIntersectionRefuseAFourthWaypointInTheFreeVersion() {
        GarreLinFreeActivity activity = threeWaypoints();
        menu(activity, R.id.projectWaypoint);
        assertEquals("Limitation reached", shadowOf(dialog()).getTitle().toString());
        dialog().dismiss();
        menu(activity, R.id.intersectWaypoint);
        assertEquals("Limitation reached", shadowOf(dialog()).getTitle().toString());
        assertEquals(3, WaypointUtils.getWaypointCount(activity, true));
    }

    @Test
    public void theFirstFixSetsTheDeclination() {
        GarreLinFreeActivity activity = start();
        Location first = fix(0, 0);
        float expected = new GeomagneticField((float) first.getLatitude(), (float) first.getLongitude(), (float) first.getAltitude(), first.getTime()).getDeclination();
        assertEquals(expected, prefs(activity).getFloat("MagDeclination", 0), 0.01);
        assertTrue(Math.abs(expected) > 5);
    }

    private static boolean importShown(GarreLinFreeActivity activity) {
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.exitButton)).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.importReferenceSet).isVisible();
    }

    @Test
    public void thePaidVersionImportsAReferenceSetThatBothMapsShowUntilItIsCleared() throws Exception {
        GarreLinFreeActivity activity = start();
        assertFalse(importShown(activity));
        // behind the licence check
        activity.isLiteVersion = false;
        assertTrue(importShown(activity));
        FileScreensTest.write(activity.getExternalFilesDir(null), "Walk.gpx", FileScreensTest.gpx("Summit", -33.85, 151.21));
        menu(activity, R.id.importReferenceSet);
        FileListActivity files = PhoneApp.started(activity);
        files.checkBoxes.get(0).performClick();
        files.Import(files.checkBoxes.get(0));
        PhoneApp.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, WaypointUtils.getWaypointCount(activity, false));
        assertEquals(0, WaypointUtils.getWaypointCount(activity, true));

        GoogleMapViewActivity map = GoogleMapViewActivityTest.open(activity, R.id.googleMapScreen, GoogleMapViewActivity.class).get();
        boolean onMap = false;
        for (MarkerHandle m : map.map.delegate.markers)
            onMap |= "Summit".equals(m.title);
        assertTrue(onMap);
        GarreLinMapActivity drawn = GoogleMapViewActivityTest.open(activity, R.id.simpleMap, GarreLinMapActivity.class).get();
        assertTrue(PhoneApp.drawn(drawn.mapView).contains("Summit"));

        menu(activity, R.id.clearReferenceSet);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, WaypointUtils.getWaypointCount(activity, false));
        assertFalse(PhoneApp.drawn(drawn.mapView).contains("Summit"));
    }

    private static AlertDialog shown(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && title.equals(shadowOf(d).getTitle().toString()))
                return (AlertDialog) d;
        return null;
    }

    @Test
    public void eachMessageShowsWhereItsKeySaysUntilItsButtonTurnsItOff() {
        Waypoint old = new Waypoint();
        old.name = "Old";
        old.latitude = LAT;
        old.longitude = LON;
        // a store of the old float layout, as an earlier version left it
        WaypointUtils.appendWaypoint(org.robolectric.RuntimeEnvironment.getApplication(), old);
        start();
        String[] titles = {"Storage", "Track log", "Data model"};
        for (String title : titles) {
            shown(title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        ShadowDialog.reset();
        GarreLinFreeActivity again = start();
        for (String title : titles)
            assertNull(title, shown(title));
        // a new store takes the full-precision layout, so the data-model notice has no cause
        assertTrue(again.getSharedPreferences("BreadcrumbPref", 0).getBoolean("HighPrecision", false));
    }
}
