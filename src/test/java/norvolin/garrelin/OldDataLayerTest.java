/*
 * Exercises the older static data layer on a plain Robolectric activity. Database stores and reads
 * waypoints and track log points in two sets picked by a boolean. Delete asks through dialogs.
 * Export writes KML or GPX, which ReadKML and Import read back. Most tests start from storeSession
 * and compare values field by field after a round trip.
 */
package norvolin.garrelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The older data layer: Database, Delete, Export, ReadKML, Import.
 */
@RunWith(RobolectricTestRunner.class)
public class OldDataLayerTest {

    /**
     * JUnit makes a new instance for each test, so each test has its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Fills only the fields the tests compare.
     */
    private static Waypoint waypoint(String name, double lat, double lon, double alt, long time, String desc, String symbol) {
        Waypoint wp = new Waypoint();
        wp.sName = name;
        wp.dLatWGS84 = lat;
        wp.dLonWGS84 = lon;
        wp.dAlt = alt;
        wp.nTime = time;
        wp.sDesc = desc;
        wp.sSymbol = symbol;
        return wp;
    }

    private static TracklogPoint point(double lat, double lon, double alt, long time, boolean join) {
        TracklogPoint tp = new TracklogPoint();
        tp.dLatWGS84 = lat;
        tp.dLonWGS84 = lon;
        tp.dAlt = alt;
        tp.nTime = time;
        tp.bJoin = join;
        return tp;
    }

    /** Two waypoints, and a track log of two lines: two points, then one. */
    private void storeSession() {
        // Emptying the true set first makes the counts below exact.
        Database.deleteAllWaypoints(activity, true);
        Database.deleteAllTracklogs(activity, true);
        Database.addSingleWaypoint(activity, true, waypoint("Camp", -33.8567, 151.2153, 20.5, 1678875630000L, "Tent", "camp.png"));
        Database.addSingleWaypoint(activity, true, waypoint("Lookout", -33.86, 151.22, 80, 1678879230000L, "", ""));
        Database.addSingleTracklogPoint(activity, true, point(-33.85, 151.21, 10, 1678875000000L, true));
        Database.addSingleTracklogPoint(activity, true, point(-33.851, 151.211, 12, 1678875060000L, true));
        Database.addSingleTracklogPoint(activity, true, point(-33.86, 151.22, 15, 1678878000000L, false));
    }

