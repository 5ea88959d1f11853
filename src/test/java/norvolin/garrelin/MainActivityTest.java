package norvolin.garrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.coords.UTMCoord;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The watch app's start: fixes come through the platform location service, the phone is another
 * client of the in-process data layer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w240dp-h240dp")
public class MainActivityTest {
    private Context context;
    private ActivityController<MainActivity> watch;
    private MainActivity activity;
    private GoogleApiClient phone;

    @Before
    public void startTheWatch() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the battery state a device always has, which the time page reads
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(context, MainActivity.class.getName());
        watch = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = watch.get();
        phone = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        phone.connect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the data layer outlives a test, as it outlives an activity
    @After
    public void stopTheWatch() {
        phone.disconnect();
        watch.pause().stop().destroy();
    }

    private void giveFix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(20.0);
        fix.setAccuracy(5.0f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showPage(int page) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(AlertDialog dialog, int... keys) {
        for (int key : keys)
            dialog.findViewById(key).performClick();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsAFixFromThePlatformLocationService() {
        giveFix(-33.8568, 151.2153);
        UTMCoord utm = UTMCoord.fromLatLon(Angle.fromDegrees(-33.8568), Angle.fromDegrees(151.2153));
        assertEquals((int) (utm.getEasting() + 0.5) + " mE  56H", ((TextView) activity.findViewById(R.id.textEastingLat)).getText().toString());
        assertEquals((int) (utm.getNorthing() + 0.5) + " mN", ((TextView) activity.findViewById(R.id.textNorthingLon)).getText().toString());
        assertEquals("20 m", ((TextView) activity.findViewById(R.id.textAlt)).getText().toString());
        assertEquals("+/- 5 m", ((TextView) activity.findViewById(R.id.textAccuracy)).getText().toString());
    }

    @Test
    public void aKmlFromThePhoneBecomesWaypointsAndTrack() throws Exception {
        String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://earth.google.com/kml/2.1\"><Document>"
                + "<Placemark><name>CAMP</name><Point><coordinates>151.2,-33.8,12</coordinates></Point></Placemark>"
                + "<Placemark><name>HUT</name><Point><coordinates>151.3,-33.9,40</coordinates></Point></Placemark>"
                + "<Placemark><name>Tracklog 1</name><LineString><coordinates>151.2,-33.8,0 151.25,-33.85,0</coordinates></LineString></Placemark>"
                + "</Document></kml>";
        PutDataMapRequest request = PutDataMapRequest.create("/KMLDownload");
        request.getDataMap().putAsset("norvolin.garrelin.key.KMLDownload", Asset.createFromBytes(kml.getBytes(StandardCharsets.UTF_8)));
        Wearable.DataApi.putDataItem(phone, request.asPutDataRequest());
        shadowOf(Looper.getMainLooper()).idle();
        // the import runs on a worker thread; the track is written last
        SharedPreferences breadcrumbs = context.getSharedPreferences("BreadcrumbPref", Context.MODE_PRIVATE);
        for (int n = 0; n < 100 && breadcrumbs.getInt("NofBreadcrumbs", 0) == 0; n++)
            Thread.sleep(50);

        SharedPreferences waypoints = context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
        assertEquals(2, waypoints.getInt("NofWaypoints", 0));
        assertEquals("CAMP", waypoints.getString("WPT1Name", ""));
        assertEquals("HUT", waypoints.getString("WPT2Name", ""));
        assertEquals(-33.9f, waypoints.getFloat("WPT2Lat", 0.0f), 1e-5f);
        assertEquals(40.0f, waypoints.getFloat("WPT2Alt", 0.0f), 1e-5f);
        assertEquals(2, breadcrumbs.getInt("NofBreadcrumbs", 0));
    }

    @Test
    public void anAltitudeCorrectionAndADatumFromThePhoneAreStored() {
        PutDataMapRequest correction = PutDataMapRequest.create("/AltCorrection");
        correction.getDataMap().putFloat("norvolin.garrelin.key.AltCorrection", -12.5f);
        Wearable.DataApi.putDataItem(phone, correction.asPutDataRequest());
        PutDataMapRequest datum = PutDataMapRequest.create("/Datum");
        datum.getDataMap().putStringArray("norvolin.garrelin.key.Datum", new String[] { "Name=AGD66", "DX=-133" });
        Wearable.DataApi.putDataItem(phone, datum.asPutDataRequest());
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals(-12.5f, settings.getFloat("GPSAltCorrection", 0.0f), 0.0f);
        assertEquals("AGD66", settings.getString("CustomDatumName", ""));
        assertEquals("-133", settings.getString("CustomDXstr", ""));
    }

    @Test
    public void aWaypointMarkedOnTheWatchIsSentToThePhone() throws Exception {
        final String[] sent = new String[1];
        Wearable.DataApi.addListener(phone, new DataApi.DataListener() {
            public void onDataChanged(DataEventBuffer events) {
                for (DataEvent event : events) {
                    if (event.getDataItem().getUri().getPath().equals("/KMLUpload")) {
                        Asset asset = DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getAsset("norvolin.garrelin.key.KMLUpload");
                        Wearable.DataApi.getFdForAsset(phone, asset).setResultCallback(result -> sent[0] = read(result.getInputStream()));
                    }
                }
            }
        });
        giveFix(-33.8568, 151.2153);
        activity.findViewById(R.id.buttonMarkWaypoint).performClick();
        AlertDialog keypad = ShadowAlertDialog.getLatestAlertDialog();
        press(keypad, R.id.buttonC, R.id.buttonA, R.id.buttonM, R.id.buttonP, R.id.buttonOK);

        showPage(4);
        activity.findViewById(R.id.buttonUploadWaypoints).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent[0], sent[0].contains("<Placemark><name>CAMP</name>"));
        assertTrue(sent[0], sent[0].contains("<coordinates>" + Double.toString((float) 151.2153) + "," + Double.toString((float) -33.8568) + ",20.0</coordinates>"));
    }

    @Test
    public void aLatitudeTypedThatIsNoNumberIsRefused() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("CoordType", 1).commit();
        showPage(3);
        activity.findViewById(R.id.buttonEnter).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // the number pad passes on what is typed, here "1..5"
        AlertDialog lat = ShadowAlertDialog.getLatestAlertDialog();
        press(lat, R.id.button1, R.id.buttonSpace, R.id.buttonSpace, R.id.button5);
        ok(lat);
        AlertDialog lon = ShadowAlertDialog.getLatestAlertDialog();
        press(lon, R.id.button2);
        ok(lon);

        assertEquals("Invalid lat/lon value entered!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE).getInt("NofWaypoints", 0));
    }

    @Test
    public void everyButtonOfTheButtonsPageHasItsFullSize() {
        showPage(3);
        int full = activity.findViewById(R.id.buttonCompass).getHeight();
        assertTrue(full > 0);
        for (int id : new int[] { R.id.buttonGoto, R.id.buttonMap, R.id.buttonProfile, R.id.buttonMGRS, R.id.buttonEnter })
            assertEquals(full, activity.findViewById(id).getHeight());
    }

    @Test
    public void anMgrsReferenceThatDoesNotParseIsRefused() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("CoordType", 4).commit();
        showPage(3);
        activity.findViewById(R.id.buttonEnter).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog mgrs = ShadowAlertDialog.getLatestAlertDialog();
        press(mgrs, R.id.buttonH, R.id.buttonE, R.id.buttonL, R.id.buttonL, R.id.buttonO);
        ok(mgrs);

        assertEquals("Invalid MGRS grid ref entered!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE).getInt("NofWaypoints", 0));
    }

    private static String read(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
