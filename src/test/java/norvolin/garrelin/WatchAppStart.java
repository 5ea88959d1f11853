/*
 * Smoke-tests the watch app's launch on a round screen 240 dp square. The manifest must resolve
 * the launcher intent to MainActivity, and the activity starts with the device brightness settings
 * in place. One fix is then fed through the location service and the altitude field checked. The
 * window is saved as a PNG with PhoneAppStart.saveScreen; NATIVE graphics gives the picture real
 * pixels.
 */
package norvolin.garrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the watch app: its launcher activity as Android starts it, then one fix from the
 * platform location service; saves its first screen as target/watch-start.png.
 * Run: mvn -B -q test -Dtest=WatchAppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w240dp-h240dp-round")
public class WatchAppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the brightness settings a device has, which the watch keeps to restore them
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Both values are written before the activity starts, so they already exist whenever the
        // watch reads them.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity.class.getName());
        assertNotNull("the manifest names MainActivity as a launcher", app.getPackageManager().resolveActivity(launcher, 0));
        // setup() takes the activity to resumed and visible, as a launch would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.8568);
        fix.setLongitude(151.2153);
        fix.setAltitude(20.0);
        fix.setAccuracy(5.0f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The fix's altitude of 20.0 appears as "20 m".
        assertEquals("20 m", ((TextView) activity.findViewById(R.id.textAlt)).getText().toString());

        // The picture has the round watch size that the qualifiers set.
        PhoneAppStart.saveScreen(activity, "target/watch-start.png");
    }
}
