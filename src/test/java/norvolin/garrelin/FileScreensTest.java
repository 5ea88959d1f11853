/*
 * Exercises the file list, file browser, text viewer, image picker and photo viewer by writing
 * real files into the app's external files folder and driving each screen through its menu items,
 * dialogs and clicks. AsyncTask work is made to run at once, so every list is complete as soon as
 * a call returns. The helpers write files, build one-waypoint GPX documents, read label texts and
 * apply the name filter. Imports are checked through WaypointUtils, deletions through the file
 * system, and the photo flow ends by reading the GPS tags back from the JPEG.
 */
package norvolin.garrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.garrelin.ui.Waypoint;
import app.garrelin.ui.WaypointUtils;

/** The file list, file browser, text viewer and photo screens. */
@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {

    /**
     * Runs before each test, so that scans started by the screens fill their views before the next
     * assertion reads them.
     */
    @Before
    public void scansRunAtOnce() {
        // Every task submitted to AsyncTask runs on the calling thread, so no looper idling is
        // needed to see its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Creates the folder if needed and replaces any file of the same name; the writer is only
     * closed when writing succeeds.
     */
    static void write(File folder, String name, String text) throws IOException {
        folder.mkdirs();
        FileWriter out = new FileWriter(new File(folder, name));
        out.write(text);
        out.close();
    }

    /**
     * Builds a GPX 1.1 document holding one waypoint with an elevation of 12; the coordinates go
     * in through Double's string form, so -33.85 becomes lat="-33.85".
     */
    static String gpx(String name, double lat, double lon) {
        return "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\"><wpt lat=\"" + lat + "\" lon=\"" + lon
                + "\"><ele>12</ele><name>" + name + "</name></wpt></gpx>";
    }

    /**
     * Every element must be a TextView, or the cast throws ClassCastException.
     */
    static List<String> texts(List<?> views) {
        List<String> texts = new ArrayList<>();
        for (Object view : views)
            texts.add(((TextView) view).getText().toString());
        return texts;
    }

    /**
     * Opens the filter dialog, types the text and confirms it; this relies on the dialog just
     * opened being the latest one shown.
     */
    static void filterByName(FileListActivity files, String text) {
        files.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_filenames_containing_this));
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_waypoint_name)).setText(text);
        PhoneApp.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void fileListFindsAGpxFileFiltersItByNameAndImportsIt() throws IOException {
        PhoneApp app = new PhoneApp();
        File folder = app.app.getExternalFilesDir(null);
        write(folder, "Walk.gpx", gpx("Summit", -33.85, 151.21));
        write(folder, "Ride.gpx", gpx("Beach", -33.89, 151.27));
        FileListActivity files = app.open(R.id.fileListScreen);
        // Walk.gpx was written first but is listed second, so the test expects the names in
        // alphabetical order.
        assertEquals(Arrays.asList("Ride.gpx", "Walk.gpx"), texts(files.fileNameViews));

        // The lower-case "walk" still keeps Walk.gpx, so the test expects the name filter to
        // ignore case.
        filterByName(files, "walk");
        assertEquals(Arrays.asList("Walk.gpx"), texts(files.fileNameViews));
        files.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_filenames_containing_this));
        PhoneApp.press(DialogInterface.BUTTON_NEUTRAL); // "Clear"
        assertEquals(Arrays.asList("Ride.gpx", "Walk.gpx"), texts(files.fileNameViews));

        // Row 1 is Walk.gpx after the filter was cleared; the tick has to come before Import,
        // which works on the ticked rows.
        files.checkBoxes.get(1).performClick();
        files.Import(files.checkBoxes.get(1));
        // Confirms the import; the one waypoint stored must be Summit from Walk.gpx, and the
        // screen closes afterwards.
        PhoneApp.press(DialogInterface.BUTTON_POSITIVE);
        ArrayList<?> stored = WaypointUtils.loadWaypoints(app.app, true);
        assertEquals(1, stored.size());
        assertEquals("Summit", ((Waypoint) stored.get(0)).name);
        assertTrue(files.isFinishing());
    }

    @Test
    public void distanceFilterKeepsTheFilesNearTheLastFix() throws IOException {
        PhoneApp app = new PhoneApp();
        File folder = app.app.getExternalFilesDir(null);
        write(folder, "Walk.gpx", gpx("Summit", -33.85, 151.21));
        write(folder, "Far.gpx", gpx("Canberra", -35.28, 149.13));
        // The fix is about 0.9 km from Summit and roughly 250 km from Canberra, so a limit of 20
        // keeps only Walk.gpx whether the unit is km or miles.
        app.fix(-33.8568, 151.2153, 20.0, 5.0f);
        FileListActivity files = app.open(R.id.fileListScreen);
        files.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter_by_distance));
        PhoneApp.press(DialogInterface.BUTTON_POSITIVE); // "Continue anyway ?"
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mdEditText)).setText("20");
        PhoneApp.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Walk.gpx"), texts(files.fileNameViews));
    }

    @Test
    public void fileBrowserListsAFolderOpensATextFileAndDeletesATickedFile() throws IOException {
        PhoneApp app = new PhoneApp();
        File folder = app.app.getExternalFilesDir(null);
        write(folder, "notes.txt", "first line\nsecond line\n");
        write(folder, "old.csv", "a,b\n");
        new File(folder, "Photos").mkdirs();
        FileBrowserActivity browser = app.open(R.id.fileBrowser);
        // the app keeps its recorded track logs in TrackLogs
        assertEquals(Arrays.asList(" Photos", " TrackLogs", "notes.txt", "old.csv"), texts(browser.nameLabels));

        // Index 2 is notes.txt, because folders are listed first with a leading space in their
        // labels.
        browser.nameLabels.get(2).performClick();
        TextFileViewerActivity viewer = PhoneApp.started(browser);
        assertEquals(Arrays.asList("first line", "second line"), texts(viewer.lineViews));
        ((TextView) viewer.lineViews.get(0)).performLongClick();
        assertEquals("first line", ((ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // Index 3 is old.csv; deleting asks for confirmation, and the positive press removes the
        // file and redraws the list.
        browser.checkBoxes.get(3).performClick();
        browser.DeleteSelectedItems(null);
        PhoneApp.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(folder, "old.csv").exists());
        assertEquals(Arrays.asList(" Photos", " TrackLogs", "notes.txt"), texts(browser.nameLabels));
    }

    @Test
    public void fileBrowserImportsATickedGpxFile() throws IOException {
        PhoneApp app = new PhoneApp();
        File folder = app.app.getExternalFilesDir(null);
        write(folder, "trip.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\">"
                + "<wpt lat=\"-33.85\" lon=\"151.21\"><name>Gate</name></wpt></gpx>");
        FileBrowserActivity browser = app.open(R.id.fileBrowser);
        // The index is looked up by name, so the test does not depend on how many folders are
        // listed before the file.
        int trip = texts(browser.nameLabels).indexOf("trip.gpx");
        browser.checkBoxes.get(trip).performClick();
        browser.Import(browser.checkBoxes.get(trip));
        PhoneApp.press(DialogInterface.BUTTON_POSITIVE);
        // This GPX has no ele element, so the import must accept a waypoint without an elevation.
        assertEquals(1, WaypointUtils.getWaypointCount(app.app, true));
    }

    @Test
    public void aPictureInTheSessionFolderShowsInTheGridAndOpensInViewPhoto() throws IOException {
        PhoneApp app = new PhoneApp();
        // A fix is recorded first, so writing the position into photos has a position to write.
        app.fix(-33.8568, 151.2153, 20.0, 5.0f);
        FileOutputStream out = new FileOutputStream(new File(app.main.photoFolder(), "IMG_1.jpg"));
        // A 64 by 48 JPEG is enough for the grid to show a thumbnail and for ExifInterface to
        // accept tags.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // "Write position into photos" picks them in ImagePicker
        app.main.onOptionsItemSelected(new RoboMenuItem(R.id.burnLocation));
        PhoneApp.press(DialogInterface.BUTTON_POSITIVE);
        ImagePicker picker = PhoneApp.started(app.main);
        GridView grid = picker.findViewById(R.id.gridview);
        assertEquals(1, grid.getCount());
        android.view.View cell = grid.getAdapter().getView(0, null, grid);
        // The cell's icon must be a decoded bitmap, not a placeholder drawable.
        assertTrue(((ImageView) cell.findViewById(R.id.appIcon)).getDrawable() instanceof BitmapDrawable);

        // A tap on cell 0 starts ViewPhoto with that file's path.
        grid.performItemClick(cell, 0, 0);
        ViewPhoto photo = PhoneApp.started(picker);
        assertTrue(photo.filePath, photo.filePath.endsWith("/Pics/IMG_1.jpg"));
        // The shown bitmap is 64 wide, the full width of the picture.
        assertEquals(64, ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth());

        // Select hands the folder's pictures back, and the main screen writes the fix into each
        picker.onSelect(null);
        // Robolectric does not deliver activity results on its own, so the picker's result intent
        // is passed to the main screen by hand, with the picker's starting intent as the request.
        org.robolectric.Shadows.shadowOf(app.main).receiveResult(picker.getIntent(), android.app.Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(picker).getResultIntent());
        float[] latLong = new float[2];
        // getLatLong returns true only when GPS tags are present; the 1e-4 tolerance allows for
        // the rounding of EXIF's degree, minute and second values.
        assertTrue(new android.media.ExifInterface(new File(app.main.photoFolder(), "IMG_1.jpg").getPath()).getLatLong(latLong));
        assertEquals(-33.8568, latLong[0], 1e-4);
        assertEquals(151.2153, latLong[1], 1e-4);
    }
}
