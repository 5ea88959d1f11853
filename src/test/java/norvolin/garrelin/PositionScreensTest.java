/*
 * Opens screens from the main screen's menu through PhoneApp and checks what each shows for a
 * known position, sensor reading or satellite status. Preferences are written before the screen
 * that reads them is opened or resumed. Every fix is followed by idle or later, so the screen's
 * posted or timed updates have run before a field or drawing is read. Custom views are checked
 * with PhoneApp.drawn, so each expected list follows the order in which the view paints its
 * strings.
 */
package norvolin.garrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import app.garrelin.ui.Waypoint;
import app.garrelin.ui.WaypointUtils;

/** The settings, goto, compass, all formats and satellite status screens. */
@RunWith(RobolectricTestRunner.class)
public class PositionScreensTest {

    @Test
    public void unitsChosenOnTheSettingsScreenShowOnTheMainScreen() {
        PhoneApp app = new PhoneApp();
        GarreLinPrefsActivity settings = app.open(R.id.settings);
        ((Spinner) settings.findViewById(R.id.spinnerUnits)).setSelection(1);
        // Index 1 of the units spinner is the foot unit that the expected text assumes; idle runs
        // the selection's listener.
        PhoneApp.idle();
        settings.finish();
        // Pausing and resuming the main screen, as returning from settings does, lets it take up
        // the new unit before the next fix. The 5 m accuracy becomes 5 / 0.3048 = 16.4 ft, shown
        // as 16.
        app.controller.pause().resume();
        app.fix(-33.8568, 151.2153, 20.0, 5.0f);
        assertEquals("+/- 16 ft", ((EditText) app.main.findViewById(R.id.timeorfaTextBox)).getText().toString());
    }

    @Test
    public void aStoredGridSizeOutOfTheListFallsBackTo1000() {
        PhoneApp app = new PhoneApp();
        // 300 is not among the grid sizes the settings spinner offers; opening the screen must
        // select 1000 and write 1000 back to the preference.
        app.prefs().edit().putInt("GridSize", 300).commit();
        GarreLinPrefsActivity settings = app.open(R.id.settings);
        assertEquals("1000", ((Spinner) settings.findViewById(R.id.spinnerGridSize)).getSelectedItem().toString());
        assertEquals(1000, app.prefs().getInt("GridSize", 0));
    }

