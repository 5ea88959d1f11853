/*
 * Smoke-tests the phone app's launch. It checks that the manifest resolves the launcher intent to
 * GarreLinFreeActivity, starts that activity and feeds it one location fix. It then checks the
 * accuracy box and writes the whole window to a PNG. NATIVE graphics mode makes Robolectric draw
 * real pixels, which saveScreen needs for a picture that is not blank; the watch start test uses
 * saveScreen too.
 */
package norvolin.garrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the phone app: its launcher activity as Android starts it, then one fix from the
 * platform location service; saves its first screen as target/phone-start.png.
 * Run: mvn -B -q test -Dtest=PhoneAppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneAppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so its location setup sees the permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, GarreLinFreeActivity.class.getName());
        // resolveActivity returns null when no activity matches both the launcher category and the
        // class name, so the test stops here before anything is built.
        assertNotNull("the manifest names GarreLinFreeActivity as a launcher", app.getPackageManager().resolveActivity(launcher, 0));
        GarreLinFreeActivity activity = Robolectric.buildActivity(GarreLinFreeActivity.class, launcher).setup().get();
        // Runs the work the launch posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.8568);
        fix.setLongitude(151.2153);
        fix.setAltitude(20.0);
        fix.setAccuracy(5.0f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // With the unit the app starts with, the 5.0 m accuracy appears as "+/- 5 m".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+/- 5 m", ((EditText) activity.findViewById(R.id.timeorfaTextBox)).getText().toString());

        saveScreen(activity, "target/phone-start.png");
    }

    /** A picture of the activity's window as a PNG file. */
    static void saveScreen(android.app.Activity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File out = new File(path);
        FileOutputStream stream = new FileOutputStream(out);
        // PNG is lossless, so the quality of 100 has no effect. The path is relative to the
        // working directory, which is the project root under Maven.
        picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("first screen: " + out.getAbsolutePath());
    }
}
