/*
 * Drives the averaging, elevation profile and voice memo screens end to end and checks what each
 * leaves behind. That is the averaged waypoint in the waypoint store, the profile's summary
 * dialog, and the memo's sound file and KML entry in the Audio session folder. Each test feeds
 * fixes through PhoneApp and advances the main looper's clock, so sampling has happened before a
 * menu action or dialog button is pressed. recordMemo is the shared path to the save dialog for
 * both memo tests.
 */
package norvolin.garrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import app.garrelin.ui.Waypoint;
import app.garrelin.ui.WaypointUtils;

/** The averaging, elevation profile and voice memo screens. */
@RunWith(RobolectricTestRunner.class)
public class RecordingScreensTest {

    @Test
    public void averagingSavesTheWeightedMeanAndSkipsAFixWorseThanTheLimit() {
        PhoneApp app = new PhoneApp();
        GarreLinAveragingActivity averaging = app.open(R.id.averaging);
        // latitude, longitude, accuracy (m); the limit is 50 m, so the third fix is skipped
        double[][] fixes = { { -33.8560, 151.2150, 2 }, { -33.8570, 151.2160, 4 }, { -33.9000, 151.3000, 80 },
                { -33.8580, 151.2140, 4 }, { -33.8600, 151.2180, 8 } };
        long wait = 1000; // the first sample is taken a second after the screen opens, then every 5 s
        for (double[] fix : fixes) {
            // Each fix is in place before the clock reaches the next sample time, so each sample
            // takes exactly the fix just given.
            app.fix(fix[0], fix[1], 20.0, (float) fix[2]);
            PhoneApp.later(wait);
            wait = 5000;
        }
        // This action opens a name dialog; its name field is replaced before the positive button
        // stores the waypoint.
        averaging.onOptionsItemSelected(new RoboMenuItem(R.id.action_record_averaged_waypoint_with_date_time_name));
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_waypoint_name)).setText("Mean");
        PhoneApp.press(DialogInterface.BUTTON_POSITIVE);

        // Exactly one stored waypoint shows that the save added one and nothing was stored before
        // it.
        ArrayList<?> stored = WaypointUtils.loadWaypoints(app.app, true);
        assertEquals(1, stored.size());
        Waypoint mean = (Waypoint) stored.get(0);
        assertEquals("Mean", mean.name);
        // weights 1/2, 1/4, 1/4, 1/8
        assertEquals(-33.8571111, mean.latitude, 1e-5);
        // Longitude offsets from 151.2150 of 0, +0.001, -0.001 and +0.003 give +0.003 / 9 =
        // +0.0003333.
        assertEquals(151.2153333, mean.longitude, 1e-5);
    }

    @Test
    public void elevationProfileOfAThreePointTrackGivesItsClimbAndSlope() {
        // Committed before the main screen starts; the expected 100 m .. 150 m range shows that
        // the fix altitudes are taken as the elevations.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("AutoComputeGeoidOffset", false).commit();
        PhoneApp app = new PhoneApp();
        // 111 m apart: up 50 m, down 30 m
        app.fix(-33.8568, 151.2153, 100.0, 5.0f);
        PhoneApp.later(1000);
        app.fix(-33.8578, 151.2153, 150.0, 5.0f);
        PhoneApp.later(1000);
        app.fix(-33.8588, 151.2153, 120.0, 5.0f);
        // Opened after all three fixes, so the profile has all three points.
        ElevationProfile profile = app.open(R.id.elevationProfile);
        // Refresh shows the summary as a dialog message. Without smoothing, the two legs would
        // climb atan(50/111) ≈ 24° and fall atan(30/111) ≈ 15°.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.menu_profile_refresh));
        // slopes of the smoothed profile
        assertEquals("Elevation: 100 m .. 150 m (diff = 50 m)\nSlope: 1° .. 9° (avg = 5°)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Records a memo; the stand-in recorder writes no sound, so the test puts three bytes in its file. */
    static VoiceMemo recordMemo(PhoneApp app) throws Exception {
        VoiceMemo memo = app.open(R.id.voiceMemo);
        // The start and stop handlers are called directly, with null for the View.
        memo.onStartRecording(null);
        ShadowMediaRecorder recorder = shadowOf(memo.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // Writes three bytes to the path the recorder was given, so the saved file has a known
        // length.
        FileOutputStream sound = new FileOutputStream(recorder.getOutputPath());
        sound.write(new byte[] { 1, 2, 3 });
        sound.close();
        memo.onStopRecording(null);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // Opens the name dialog that the calling tests fill in.
        memo.onSave(null);
        return memo;
    }

    @Test
    public void voiceMemoIsRecordedAndSavedUnderAGivenName() throws Exception {
        PhoneApp app = new PhoneApp();
        // The fix before recording gives the memo the position that the KML entry carries.
        app.fix(-33.8568, 151.2153, 20.0, 5.0f);
        recordMemo(app);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lblFileName)).setText("Birdsong.3gp");
        PhoneApp.press(DialogInterface.BUTTON_POSITIVE);

        // The Audio session folder holds both the sound file and Audio.kml.
        File folder = new File(WaypointUtils.createSessionFolder(app.app, "/Audio"));
        assertEquals(3, new File(folder, "Birdsong.3gp").length());
        String kml = new String(Files.readAllBytes(new File(folder, "Audio.kml").toPath()), "UTF-8");
        assertTrue(kml, kml.contains("<name>Birdsong.3gp</name>"));
        // KML coordinates are written as longitude, latitude, altitude.
        assertTrue(kml, kml.contains("<coordinates>151.2153,-33.8568,0.0</coordinates>"));
    }

    @Test
    public void anEmptyVoiceMemoNameSavesNothing() throws Exception {
        PhoneApp app = new PhoneApp();
        recordMemo(app);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lblFileName)).setText("");
        PhoneApp.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("An error occurred saving the audio file!", ShadowToast.getTextOfLatestToast());
        // The folder holds nothing at all: neither a sound file nor a KML.
        assertEquals(0, new File(WaypointUtils.createSessionFolder(app.app, "/Audio")).list().length);
    }
}