    @Test
    public void gotoShowsBearingAndDistanceAndSoundsTheAlarmInsideItsRadius() {
        Waypoint hut = new Waypoint();
        hut.name = "Hut";
        hut.latitude = -33.8568;
        hut.longitude = 151.2153;
        // Stored before the app starts, so it is the only waypoint and appears at index 0 of the
        // list dialog.
        WaypointUtils.appendWaypoint(RuntimeEnvironment.getApplication(), hut);
        PhoneApp app = new PhoneApp();
        // The proximity alert is switched on and the heading is requested relative to true north,
        // which is why the expected text ends in "(true)".
        app.prefs().edit().putBoolean("UseProxAlert", true).putBoolean("GotoUseMag", false).commit();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // ShadowMediaPlayer needs media info for a data source before it accepts it, so every
        // source gets an empty one here. Each player the app creates is collected, so the alarm
        // can be counted.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // waypoint list, the hut, "Goto"
        app.main.onOptionsItemSelected(new RoboMenuItem(R.id.waypointList));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        GarreLinGotoActivity gotoScreen = PhoneApp.started(app.main);

        // This fix is 0.01° of longitude west of the hut on the same latitude. That is about 0.01
        // × 111 320 m × cos 33.86° ≈ 925 m on a sphere; the screen shows 926 m, due east, hence
        // 90°.
        app.fix(-33.8568, 151.2053, 20.0, 5.0f);
        // A second of clock lets any timed update of the goto screen run before it is drawn.
        PhoneApp.later(1000);
        assertEquals(Arrays.asList("Hut", "926 m", "Head 90° (true)"), PhoneApp.drawn(gotoScreen.gotoView));
        // At 926 m the fix is outside the alarm radius, so no flag is stored and no player has
        // been created.
        assertFalse(app.prefs().getBoolean("ProxAlertSounded", false));
        assertTrue(players.isEmpty());

        // 0.0002° west is about 19 m, inside the radius, so the flag is stored and exactly one
        // player is created and started.
        app.fix(-33.8568, 151.2151, 20.0, 5.0f);
        PhoneApp.later(1000);
        assertEquals(Arrays.asList("Hut", "19 m", "Head 90° (true)"), PhoneApp.drawn(gotoScreen.gotoView));
        assertTrue(app.prefs().getBoolean("ProxAlertSounded", false));
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void compassShowsTheHeadingFromTheSensors() {
        PhoneApp app = new PhoneApp();
        SensorManager sensors = (SensorManager) app.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        CompassActivity compass = app.open(R.id.compass);
        // flat, facing east: magnetic north lies to the left (-x)
        for (int i = 0; i < 15; i++) {
            // Gravity along +z means the phone lies flat. The same pair of readings is sent
            // fifteen times, so the heading is read after many identical samples rather than one.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 0f, 9.81f }).build(), accelerometer);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] { -20f, 0f, -40f }).build(), magnetometer);
        }
        // The heading is the only String the compass view draws, in whole degrees.
        assertEquals(Arrays.asList("90°"), PhoneApp.drawn(compass.compassView));
    }

    @Test
    public void allFormatsShowsTheFixInUtmDegreesAndDms() {
        PhoneApp app = new PhoneApp();
        AllFormatsActivity formats = app.open(R.id.allFormats);
        app.fix(-33.8568, 151.2153, 20.0, 5.0f);
        // 2.5 s of clock lets the screen's timed refresh take up the fix.
        PhoneApp.later(2500);
        int[] ids = { R.id.CoordTypeSpinner, R.id.UTMEastingTextBox, R.id.UTMNorthingTextBox, R.id.latDegText, R.id.lonDegText, R.id.latDMSText, R.id.lonDMSText };
        String[] shown = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            shown[i] = ((EditText) formats.findViewById(ids[i])).getText().toString();
        // The DMS values work out as 0.8568° × 60 = 51.408', then 0.408' × 60 = 24.48"; and
        // 0.2153° × 60 = 12.918', then 0.918' × 60 = 55.08". UTM zone 56 spans 150°–156° E and
        // latitude band H spans 40°–32° S.
        assertEquals(Arrays.asList("56H", "334901", "6252289", "-33.856800", "151.215300", "33° 51' 24.48\" S", "151° 12' 55.08\" E"),
                Arrays.asList(shown));
    }

    @Test
    public void skyPlotTakesASatelliteStatus() {
        PhoneApp app = new PhoneApp();
        GarreLinStatusActivity status = app.open(R.id.status);
        // four used: one overhead, three on the horizon 120° apart; one unused
        GnssStatus.Builder satellites = new GnssStatus.Builder();
        // The arguments are constellation, satellite id, C/N0, elevation, azimuth, has ephemeris,
        // has almanac, used in fix, then the carrier frequency and baseband C/N0 flags and values,
        // all off here.
        satellites.addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 40f, 90f, 0f, true, true, true, false, 0f, false, 0f);
        satellites.addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 35f, 0f, 0f, true, true, true, false, 0f, false, 0f);
        satellites.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 20f, 0f, 120f, true, true, true, false, 0f, false, 0f);
        satellites.addSatellite(GnssStatus.CONSTELLATION_GLONASS, 9, 10f, 0f, 240f, true, true, true, false, 0f, false, 0f);
        // Satellite 30 is the one not used in the fix.
        satellites.addSatellite(GnssStatus.CONSTELLATION_GPS, 30, 10f, 30f, 60f, true, true, false, false, 0f, false, 0f);
        // Delivers the status to the GNSS status callbacks registered with the location service;
        // idle runs what they post.
        shadowOf((LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE)).simulateGnssStatus(satellites.build());
        PhoneApp.idle();
        // The compass letters come first. Each satellite is then labelled with a constellation
        // letter (G for GPS, R for GLONASS) and its id, with the unused G30 drawn before the used
        // ones. Finally come the count line and the DOP line.
        assertEquals(Arrays.asList("N", "S", "E", "W", "G30", "G12", "G5", "G7", "R9", "5 satellites (4 in use)",
                "PDOP: 1.6, HDOP: 1.2, VDOP: 1.2"), PhoneApp.drawn(status.skyView));
    }

    @Test
    public void compassAndSatelliteStatusHaveADarkBackgroundForTheirWhiteDrawing() {
        PhoneApp app = new PhoneApp();
        for (int screen : new int[] { R.id.compass, R.id.status }) {
            // Each screen in turn is opened from the main screen and its theme's colorBackground
            // is read. White is the fallback, so a theme without the attribute fails the check.
            TypedArray theme = app.<Activity>open(screen).obtainStyledAttributes(new int[] { android.R.attr.colorBackground });
            // A luminance below 0.1 means the background is close to black.
            assertTrue(Color.luminance(theme.getColor(0, Color.WHITE)) < 0.1f);
        }
    }
}