    /**
     * Item 1 deletes all waypoints and item 2 all track logs, as the titles checked below show;
     * the activity is passed as both arguments.
     */
    private void chooseDelete(int item) {
        Delete.Delete(activity, activity);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Idling the main looper lets whatever the click posts finish before the checks.
     */
    private void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletingAsksFirstAndRemovesOnlyWhatWasChosen() {
        storeSession();
        chooseDelete(1);
        assertEquals("Delete all waypoints", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Negative cancels, so both waypoints stay.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, Database.getWaypointCount(activity, true));

        chooseDelete(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Database.getWaypointCount(activity, true));
        // Deleting waypoints leaves the three track points alone.
        assertEquals(3, Database.getTracklogPointCount(activity, true));

        chooseDelete(2);
        assertEquals("Delete all track logs", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Database.getTracklogPointCount(activity, true));
    }

    @Test
    public void aWaypointAndATrackPointComeBackAsStored() {
        Database.deleteAllWaypoints(activity, true);
        Database.deleteAllTracklogs(activity, true);
        // A float keeps about seven significant digits, an error near 1e-5 at 151 degrees, so the
        // 1e-9 tolerance shows the eight decimals survive as doubles.
        Waypoint wp = waypoint("Camp", -33.85678912, 151.21534567, 20.25, 1678875630000L, "Tent", "camp.png");
        wp.sForward = "Lookout";
        wp.fOdometer = 12.5f;
        Database.addSingleWaypoint(activity, true, wp);
        Database.addSingleTracklogPoint(activity, true, point(-33.85123456, 151.21987654, 10.5, 1678875000000L, false));

        Waypoint back = Database.getWaypoint(activity, true, "Camp");
        assertEquals(-33.85678912, back.dLatWGS84, 1e-9);
        assertEquals(151.21534567, back.dLonWGS84, 1e-9);
        assertEquals(20.25, back.dAlt, 1e-9);
        assertEquals(1678875630000L, back.nTime);
        assertEquals("Tent", back.sDesc);
        assertEquals("camp.png", back.sSymbol);
        assertEquals("Lookout", back.sForward);
        // 12.5 is exact in binary, so it must come back exactly.
        assertEquals(12.5f, back.fOdometer, 0);

        ArrayList<TracklogPoint> track = Database.getAllTracklogPoints(activity, true);
        assertEquals(1, track.size());
        assertEquals(-33.85123456, track.get(0).dLatWGS84, 1e-9);
        assertEquals(151.21987654, track.get(0).dLonWGS84, 1e-9);
        assertEquals(10.5, track.get(0).dAlt, 1e-9);
        assertEquals(1678875000000L, track.get(0).nTime);
        // A lone point's false join flag comes back unchanged.
        assertEquals(false, track.get(0).bJoin);
    }

    @Test
    public void anExportedKmlFileReadsBackThroughReadKML() {
        storeSession();
        File kml = new File(activity.getExternalFilesDir(null), "session.kml");
        Export.WriteWaypointsToKML(activity, kml, "session.kml", "", "", true, true, false, null, "", true, false);

        // ReadKML parses the exported file, and the waypoints keep their stored order.
        ReadKML read = new ReadKML(kml);
        assertEquals(2, read.m_vPoints.size());
        Waypoint camp = read.m_vPoints.get(0);
        assertEquals("Camp", camp.sName);
        assertEquals(-33.8567, camp.dLatWGS84, 1e-9);
        assertEquals(151.2153, camp.dLonWGS84, 1e-9);
        assertEquals(20.5, camp.dAlt, 1e-9);
        // The time comes back to the millisecond, along with position and altitude.
        assertEquals(1678875630000L, camp.nTime);
        assertEquals("Lookout", read.m_vPoints.get(1).sName);

        assertEquals(3, read.m_vBreadcrumbs.size());
        assertEquals(-33.851, read.m_vBreadcrumbs.get(1).dLatWGS84, 1e-9);
        assertEquals(151.22, read.m_vBreadcrumbs.get(2).dLonWGS84, 1e-9);
        assertEquals(15, read.m_vBreadcrumbs.get(2).dAlt, 1e-9);
        // ReadKML sets the join flags by line, not as stored: the first point of each line reads
        // false and a point joined to the one before reads true. So stored true, true, false comes
        // back false, true, false.
        assertEquals(false, read.m_vBreadcrumbJoin.get(0));
        assertEquals(true, read.m_vBreadcrumbJoin.get(1));
        assertEquals(false, read.m_vBreadcrumbJoin.get(2));
    }

    @Test
    public void anExportedGpxFileImportsIntoTheReferenceSet() {
        storeSession();
        // The false set, the reference set of the test name, is emptied so that all it holds
        // afterwards came from the import.
        Database.deleteAllWaypoints(activity, false);
        Database.deleteAllTracklogs(activity, false);
        File gpx = new File(activity.getExternalFilesDir(null), "session.gpx");
        Export.WriteWaypointsToGPX(activity, gpx, "session.gpx", "", "", true, true, null, "", true, false);

        // Reads the GPX back in, and the reference set is checked after.
        Import.ReadWaypointsStatic(activity, new ArrayList<Waypoint>(), 0, false, 0, 0, false, gpx, gpx.getPath(), true);
        ArrayList<Waypoint> ref = Database.getAllWaypoints(activity, false);
        assertEquals(2, ref.size());
        Waypoint camp = ref.get(0);
        assertEquals("Camp", camp.sName);
        // The GPX round trip also keeps the description and symbol.
        assertEquals("Tent", camp.sDesc);
        assertEquals("camp.png", camp.sSymbol);
        assertEquals(-33.8567, camp.dLatWGS84, 1e-9);
        assertEquals(151.2153, camp.dLonWGS84, 1e-9);
        assertEquals(20.5, camp.dAlt, 1e-9);
        assertEquals(1678875630000L, camp.nTime);
        assertEquals("Lookout", ref.get(1).sName);

        ArrayList<TracklogPoint> track = Database.getAllTracklogPoints(activity, false);
        assertEquals(3, track.size());
        assertEquals(-33.851, track.get(1).dLatWGS84, 1e-9);
        assertEquals(1678878000000L, track.get(2).nTime);
        // The join flags read true for the second point and false for the third, which starts the
        // second line.
        assertEquals(true, track.get(1).bJoin);
        assertEquals(false, track.get(2).bJoin);
    }
}
