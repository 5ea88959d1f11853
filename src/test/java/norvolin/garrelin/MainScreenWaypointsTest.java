/*
 * Runs the main screen's waypoint jobs through their menus and dialogs. Each test then checks what
 * WaypointUtils reads back from storage, the activity's in-memory waypoints list, or the files
 * written. Most tests start from twoWaypoints: Camp at the first fix and Creek at a fix 200 m
 * north of it, taking 111195 m to a degree of latitude. The helpers answer dialogs in the order
 * they appear, so each run of menu, pick, type and button calls must follow the screen's own flow.
 */
package norvolin.garrelin;

import static norvolin.garrelin.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import app.garrelin.ui.Waypoint;
import app.garrelin.ui.WaypointUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

/** The main screen's waypoint, route, export, import and delete jobs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenWaypointsTest {

    /**
     * Each mark takes the current fix as its position.
     */
    private GarreLinFreeActivity twoWaypoints() {
        GarreLinFreeActivity activity = start();
        fix(0, 0);
        mark(activity, "Camp");
        fix(200, 0);
        mark(activity, "Creek");
        return activity;
    }

    /**
     * Reads back through WaypointUtils, not the activity's list, so checks see what was stored.
     */
    private static ArrayList<Waypoint> stored(GarreLinFreeActivity activity) {
        return WaypointUtils.loadWaypoints(activity, true);
    }

    @Test
    public void savesTwoWaypointsAtTwoFixes() {
        ArrayList<Waypoint> stored = stored(twoWaypoints());
        assertEquals(2, stored.size());
        assertEquals("Camp", stored.get(0).name);
        assertEquals("Creek", stored.get(1).name);
        assertEquals(LAT, stored.get(0).latitude, 1e-4);
        // 200 / 111195 is about 0.0018 degrees, and the 1e-5 tolerance checks that offset.
        assertEquals(LAT + 200 / 111195.0, stored.get(1).latitude, 1e-5);
    }

    @Test
    public void renamesAndMovesAWaypoint() {
        GarreLinFreeActivity activity = twoWaypoints();
        menu(activity, R.id.waypointList);
        // Each job goes waypoint first, then action, then that action's dialog.
        pick("Camp");
        pick("Rename");
        type(R.id.editTextName, "Base");
        button(AlertDialog.BUTTON_POSITIVE);
        menu(activity, R.id.waypointList);
        pick("Creek");
        pick("Move by offsets");
        // Only the east offset is filled, so Creek should move 100 m east.
        type(R.id.east_offset_edit_text, "100");
        button(AlertDialog.BUTTON_POSITIVE);

        ArrayList<Waypoint> stored = stored(activity);
        // The renamed waypoint keeps its place at index 0.
        assertEquals("Base", stored.get(0).name);
        float[] moved = new float[1];
        // The distance from Creek's old position to its new one must be 100 m, within 1 m.
        Location.distanceBetween(LAT + 200 / 111195.0, LON, stored.get(1).latitude, stored.get(1).longitude, moved);
        assertEquals(100, moved[0], 1);
    }

    @Test
    public void routeOverTwoWaypointsGivesItsDistance() {
        GarreLinFreeActivity activity = twoWaypoints();
        menu(activity, R.id.setRoute);
        pick("Camp");
        pick("Creek");
        // Finish ends the picking, so the route is Camp then Creek.
        pick("Finish");
        float[] d = new float[1];
        // One leg, Camp to Creek, is the whole total, formatted as the dialog shows it.
        Location.distanceBetween(LAT, LON, LAT + 200 / 111195.0, LON, d);
        assertEquals("Total distance = " + WaypointUtils.formatDistance(d[0], true, false, false, false, false),
                shadowOf(dialog()).getMessage().toString());
        // The first waypoint's route note names the next one.
        assertEquals("Creek", activity.waypoints.get(0).routeNote);
    }

    private File export(GarreLinFreeActivity activity, String format) {
        return export(activity, format, false);
    }

    /** With blocked, a folder stands where the file goes, and replacing it is confirmed. */
    private File export(GarreLinFreeActivity activity, String format, boolean blocked) {
        // The first positive answer leads on to the format list, where the format is picked by its
        // label.
        menu(activity, R.id.exportData);
        button(AlertDialog.BUTTON_POSITIVE);
        pick(format);
        ((CheckBox) dialog().findViewById(R.id.checkBoxExportWaypoints)).setChecked(true);
        ((CheckBox) dialog().findViewById(R.id.checkBoxExportTracklogs)).setChecked(true);
        // The name is the dialog's default, and the file goes in the session folder.
        String name = ((EditText) dialog().findViewById(R.id.editTextName)).getText().toString();
        File file = new File(WaypointUtils.createSessionFolder(activity, ""), name);
        // A folder at the file's path keeps the export from writing there.
        if (blocked)
            file.mkdirs();
        button(AlertDialog.BUTTON_POSITIVE);
        // The second positive answer confirms replacing it.
        if (blocked)
            button(AlertDialog.BUTTON_POSITIVE);
        return file;
    }

    /**
     * Parsing fails the test outright if the file is not well-formed XML.
     */
    private static Document read(File f) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
    }

    @Test
    public void exportsKmlAndGpxThatReadBack() throws Exception {
        GarreLinFreeActivity activity = twoWaypoints();
        Document kml = read(export(activity, "KML"));
        // Two waypoint placemarks, plus at least one for the track.
        assertTrue(kml.getElementsByTagName("Placemark").getLength() >= 3);
        assertTrue(kml.getDocumentElement().getTextContent().contains("Creek"));
        Document gpx = read(export(activity, "GPX"));
        assertEquals(2, gpx.getElementsByTagName("wpt").getLength());
        // Two track points, one for each fix that twoWaypoints gave.
        assertEquals(2, gpx.getElementsByTagName("trkpt").getLength());
    }

    @Test
    public void anExportThatCannotBeWrittenIsNotRecorded() {
        GarreLinFreeActivity activity = twoWaypoints();
        export(activity, "KML", true);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        // The failed write records neither the time of the last export nor the all-exported flag.
        assertEquals("", settings.getString("LastExportTime", ""));
        assertFalse(settings.getBoolean("AllDataExported", false));
    }

    @Test
    public void importsAGpxFile() throws Exception {
        GarreLinFreeActivity activity = start();
        FileWriter gpx = new FileWriter(new File(activity.getExternalFilesDir(null), "Walk.gpx"));
        // Two waypoints and a three-point track, in the folder the import list reads.
        gpx.write("<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\">"
                + "<wpt lat=\"-33.85\" lon=\"151.21\"><ele>10</ele><name>Gate</name></wpt>"
                + "<wpt lat=\"-33.86\" lon=\"151.22\"><ele>12</ele><name>Hut</name></wpt>"
                + "<trk><name>Walk</name><trkseg><trkpt lat=\"-33.85\" lon=\"151.21\"></trkpt>"
                + "<trkpt lat=\"-33.855\" lon=\"151.215\"></trkpt><trkpt lat=\"-33.86\" lon=\"151.22\"></trkpt></trkseg></trk></gpx>");
        gpx.close();
        menu(activity, R.id.importData);
        // Picking the file imports it at once, with no further answer.
        pick("Walk.gpx");
        ArrayList<Waypoint> stored = stored(activity);
        assertEquals(2, stored.size());
        assertEquals("Hut", stored.get(1).name);
        assertEquals(-33.86, stored.get(1).latitude, 1e-5);
        // All three track points become breadcrumbs, and the in-memory list now holds the two
        // imported waypoints.
        assertEquals(3, WaypointUtils.getBreadcrumbCount(activity, true));
        assertEquals(2, activity.waypoints.size());
    }

    @Test
    public void loadsASessionInPlaceOfTheData() throws Exception {
        GarreLinFreeActivity activity = twoWaypoints();
        // A session is a folder under Sessions with a GPX file, here holding one waypoint.
        File session = new File(activity.getExternalFilesDir(null), "Sessions/Trip_2024-01-01");
        session.mkdirs();
        FileWriter gpx = new FileWriter(new File(session, "Trip.gpx"));
        gpx.write("<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\">"
                + "<wpt lat=\"-33.80\" lon=\"151.30\"><ele>5</ele><name>Summit</name></wpt></gpx>");
        gpx.close();
        menu(activity, R.id.loadSession);
        pick("Trip.gpx");
        button(AlertDialog.BUTTON_POSITIVE);
        // the warning that the current data is lost, then Proceed
        button(AlertDialog.BUTTON_POSITIVE);
        ArrayList<Waypoint> stored = stored(activity);
        // Loading replaces the data: Camp and Creek are gone and only Summit is left.
        assertEquals(1, stored.size());
        assertEquals("Summit", stored.get(0).name);
    }

    @Test
    public void deletesAllDataAfterConfirming() {
        GarreLinFreeActivity activity = twoWaypoints();
        menu(activity, R.id.deleteData);
        pick("Delete all");
        // Delete all needs one more confirming answer.
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, WaypointUtils.getWaypointCount(activity, true));
        assertEquals(0, WaypointUtils.getBreadcrumbCount(activity, true));
        // Storage, breadcrumbs and the in-memory list are all emptied.
        assertEquals(0, activity.waypoints.size());
        assertEquals("All waypoints and tracklogs deleted.\nOdometer and timer reset.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesADuplicateName() {
        GarreLinFreeActivity activity = twoWaypoints();
        menu(activity, R.id.markWaypoint);
        // Kept to show that the mark dialog stays open behind the refusal, so another name can be
        // typed.
        AlertDialog markDialog = dialog();
        type(R.id.fileNameEdit, "Camp");
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please choose another name, \"Camp\" is already in use.", shadowOf(dialog()).getMessage().toString());
        assertTrue(markDialog.isShowing());
        // Nothing was added, so Camp and Creek are still the only two.
        assertEquals(2, stored(activity).size());
    }

    /**
     * Typed as ShadowAlertDialog so that a dialog's message can be read.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog d) {
        return org.robolectric.Shadows.shadowOf(d);
    }
}
