package norvolin.garrelin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the phone app as PhoneAppStart does and works its main screen the way a user does: fixes
 * from the platform location service, menu items, and the dialogs they open.
 */
final class MainScreen {
    static final double LAT = -33.8568;
    static final double LON = 151.2153;

    /** The last screen that start() opened, for its lifecycle. */
    static ActivityController<GarreLinFreeActivity> screen;

    static GarreLinFreeActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, GarreLinFreeActivity.class.getName());
        screen = Robolectric.buildActivity(GarreLinFreeActivity.class, launcher).setup();
        GarreLinFreeActivity activity = screen.get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fix two seconds after the last one, north of the start by metres, at speed (m/s). */
    static Location fix(double metresNorth, float speed) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT + metresNorth / 111195.0);
        fix.setLongitude(LON);
        fix.setAltitude(20.0);
        fix.setAccuracy(5.0f);
        fix.setSpeed(speed);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(new Location(fix));
        idle();
        return fix;
    }

    static void menu(GarreLinFreeActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void item(int which) {
        shadowOf(dialog()).clickOnItem(which);
        idle();
    }

    /** Taps the list entry that reads label, as a user does. */
    static void pick(String label) {
        CharSequence[] items = shadowOf(dialog()).getItems();
        for (int i = 0; i < items.length; i++)
            if (items[i].toString().equals(label)) {
                item(i);
                return;
            }
        throw new AssertionError(label + " is not listed");
    }

    static void button(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /** Marks a waypoint at the last fix under name, through the mark dialog. */
    static void mark(GarreLinFreeActivity activity, String name) {
        menu(activity, R.id.markWaypoint);
        type(R.id.fileNameEdit, name);
        button(AlertDialog.BUTTON_POSITIVE);
    }
}
