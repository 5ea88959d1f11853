package norvolin.garrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.garrelin.ui.Waypoint;
import app.garrelin.ui.WaypointUtils;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's live position: fixes shown in the chosen format and datum, a position typed
 * by hand, and the back button.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPositionTest {

    GarreLinFreeActivity activity;

    @Before
    public void start() {
        activity = MainScreen.start();
    }

    static void idle() {
        MainScreen.idle();
    }

    void fix(double lat, double lon, double alt) {
        // fixes come no faster than the update period the screen asks for
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(alt);
        fix.setAccuracy(4.0f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fixesAreShownInTheChosenFormat() {
        assertEquals("No GPS fix", text(R.id.timeorfaTextBox));
        fix(-33.80, 151.10, 10);
        fix(-33.8568, 151.2153, 20);
        // UTM in zone 56, WGS84 taken as GDA94
        assertEquals("56H", text(R.id.CoordTypeSpinner));
        assertEquals(334901, Double.parseDouble(text(R.id.UTMEastingTextBox)), 1);
        assertEquals(6252289, Double.parseDouble(text(R.id.UTMNorthingTextBox)), 1);
        // the first fix set the geoid correction (the geoid lies about 23 m above the ellipsoid at
        // Sydney), which the second fix's altitude carries
        assertEquals(-23, activity.altitudeCorrection, 1.5);
        assertEquals(Math.round(20 + activity.altitudeCorrection) + " m", text(R.id.GPSAltitudeTextBox));
        assertEquals("+/- 4 m", text(R.id.timeorfaTextBox));

        ((Spinner) activity.findViewById(R.id.coordFormatSpinner)).setSelection(1);
        idle();
        assertEquals("Latitude", text(R.id.sublabel_3));
        assertEquals("", text(R.id.UTMEastingTextBox));
        fix(-33.8568, 151.2153, 20);
        assertEquals(-33.8568, Double.parseDouble(text(R.id.UTMEastingTextBox)), 1e-6);
        assertEquals(151.2153, Double.parseDouble(text(R.id.UTMNorthingTextBox)), 1e-6);

        // seconds that round to 60 carry into the minutes
        ((Spinner) activity.findViewById(R.id.coordFormatSpinner)).setSelection(3);
        idle();
        fix(-10.1, 151.2153, 20);
        assertEquals("10° 6' .00\" S", text(R.id.UTMEastingTextBox));
    }

    @Test
    public void aDatumChangeConvertsTheShownPosition() {
        fix(-33.8568, 151.2153, 20);
        double gda94 = Double.parseDouble(text(R.id.UTMEastingTextBox));
        ((Spinner) activity.findViewById(R.id.datumspinner)).setSelection(0);
        idle();
        assertEquals("AGD66", activity.datum);
        assertEquals("", text(R.id.UTMEastingTextBox));
        fix(-33.8568, 151.2153, 20);
        double agd66 = Double.parseDouble(text(R.id.UTMEastingTextBox));
        // AGD66 grid coordinates lie about 110 m west of GDA94 ones around Sydney
        assertEquals(-110, agd66 - gda94, 15);
    }

    @Test
    public void aPositionTypedByHandBecomesAWaypoint() {
        fix(-33.80, 151.10, 10);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.enterPosition));
        AlertDialog position = ShadowAlertDialog.getLatestAlertDialog();
        // degrees, minutes and seconds for the latitude
        position.findViewById(R.id.latitudeDMS).performClick();
        AlertDialog dms = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dms.findViewById(R.id.degreesEdit)).setText("-33");
        ((EditText) dms.findViewById(R.id.minutesEdit)).setText("51");
        ((EditText) dms.findViewById(R.id.secondsEdit)).setText("24.48");
        dms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(-33.8568, Double.parseDouble(((EditText) position.findViewById(R.id.latitudeEdit)).getText().toString()), 1e-7);
        ((EditText) position.findViewById(R.id.longitudeEdit)).setText("151.2153");
        position.findViewById(R.id.positionOkButton).performClick();

        AlertDialog mark = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) mark.findViewById(R.id.fileNameEdit)).setText("Opera");
        mark.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ArrayList stored = WaypointUtils.loadWaypoints(activity, true);
        assertEquals(1, stored.size());
        Waypoint w = (Waypoint) stored.get(0);
        assertEquals("Opera", w.name);
        assertEquals(-33.8568, w.latitude, 1e-5);
        assertEquals(151.2153, w.longitude, 1e-5);
    }

    @Test
    public void aLatitudeOutOfRangeIsRefused() {
        activity.handleDialogInput(activity, -1, "95", "151.2");
        assertEquals("Latitude must be within -90..90 and longitude within -180..180", ShadowToast.getTextOfLatestToast());
        assertEquals(0, WaypointUtils.getWaypointCount(activity, true));
    }

    @Test
    public void afterAnUncleanEndTheStartAsksWhetherToGoOnRecording() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("AppClosedUsingExit", false).commit();
        GarreLinFreeActivity again = Robolectric.buildActivity(GarreLinFreeActivity.class).setup().get();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Recording", shadowOf(question).getTitle().toString());
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(again).getBoolean("Breadcrumbs", true));
        Intent last = null;
        for (Intent i; (i = shadowOf(again).getNextStartedService()) != null; )
            last = i;
        assertEquals("norvolin.garrelin.action.stopforeground", last.getAction());
    }

    @Test
    public void backIsBlockedUntilTheSettingAllowsIt() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Back button disabled to prevent accidental app closure",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("DisableBackButton", false).commit();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
