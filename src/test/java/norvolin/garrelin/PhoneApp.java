/*
 * Drives the phone app's main screen from tests the way a user and the device would. The
 * constructor grants fine location and launches the main activity. fix feeds a position through
 * the platform location service. open and started bring up the screen named by the intent an
 * activity fired. Robolectric's main looper does not run posted work by itself, so each step that
 * can post work ends with idle, and later moves the looper's clock forward so timed work runs.
 * drawn collects the strings a view paints, so tests can check custom-drawn views.
 */
package norvolin.garrelin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The phone app as a user meets it, for tests: the main screen started as Android starts it, fixes
 * from the platform location service, screens opened from the main screen's menu.
 */
final class PhoneApp {
    /**
     * The same application the activities are built in, so permissions, system services and
     * preferences set through it reach them.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final ActivityController<GarreLinFreeActivity> controller;
    final GarreLinFreeActivity main;

    PhoneApp() {
        // Granted before the activity is created, so whatever the main screen does with location
        // at start already has the permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, GarreLinFreeActivity.class.getName());
        // setup() takes the activity through create, start, resume and becoming visible, as a real
        // launch would.
        controller = Robolectric.buildActivity(GarreLinFreeActivity.class, launcher).setup();
        main = controller.get();
        idle();
    }

    void fix(double lat, double lon, double alt, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(alt);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        // Both wall time and elapsed realtime are set to now, so the fix counts as fresh however
        // its age is measured.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Hands the fix to the listeners registered with the location service; idle then runs what
        // they posted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    /** The screen behind one item of the main screen's options menu. */
    <T extends Activity> T open(int menuItem) {
        // The selection goes through the activity's own menu handler, with an item that carries
        // only the id.
        main.onOptionsItemSelected(new RoboMenuItem(menuItem));
        return started(main);
    }

    /** The screen that an activity started last, created and resumed as Android does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from) {
        // Takes the next intent off the activity's queue, so each call gets a later one; an
        // activity must have been started since the last call, or the intent is null and the call
        // fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The cast is unchecked: a caller expecting the wrong screen type gets a
            // ClassCastException where the result is assigned.
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded means the intent names no screen of the app, which
            // fails the test.
            throw new AssertionError(e);
        }
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Presses a button of the dialog shown last. */
    static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Runs whatever the button's listener posted to the main looper.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by millis and runs everything due by then;
     * later(1000), for example, runs a task posted with a one-second delay.
     */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts a view draws, in order. */
    static List<String> drawn(View view) {
        List<String> texts = new ArrayList<>();
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // still gets a 1×1 canvas. Only drawText(String, float, float, Paint) is recorded, so text
        // drawn through the other overloads is not listed.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
