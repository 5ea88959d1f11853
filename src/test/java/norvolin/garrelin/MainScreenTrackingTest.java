/*
 * Drives the free edition's main activity under Robolectric through helpers imported statically
 * from MainScreen, which start the screen, feed location fixes, press menu entries and dialog
 * buttons and let the main looper run. Each test stores its preferences first, starts the
 * activity, acts on it, then checks what the app left behind: started services and activities,
 * files on disk, fields of the activity, toasts and stored preferences. Two tests replace platform
 * behaviour: one swaps in a camera shadow that delivers a real JPEG, the other traps System.exit
 * with a security manager so the run survives a refused licence.
 */
package norvolin.garrelin;

import static norvolin.garrelin.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.garrelin.ui.WaypointUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import servers.LicenceServer;

/** The main screen's track log, odometer, timer, speed alarm, camera and licence jobs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTrackingTest {

    /**
     * Tests write settings here before start() and read stored results back afterwards.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void trackLogRecordsThreeMovesUntilSwitchedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GarreLinFreeActivity activity = start();
        // Taking the start request off the service queue here means the later check sees the stop
        // request next.
        assertEquals("norvolin.garrelin.action.startforeground", shadowOf(app).getNextStartedService().getAction());
        Location start = fix(0, 0);
        Location first = fix(60, 0);
        Location second = fix(120, 0);
        Location third = fix(180, 0);
        // Pressing the track log button switches logging off, so the fix at 240 that follows must
        // add no point and no distance.
        activity.findViewById(R.id.tracklogButton).performClick();
        idle();
        fix(240, 0);

        assertEquals("norvolin.garrelin.action.stopforeground", shadowOf(app).getNextStartedService().getAction());
        String kml = new String(Files.readAllBytes(new File(activity.trackLogDir, activity.trackLogFilename).toPath()));
        // Splitting on a newline followed by the longitude and a comma gives one piece more than
        // there are such lines, so 4 pieces means 3 of them in the file.
        assertEquals(4, kml.split("\n" + LON + ",").length);
        // The logged distance is the sum of the three legs between the four fixes made while
        // logging, to within a centimetre.
        assertEquals(start.distanceTo(first) + first.distanceTo(second) + second.distanceTo(third), activity.trackLogDistance, 0.01);
    }

    @Test
    @Config(instrumentedPackages = {"norvolin.garrelin", "app.garrelin.ui"}) // the app's clock is the looper's
    public void odometerAndTimerRunAndReset() {
        GarreLinFreeActivity activity = start();
        Location a = fix(0, 0);
        Location b = fix(60, 0);
        // The odometer counts the one leg between the two fixes, and its text box shows it through
        // the same formatter with the same flags.
        assertEquals(a.distanceTo(b), activity.odometer, 0.01);
        TextView odometer = activity.findViewById(R.id.odometerTextBox);
        assertEquals(WaypointUtils.formatDistance(activity.odometer, true, false, true, false, false), odometer.getText().toString());
        // A long click asks whether to reset; confirming zeroes both the value and its text.
        odometer.performLongClick();
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, activity.odometer, 0);
        assertEquals(WaypointUtils.formatDistance(0, true, false, true, false, false), odometer.getText().toString());

        TextView timer = activity.findViewById(R.id.timerTextView);
        timer.performClick();
        // 3.5 seconds of looper time shows as 00:00:03, so the display drops the part second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:00:03", timer.getText().toString());
        timer.performLongClick();
        button(AlertDialog.BUTTON_POSITIVE);
        // Two more seconds after the confirmed reset still read zero, so the reset also leaves the
        // timer stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00:00", timer.getText().toString());
    }

    @Test
    public void fixOverTheSpeedLimitRaisesTheAlarm() {
        // commit rather than apply, so the alarm settings are stored before the screen starts and
        // reads them.
        prefs().edit().putBoolean("SpeedAlertEnabled", true).putFloat("SpeedAlert", 50).commit();
        start();
        fix(0, 10); // 36 km/h
        assertNull(ShadowToast.getLatestToast());
        fix(20, 20); // 72 km/h
        // The alarm is a toast with its own view, so its text is read from the R.id.text child of
        // that view.
        TextView alarm = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("> 50 km/h", alarm.getText().toString());
    }

    /** The camera hands over a real JPEG, where Robolectric's hands over no bytes. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Makes a 320 by 240 dark grey bitmap, encodes it as JPEG at quality 90 and hands the
         * bytes straight to the jpeg callback with a null camera; the shutter and raw callbacks
         * get nothing. The plain dark base lets the photo test tell drawn text from the picture.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.DKGRAY);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            jpeg.onPictureTaken(bytes.toByteArray(), null);
        }
    }

    /**
     * Native graphics mode gives real bitmap encoding and decoding, which the EXIF and pixel
     * checks below depend on.
     */
    @Test
    @Config(shadows = JpegCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsTakenWithThePositionWrittenIntoIt() throws Exception {
        prefs().edit().putBoolean("BurnLocationIntoPhotos", true).commit();
        GarreLinFreeActivity activity = start();
        fix(0, 0);
        menu(activity, R.id.takePhoto);

        // Takes the first file in the photo folder whose name starts with IMG_.
        File photo = new File(activity.photoFolder()).listFiles((dir, name) -> name.startsWith("IMG_"))[0];
        float[] position = new float[2];
        // getLatLong returns false when the EXIF GPS tags are absent, so true means the position
        // was written into the file.
        assertTrue(new ExifInterface(photo.getPath()).getLatLong(position));
        assertEquals(LAT, position[0], 1e-5);
        assertEquals(LON, position[1], 1e-5);
        Bitmap burnt = BitmapFactory.decodeFile(photo.getPath());
        // The bottom 40 rows of the picture, rows 200 to 239, read with a stride of 320 pixels per
        // row.
        int[] pixels = new int[320 * 40];
        burnt.getPixels(pixels, 0, 320, 0, 200, 320, 40);
        int yellow = 0;
        // A pixel counts as yellow when red and green both exceed 160 and blue stays under 100;
        // the dark grey base, at 68 in each channel, fails this, so hits come from drawn text.
        for (int p : pixels)
            if (Color.red(p) > 160 && Color.green(p) > 160 && Color.blue(p) < 100)
                yellow++;
        assertTrue("the position is drawn at the bottom", yellow > 50);
        // The Photos.kml file beside the photo must name it by its full path.
        String kml = new String(Files.readAllBytes(new File(photo.getParentFile(), "Photos.kml").toPath()));
        assertTrue(kml.contains(photo.getPath()));

        // the camera goes back to the system when the screen closes without Exit
        ShadowCamera camera = Shadow.extract(activity.camera);
        MainScreen.screen.pause().stop().destroy();
        assertTrue(camera.isReleased());
    }

    /** Turns System.exit into an exception, so that the JVM outlives the licence refusal. */
    static final class ExitTrap extends SecurityManager {
        /**
         * Set by the exit check; volatile so a write from another thread is seen by the test
         * thread.
         */
        volatile boolean exitCalled;

        /**
         * Allows every other permission, including the later setSecurityManager(null) that removes
         * this trap.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            exitCalled = true;
            throw new SecurityException("System.exit(" + status + ")");
        }
    }

    @Test
    public void licenceCodeIsRefusedAndTheFreeLimitsHold() throws Exception {
        LicenceServer server = new LicenceServer();
        prefs().edit().putString("LicenceServer", server.url).commit();
        GarreLinFreeActivity activity = start();
        // AsyncTask background work now queues on this paused executor, so the licence request
        // runs only at runAll, inside the trap.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        menu(activity, R.id.licenceCode);
        type(R.id.upgradeCodeEditText, "GL-1234");
        button(AlertDialog.BUTTON_POSITIVE);
        ExitTrap trap = new ExitTrap();
        // The trap is in place only while the queued work runs; finally removes it and stops the
        // server even when that work throws.
        System.setSecurityManager(trap);
        try {
            background.runAll();
        } finally {
            System.setSecurityManager(null);
            server.stop();
        }
        // Runs the main-thread steps that follow the background work.
        idle();
        assertEquals("GL-1234", server.lastCode);
        assertTrue(trap.exitCalled);
        // The default passed here is true, so false means the refusal was actually stored.
        assertFalse(prefs().getBoolean("LicencedToISB", true));

        // A fresh start after the refusal must come up as the lite version.
        GarreLinFreeActivity again = start();
        assertTrue(again.isLiteVersion);
        fix(0, 0);
        mark(again, "One");
        mark(again, "Two");
        mark(again, "Three");
        // A fourth waypoint is refused with a dialog, and the stored count stays at 3.
        menu(again, R.id.markWaypoint);
        assertEquals("Sorry, the lite version of this program can only store 3 waypoints.", shadowOf(dialog()).getMessage().toString());
        assertEquals(3, WaypointUtils.getWaypointCount(again, true));
    }

    @Test
    public void eachMenuEntryStartsItsScreen() {
        GarreLinFreeActivity activity = start();
        // Pairs each menu id with the activity class its selection must start.
        Object[][] screens = {{R.id.settings, GarreLinPrefsActivity.class}, {R.id.googleMapScreen, GoogleMapViewActivity.class},
                {R.id.simpleMap, GarreLinMapActivity.class}, {R.id.gotoScreen, GarreLinGotoActivity.class},
                {R.id.compass, CompassActivity.class}, {R.id.status, GarreLinStatusActivity.class},
                {R.id.averaging, GarreLinAveragingActivity.class}, {R.id.allFormats, AllFormatsActivity.class},
                {R.id.utmZone, GarreLinZoneActivity.class}, {R.id.elevationProfile, ElevationProfile.class},
                {R.id.fileListScreen, FileListActivity.class}, {R.id.fileBrowser, FileBrowserActivity.class},
                {R.id.voiceMemo, VoiceMemo.class}, {R.id.webTracking, WebTracking.class}};
        for (Object[] screen : screens) {
            menu(activity, (Integer) screen[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), intent.getComponent().getClassName());
            // Builds and sets up the started screen from that very intent, so each target must
            // come up with what the main screen sent it.
            Robolectric.buildActivity((Class<? extends android.app.Activity>) screen[1], intent).setup();
            idle();
            // Settings and the Google map screen are told they run in the free version.
            if (screen[0].equals(R.id.settings) || screen[0].equals(R.id.googleMapScreen))
                assertTrue(intent.getBooleanExtra("FreeVersion", false));
            if (screen[0].equals(R.id.fileListScreen)) {
                // The file list also gets the free limits of 3 waypoints and 40 breadcrumbs, with
                // the WorkingSet flag set.
                assertTrue(intent.getBooleanExtra("FreeVersion", false));
                assertEquals(3, intent.getIntExtra("MaxFreeWaypoints", 0));
                assertEquals(40, intent.getIntExtra("MaxFreeBreadcrumbs", 0));
                assertTrue(intent.getBooleanExtra("WorkingSet", false));
            }
            if (screen[0].equals(R.id.fileBrowser))
                assertEquals(activity.getExternalFilesDir(null) + "/", intent.getStringExtra("Path"));
        }
    }

    @Test
    public void writingThePositionIntoPhotosWantsAFix() {
        GarreLinFreeActivity activity = start();
        // No fix was fed in this test, so confirming the option must stop at a toast and start
        // nothing.
        menu(activity, R.id.burnLocation);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("No GPS fix", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
