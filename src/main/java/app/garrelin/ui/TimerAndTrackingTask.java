/*
 * Runs as a self-reposting Runnable in one of two modes. Mode 0 drives the live timer once a
 * second from the activity's timerStart. It saves the elapsed whole seconds to TimerPref while
 * TimerRunning is set, shows the time as HH:MM:SS and reposts on timerHandler. Any other mode runs
 * every 60 seconds on webTrackingHandler. When web tracking is enabled, it sends the last stored
 * GPS position to the tracking server and starts one RemoteTask per friend to fetch that friend's
 * location. Each run posts the next one at its end.
 */
package app.garrelin.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.garrelin.web.RemoteTask;

import norvolin.garrelin.GarreLinFreeActivity;

public final class TimerAndTrackingTask implements Runnable {

    /**
     * 0 selects the timer tick; any other value selects the tracking round.
     */
    public final int type;
    public final GarreLinFreeActivity activity;

    public TimerAndTrackingTask(GarreLinFreeActivity activity, int mode) {
        this.type = mode; this.activity = activity;
    }

    public final void run() {
        switch (type) {
            case 0:
                // Live timer
                activity.timerElapsed = System.currentTimeMillis() - activity.timerStart;
                // Integer division truncates, so 3725400 ms becomes 3725 s.
                int totalSeconds = (int)(activity.timerElapsed / 1000L);
                // Save periodically
                Context appContext = activity.getApplicationContext();
                String timePrefName = "TimerPref";
                SharedPreferences timePrefs = appContext.getSharedPreferences(timePrefName, Context.MODE_PRIVATE);
                String timerRunningKey = "TimerRunning";
                boolean running = timePrefs.getBoolean(timerRunningKey, false);
                if (running) {
                    SharedPreferences.Editor editor = timePrefs.edit();
                    editor.putInt("TimerCount", totalSeconds);
                    editor.commit();
                }
                // For example 3725 s gives 62 minutes, then hours 1, minutes 2 and seconds 5,
                // shown as "01:02:05". Hours are not capped, so 100 hours or more print with three
                // digits.
                int minutes = totalSeconds/60;
                int hours = minutes/60;
                minutes = minutes%60;
                int seconds = totalSeconds%60;
                // A missing text view only skips the display; the count is still saved and the
                // next tick still posted.
                if (activity.timerTextView != null) {
                    String timerText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    activity.timerTextView.setText(timerText);
                }
                // The next tick is posted from inside this run, so the one-second interval is
                // counted from the end of each run.
                activity.timerHandler.postDelayed(this, 1000L);
                break;
            default:
                Context appContext1 = activity.getApplicationContext();
                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext1);
                String trackingKey = "WebTrackingEnabled";
                // When tracking is off nothing is sent, but the repost at the end still happens,
                // so enabling it takes effect on a later run.
                boolean trackingEnabled = defaultPrefs.getBoolean(trackingKey, false);
                if (trackingEnabled) {
                    // The tracking server's address is a setting, by default the tracking host's.
                    SharedPreferences defaultPrefs2 = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                    String trackingUserKey = "WebTrackingUserID";
                    // User ID and PIN default to 0 when they were never set.
                    int userID = defaultPrefs2.getInt(trackingUserKey, 0);
                    String trackingPinKey = "WebTrackingSharingPIN";
                    int userPin = defaultPrefs2.getInt(trackingPinKey, 0);
                    Context appContext2 = activity.getApplicationContext();
                    String gotoMapPrefName = "GotoMapPref";
                    SharedPreferences gotoMapPrefs = appContext2.getSharedPreferences(gotoMapPrefName, Context.MODE_PRIVATE);
                    try {
                        String haveFixKey = "HaveGPSFix";
                        // A position is sent only when GotoMapPref records a fix. A stored string
                        // that fails to parse throws into the empty catch, so that update is
                        // dropped while the friend lookups below still run.
                        boolean hasFix = gotoMapPrefs.getBoolean(haveFixKey, false);
                        if (hasFix) {
                            // The base address comes from the TrackingServer preference, with a
                            // built-in default, and the script path is appended.
                            String url = defaultPrefs2.getString("TrackingServer", "https://www.tracking-host.example") + "/MyLocation/update.php";
                            String latKey = "LastLatS";
                            String latStr = gotoMapPrefs.getString(latKey, "0");
                            String lonKey = "LastLonS";
                            String lonStr = gotoMapPrefs.getString(lonKey, "0");
                            String altKey = "LastAltS";
                            String altStr = gotoMapPrefs.getString(altKey, "0");
                            double lat = Double.parseDouble(latStr);
                            double lon = Double.parseDouble(lonStr);
                            double alt = Double.parseDouble(altStr);
                            AsyncTask httpTask = new HttpGetTask();
                            String userStr = Integer.toString(userID);
                            String pinStr = Integer.toString(userPin);
                            // Values are re-formatted after parsing, so a stored "51.50" is sent
                            // as 51.5.
                            String latStr2 = Double.toString(lat);
                            String lonStr2 = Double.toString(lon);
                            String altStr2 = Double.toString(alt);
                            // Sent as one query string, for example
                            // user=12&pin=0&lat=51.5&lon=-0.12&alt=35.0.
                            String params = "user=" + userStr + "&pin=" + pinStr + "&lat=" + latStr2 + "&lon=" + lonStr2 + "&alt=" + altStr2;
                            String[] taskParams = new String[]{url, params};
                            String msg = "Sending position update...";
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            httpTask.execute((Object[])taskParams);
                        }
                    } catch (Exception e3) {
                    }
                    // Get locations of friends
                    Context appContext2b = activity.getApplicationContext();
                    String friendsPrefName = "FriendsPref";
                    SharedPreferences prefs3 = appContext2b.getSharedPreferences(friendsPrefName, Context.MODE_PRIVATE);
                    String countKey = "FriendCount";
                    // FriendCount defaults to 1, so with nothing saved one lookup still runs for
                    // friend 1 with ID and PIN 0.
                    int count = prefs3.getInt(countKey, 1);
                    for (int index = 0; index < count; index++) {
                        String url = defaultPrefs2.getString("TrackingServer", "https://www.tracking-host.example") + "/MyLocation/get_location.php";
                        // Friend keys are numbered from 1, as in FriendUserID1 and
                        // FriendSharingPIN1, and the same number string is also passed as the
                        // third task parameter.
                        int userIndex2 = index + 1;
                        String strIdx = Integer.toString(userIndex2);
                        String friendUserKey = "FriendUserID" + strIdx;
                        int friendUserID = prefs3.getInt(friendUserKey, 0);
                        String friendPinKey = "FriendSharingPIN" + strIdx;
                        int friendSharingPIN = prefs3.getInt(friendPinKey, 0);
                        RemoteTask remoteTask = new RemoteTask(1);
                        remoteTask.target = activity;
                        String friendPosParams = "user=" + Integer.toString(friendUserID) + "&pin=" + Integer.toString(friendSharingPIN);
                        String[] taskParams = {url, friendPosParams, strIdx};
                        remoteTask.execute(taskParams);
                    }
                }
                // Reposted every 60000 ms regardless of the tracking setting or any failure above.
                activity.webTrackingHandler.postDelayed(this, 60000);
        }
    }
}
