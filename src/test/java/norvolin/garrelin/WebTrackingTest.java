/*
 * Checks the web tracking round trip against a local tracking server: before each test the server
 * starts, its address goes into the default preferences and the main screen starts, and afterwards
 * the server stops. setUpTracking fills in the web tracking screen and feeds one GPS fix; tick
 * advances the clock by a minute and waits until the requests that tick queued have finished. The
 * last test skips the screens and runs both fetch tasks against a socket that never answers.
 */
package norvolin.garrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import app.garrelin.web.RemoteTask;

import servers.TrackingServer;

/**
 * Web tracking from the main screen: the user's position goes to the tracking server every
 * minute, and a friend's comes back where the map reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTrackingTest {

    TrackingServer server;
    GarreLinFreeActivity main;

    @Before
    public void start() throws Exception {
        server = new TrackingServer();
        Application app = RuntimeEnvironment.getApplication();
        // The address has to be stored before the main screen starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("TrackingServer", server.url).commit();
        main = MainScreen.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The web tracking screen, opened from the main screen's menu, filled in and confirmed. */
    void setUpTracking(String friendPin) {
        // Opening through the menu and building the screen from the started intent keeps whatever
        // the main screen passes along.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.webTracking));
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebTracking screen = Robolectric.buildActivity(WebTracking.class, intent).setup().get();
        ((CheckBox) screen.findViewById(R.id.checkBoxTrackingEnabled)).setChecked(true);
        ((EditText) screen.findViewById(R.id.editTextTrackingPIN)).setText("123");
        ((EditText) screen.findViewById(R.id.editTextSharingPIN)).setText("4567");
        ((CheckBox) screen.findViewById(R.id.checkBoxShareWithFriend)).setChecked(true);
        ((EditText) screen.findViewById(R.id.editTextFriendTrackingPIN)).setText("456");
        ((EditText) screen.findViewById(R.id.editTextFriendSharingPIN)).setText(friendPin);
        screen.onOKClicked(null);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.8568);
        fix.setLongitude(151.2153);
        fix.setAccuracy(5);
        // Stamps the fix with the current wall clock and boot clock.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Lets the main looper deliver the simulated fix.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One tick of the tracking task, then the requests it started (AsyncTasks run one by one). */
    void tick() throws Exception {
        // Sixty seconds of looper time lets the minute task fire once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // An empty task queued behind those the tick started; since they run one by one, its
        // finishing within the 20 second cap means they have finished too.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }
        }.execute().get(20, TimeUnit.SECONDS);
        // Runs their results on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneTickSendsThePositionAndFetchesTheFriends() throws Exception {
        synchronized (server.positions) {
            // Friend 456 shares under PIN 7890 at -34.05, 151.10; the map is only touched under
            // its own lock.
            server.positions.put("456", new String[] { "7890", "-34.05", "151.10", "0", "1700000000" });
        }
        setUpTracking("7890");
        tick();
        synchronized (server.positions) {
            // The position is stored under tracking PIN 123, with sharing PIN 4567 first, then
            // latitude and longitude.
            String[] mine = server.positions.get("123");
            assertEquals("4567", mine[0]);
            assertEquals(-33.8568, Double.parseDouble(mine[1]), 1e-9);
            assertEquals(151.2153, Double.parseDouble(mine[2]), 1e-9);
        }
        SharedPreferences friends = main.getSharedPreferences("FriendsPref", Context.MODE_PRIVATE);
        // One friend, at index 1, with the coordinates exactly as the server sent them and a name
        // built from the friend's tracking PIN.
        assertEquals(1, friends.getInt("FriendCount", 0));
        assertEquals("-34.05", friends.getString("FriendLat1", ""));
        assertEquals("151.10", friends.getString("FriendLon1", ""));
        assertEquals("User 456", friends.getString("FriendName1", ""));
    }

    @Test
    public void aWrongPinGetsNoPosition() throws Exception {
        synchronized (server.positions) {
            server.positions.put("456", new String[] { "7890", "-34.05", "151.10", "0", "1700000000" });
        }
        setUpTracking("1111");
        tick();
        // Sharing PIN 1111 does not match the stored 7890, so no friend position is kept.
        assertFalse(main.getSharedPreferences("FriendsPref", Context.MODE_PRIVATE).contains("FriendLat1"));
    }

    /** A server that takes the friend request and never answers: the fetch gives up in time. */
    @Test
    public void aServerThatNeverAnswersEndsTheFriendFetch() throws Exception {
        // Port 0 picks a free port; the backlog lets connections complete even though nothing ever
        // accepts or answers them.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            String[] params = {"http://127.0.0.1:" + silent.getLocalPort() + "/MyLocation/get_location.php", "user=456&pin=7890", "1"};
            RemoteTask tickFetch = new RemoteTask(1);
            tickFetch.target = main;
            GetLocationFromWeb fetch = new GetLocationFromWeb(main);
            // Both tasks run their background work directly on plain threads with the same
            // request, off the main looper.
            Thread[] runs = {new Thread(() -> tickFetch.doInBackground(params)), new Thread(() -> fetch.doInBackground(params))};
            for (Thread run : runs)
                run.start();
            for (Thread run : runs) {
                // Each thread gets 30 seconds; one still alive means its fetch did not give up in
                // time.
                run.join(30000);
                assertFalse(run.isAlive());
            }
        }
    }
}
