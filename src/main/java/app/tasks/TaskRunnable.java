/*
 * Runs one of several periodic screen-refresh tasks, chosen by kind, on the activity passed as
 * target, and re-posts itself on that activity's handler so the same instance repeats at a fixed
 * period. Most cases just redraw a view or refresh a map. Case 4 fills a coordinate form from the
 * last position stored in the "GotoMapPref" preferences. Case 7 reads the target distance and
 * bearing from those same preferences, then uses flags in the default preferences to ring a
 * proximity alarm once, optionally advance the waypoint, and play spoken distance and direction
 * clips.
 */
package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import norvolin.garrelin.AllFormatsActivity;
import norvolin.garrelin.ElevationProfile;
import norvolin.garrelin.GoogleMapViewActivity;
import norvolin.garrelin.GarreLinGotoActivity;
import norvolin.garrelin.GarreLinMapActivity;
import norvolin.garrelin.R;

import com.google.android.gms.internal.ads.StringHelper;

import app.dialogs.CoordResult;

import app.garrelin.ui.ReleaseOnCompletionListener;
import app.garrelin.ui.ReplaySoundListener;
import app.garrelin.ui.UiHelper;
import app.garrelin.ui.WaypointUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class TaskRunnable implements Runnable {
  /**
   * Cast to the activity class that kind selects, so passing any other type makes run throw
   * ClassCastException.
   */
  public final Object target;
  /**
   * Values 4, 5, 6 and 7 pick their own cases, 2 has its own branch, and any other value falls to
   * the default map-refresh branch.
   */
  public final int kind;

  public TaskRunnable(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    // Each branch re-posts this same instance, so one post keeps the loop alive. Setting the
    // activity's handler field to null stops it at the next tick in every branch except case 7.
    switch(kind) {
      default:
        // map refresh
        GarreLinMapActivity activity = (GarreLinMapActivity) target;
        activity.mapView.invalidate();
        if (activity.refreshHandler != null) {
          // Redraws the map view every 5 seconds.
          activity.refreshHandler.postDelayed(this, 5000L);
        }
        break;
      case 2:
        throw null;
        // all format
      case 4:
        {
          AllFormatsActivity allFormats = (AllFormatsActivity) target;
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(allFormats.getApplicationContext());
          // Both preferences are read before the try block; only Metric affects the output below.
          boolean metrics = prefs.getBoolean("Metric", true);
          boolean nautical = prefs.getBoolean("Nautical", false);
          try {
            // Multiplier that turns the stored metre altitude into feet. It is reset to 1.0 when
            // Metric is on, so the altitude is then shown in metres.
            double unitsFactor = 3.2808333333464565;
            if (metrics) {
              unitsFactor = 1.0;
            }
            SharedPreferences prefs2 = allFormats.getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
            // Missing keys give 0.0. A non-numeric string throws NumberFormatException, which the
            // catch below absorbs; the fields set before that point keep their new text and the
            // task still reschedules.
            double lastLat = Double.parseDouble(prefs2.getString("LastLatS", "0.0"));
            double lastLon = Double.parseDouble(prefs2.getString("LastLonS", "0.0"));
            double lastAlt = Double.parseDouble(prefs2.getString("LastAltS", "0.0"));
            TextView fields[] = new TextView[10];
            fields[0] = (EditText)allFormats.findViewById(R.id.CoordTypeSpinner);
            fields[1] = (EditText)allFormats.findViewById(R.id.UTMEastingTextBox);
            fields[2] = (EditText)allFormats.findViewById(R.id.UTMNorthingTextBox);
            fields[3] = (EditText)allFormats.findViewById(R.id.latDegText);
            fields[4] = (EditText)allFormats.findViewById(R.id.lonDegText);
            fields[5] = (EditText)allFormats.findViewById(R.id.latDMSText);
            fields[6] = (EditText)allFormats.findViewById(R.id.lonDMSText);
            fields[7] = (EditText)allFormats.findViewById(R.id.latDMText);
            fields[8] = (EditText)allFormats.findViewById(R.id.lonDMText);
            fields[9] = (EditText)allFormats.findViewById(R.id.GPSAltitudeTextBox);
            // UTM zone from longitude in 6-degree strips. For example, -122.4 gives 57.6 / 6 =
            // 9.6, which truncates to 9, plus 1 is zone 10. A longitude of 180 gives 61, which is
            // clamped to 60.
            int zone = (int)((lastLon + 180.0) / 6.0) + 1;
            if (zone < 1)
              zone = 1;
            if (zone > 60)
              zone = 60;
            char band = WaypointUtils.utmBandLetter(lastLat);
            // A space from utmBandLetter means there is no band, so the zone number is shown
            // alone; otherwise, for example, "10" and 'T' become "10T".
            if (band != 32)
              fields[0].setText(Integer.toString(zone) + band);
            else
              fields[0].setText(Integer.toString(zone));
            // The two results are filled in differently. For UTM, first is the easting and second
            // the northing. For the degree formats, first is longitude and second latitude.
            CoordResult utmCr = allFormats.formatPosition(lastLat, lastLon, false, false, "");
            CoordResult decdegCr = allFormats.formatPosition(lastLat, lastLon, true, true, "Deg");
            CoordResult dmsCr = allFormats.formatPosition(lastLat, lastLon, true, false, "DMS");
            CoordResult decminCr = allFormats.formatPosition(lastLat, lastLon, true, false, "DM");
            fields[1].setText(utmCr.first);
            fields[2].setText(utmCr.second);
            fields[3].setText(decdegCr.second);
            fields[4].setText(decdegCr.first);
            fields[5].setText(dmsCr.second);
            fields[6].setText(dmsCr.first);
            fields[7].setText(decminCr.second);
            fields[8].setText(decminCr.first);
            NumberFormat floatFormatter = new DecimalFormat("0.0");
            String distUnits = metrics ? "m" : "ft";
            // For example, 100 m of altitude with Metric off gives 100 × 3.28083… = 328.1 ft with
            // one decimal.
            fields[9].setText(floatFormatter.format(lastAlt * unitsFactor) + " " + distUnits);
          }
          catch (Exception e) {
          }
          // Rescheduled every 2.5 seconds, whether or not the update above threw.
          if (allFormats.handler != null)
            allFormats.handler.postDelayed(this, 2500L);
          break;
        }
        // elevationprofile
      case 5:
        ElevationProfile ec = (ElevationProfile) target;
        ec.profileView.invalidate();
        // The elevation profile redraws every 10 seconds.
        if (ec.refreshHandler != null)
          ec.refreshHandler.postDelayed(this, 10000L);
        break;
        // gmap
      case 6:
        GoogleMapViewActivity GoogleMapViewActivity = (GoogleMapViewActivity) target;
        // refreshMap runs every 5 seconds while the handler field is non-null.
        GoogleMapViewActivity.refreshMap();
        if (GoogleMapViewActivity.handler != null)
          GoogleMapViewActivity.handler.postDelayed(this, 5000L);
        break;
        // handy gotogps
      case 7:
        GarreLinGotoActivity h = (GarreLinGotoActivity) target;
        h.gotoView.invalidate();
        SharedPreferences prefs = h.getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
        // Stored in metres; the feet branch below divides it by 0.3048006096 to get feet.
        double targetDistance = prefs.getFloat("TargetDistance", (float) 0.0);
        boolean targetDistanceKnown = prefs.getBoolean("TargetDistanceKnown", false);
        // Alerts and speech run only when a target waypoint name is set and its distance is
        // flagged as known; otherwise this tick only redraws.
        if (prefs.getString("TargetWaypoint", "").length() > 0
                && targetDistanceKnown) {
          SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(h.getApplicationContext());

          boolean useProximityAlert = defaultPrefs.getBoolean("UseProxAlert", false);
          boolean autoNextWaypoint = defaultPrefs.getBoolean("AutoNextWaypoint", false);
          boolean followRouteInReverse = defaultPrefs.getBoolean("FollowRouteInReverse", false);
          if (useProximityAlert || autoNextWaypoint) {
            // Stored as an int and widened to double; the default is 50.
            double proximityDistance = defaultPrefs.getInt("ProximityDistance", 50);
            boolean proxAlertSounded = defaultPrefs.getBoolean("ProxAlertSounded", false);
            // Hysteresis: once sounded, the alarm re-arms only after the distance exceeds twice
            // the radius. With a radius of 50, it sounds below 50 and re-arms beyond 100, so
            // hovering near 50 does not repeat it.
            if (proxAlertSounded) {
              if (targetDistance > 2.0 * proximityDistance) {
                StringHelper.commitBoolean(defaultPrefs, "ProxAlertSounded", false);
              }
            } else {
              if (targetDistance < proximityDistance) {
                // The flag is committed before any sound or advance, so a failure in playback
                // still prevents a repeat on the next one-second tick.
                StringHelper.commitBoolean(defaultPrefs, "ProxAlertSounded", true);
                if (useProximityAlert) {
                  try {
                    PowerManager pm = (PowerManager) h.getSystemService(h.POWER_SERVICE);
                    // The screen-dim wake lock is held while the alarm clip is opened and started.
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "GarreLin:ProximityAlarm");
                    wl.acquire();
                    AssetFileDescriptor afd = h.getAssets().openFd("proximity_alarm.mp3");
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    player.prepare();
                    player.start();
                    wl.release();
                  }
                  catch (IOException e ) {
                    e.printStackTrace();
                  }
                }
                // Advancing happens only on the tick that sets the flag, so it occurs once per
                // approach; FollowRouteInReverse picks the direction.
                if (autoNextWaypoint) {
                  if (followRouteInReverse)
                    h.goToPreviousWaypoint();
                  else
                    h.goToNextWaypoint();
                }
              }
            }
          }
          boolean useSpokenDirections = defaultPrefs.getBoolean("UseSpokenDirections", false);
          if (useSpokenDirections) {
            boolean useFineSpokenDirections = defaultPrefs.getBoolean("UseFineSpokenDirections", false);
            boolean metrics = defaultPrefs.getBoolean("Metric", true);
            // nearest announced distance step, in metres
            double nearestStep;
            // Finds the announced step nearest to the current distance, using rangeSteps in metres
            // or mapScales in feet, or their signed variants in fine mode.
            if (metrics) {
              int minDiffIndex = -1;
              // Seed for the search; with an empty array the index stays -1 and nearestStep
              // becomes 0.
              double minDiff = 1000000.0;
              double[] rangeSteps = h.rangeSteps;
              if (useFineSpokenDirections)
                rangeSteps = h.signedRangeSteps;
              int arraySize = rangeSteps.length;
              for (int i=0;i<arraySize;i++) {
                double val = rangeSteps[i];
                // Signed entries are matched by absolute value, but the signed value is kept in
                // nearestStep. A negative step therefore still sets the thresholds and suppresses
                // only the spoken distance.
                if (useFineSpokenDirections)
                  val = Math.abs(val);
                double diff = Math.abs(targetDistance - val);
                // Strict less-than keeps the earlier index when two steps are equally close.
                if (diff < minDiff) {
                  minDiff = diff;
                  minDiffIndex = i;
                }
              }
              if (minDiffIndex != -1) {
                if (useFineSpokenDirections)
                  nearestStep = h.signedRangeSteps[minDiffIndex];
                else
                  nearestStep = h.rangeSteps[minDiffIndex];
              } else {
                nearestStep = 0.0;
              }
            } else {
              // For example, 30.48 m becomes 100.0 ft, so the feet scales are searched in the same
              // units as their values.
              double targetDistanceFeet = targetDistance / 0.3048006096;
              int minDiffIndex = -1;
              double minDiff = 1000000.0;
              double[] mapScales = h.mapScales;
              if (useFineSpokenDirections)
                mapScales = h.signedMapScales;
              int arraySize = mapScales.length;
              for (int i=0;i<arraySize;i++) {
                double val = mapScales[i];
                if (useFineSpokenDirections)
                  val = Math.abs(val);
                double diff = Math.abs(targetDistanceFeet - val);
                if (diff < minDiff) {
                  minDiff = diff;
                  minDiffIndex = i;
                }
              }
              if (minDiffIndex != -1) {
                if (useFineSpokenDirections)
                  nearestStep = h.signedMapScales[minDiffIndex];
                else
                  nearestStep = h.mapScales[minDiffIndex];
              } else {
                nearestStep = 0.0;
              }
              // Converted back to metres so the thresholds below compare against targetDistance in
              // metres.
              nearestStep *= 0.3048006096;
            }
            // The window half-widths shrink for short steps. A 200 m step uses 10/20, a 75 m step
            // uses 5/10, and a 30 m step uses 3/5. Fine mode forces 3/5 for any step under 1000 m.
            double threshold = 10.0;
            double closeThreshold = 20.0;
            double stepDistance = Math.abs(nearestStep);
            if (stepDistance < 100.0) {
              threshold = 5.0;
              closeThreshold = 10.0;
            }
            if (stepDistance < 50.0) {
              threshold = 3.0;
              closeThreshold = 5.0;
            }
            if (useFineSpokenDirections && stepDistance < 1000.0) {
              threshold = 3.0;
              closeThreshold = 5.0;
            }
            // To speak, the distance must be strictly within ±threshold of the step; once spoken,
            // it stays quiet until it leaves the wider ±closeThreshold band. For a 200 m step, it
            // speaks between 190 and 210 and re-arms outside 180 to 220.
            double highThreshold = stepDistance + threshold;
            double lowThreshold = stepDistance - threshold;
            double highCloseThreshold = stepDistance + closeThreshold;
            double lowCloseThreshold = stepDistance - closeThreshold;
            String distWav = "";
            if (nearestStep < 0.0) {
              // negative steps carry no spoken distance
            } else {
              int targetDistanceInt;
              if (metrics) {
                // Rounded half up: a step of 99.6 m gives 100. The clip name is built by
                // appendString from that integer, the "garrelin_" prefix and the unit suffix.
                targetDistanceInt = (int) (stepDistance + 0.5);
                distWav = UiHelper.appendString(targetDistanceInt, "m.mp3", new StringBuilder("garrelin_"));
              }
              else {
                // The feet step is rounded the same way: 30.48 m gives 100.0 ft, then 100.
                targetDistanceInt = (int) (stepDistance / 0.3048006096 + 0.5);
                distWav = UiHelper.appendString(targetDistanceInt, "ft.mp3", new StringBuilder("garrelin_"));
              }
            }
            boolean spokenDirectionsSounded = defaultPrefs.getBoolean("SpokenDirectionsSounded", false);
            if (spokenDirectionsSounded) {
              if (targetDistance < highCloseThreshold && targetDistance > lowCloseThreshold) {
              } else {
                StringHelper.commitBoolean(defaultPrefs, "SpokenDirectionsSounded", false);
              }
            } else {
              if (targetDistance < highThreshold && targetDistance > lowThreshold) {
                // Committed before playback, so the announcement happens once per entry into the
                // window.
                StringHelper.commitBoolean(defaultPrefs, "SpokenDirectionsSounded", true);
                double bearing = prefs.getFloat("TargetDirection", (float) 0.0);
                // Magnetic mode subtracts the declination before rounding. For example, a bearing
                // of 5 with a declination of 10 gives (int)(-4.5) = -4, which wraps to 356.
                int bearingInt = (int) (bearing - (h.useMagneticBearings ? h.magDeclination : 0.0) + 0.5);
                if (bearingInt < 0)
                  bearingInt += 360;
                String bearingWav = WaypointUtils.formatCompassBearing(bearingInt, "", false, true);
                String otherWavToPlay = "";
                boolean useSpokenTurnDirections = defaultPrefs.getBoolean("UseSpokenTurnDirections", false);
                double speedOfTravel = (double) prefs.getFloat("SpeedOfTravel", (float) 0.0);
                double travelDirection = (double) prefs.getFloat("DirectionOfTravel", (float) 0.0);
                // Turn words replace the compass word only when the stored speed is at least 2.5;
                // below that the compass bearing is spoken.
                if (useSpokenTurnDirections && speedOfTravel >= 2.5) {
                  // The difference between the target bearing and the travel direction is
                  // normalised into -180..180. For example, 10 minus 350 is -340, which becomes 20
                  // and plays "forward".
                  double diff = bearing-travelDirection;
                  if (Math.abs(diff) > 360.0) {
                    if (diff < 0.0)
                      diff += 360.0;
                    else if (diff > 0.0)
                      diff -= 360.0;
                  }
                  if (Math.abs(diff) > 180.0) {
                    if (diff > 0.0)
                      diff -= 360.0;
                    else
                      diff += 360.0;
                  }
                  // Sectors: within 45° either side is forward, 45° to 135° is right or left by
                  // sign, and beyond that is back.
                  if (diff >= 0.0) {
                    if (diff <= 45.0)
                      otherWavToPlay = "garrelin_forward.mp3";
                    else if (diff <= 135.0)
                      otherWavToPlay = "garrelin_right.mp3";
                    else
                      otherWavToPlay = "garrelin_back.mp3";
                  } else {
                    if (diff >= -45.0)
                      otherWavToPlay = "garrelin_forward.mp3";
                    else if (diff >= -135.0)
                      otherWavToPlay = "garrelin_left.mp3";
                    else
                      otherWavToPlay = "garrelin_back.mp3";
                  }
                } else if (bearingWav != "?") {
                  otherWavToPlay = StringHelper.join("garrelin_", bearingWav, ".mp3");
                }
                // With a distance clip, it plays first and the direction clip is handed to
                // ReplaySoundListener together with the wake lock. Without one, for example on a
                // negative step, only the direction clip plays.
                if (distWav.length() > 0) {
                  try {
                    PowerManager pm = (PowerManager) h.getSystemService(h.POWER_SERVICE);
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "GarreLin:ProximityAlarm");
                    wl.acquire();
                    AssetFileDescriptor afd = h.getAssets().openFd(distWav);
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    player.prepare();
                    player.start();
                    if (otherWavToPlay.length() > 0)
                      player.setOnCompletionListener(new ReplaySoundListener(this, otherWavToPlay, wl));
                    else
                      wl.release();
                  } catch (IOException e) {
                    e.printStackTrace();
                  }
                } else {
                  try {
                    PowerManager pm = (PowerManager) h.getSystemService(h.POWER_SERVICE);
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "GarreLin:ProximityAlarm");
                    wl.acquire();
                    AssetFileDescriptor afd = h.getAssets().openFd(otherWavToPlay);
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    player.prepare();
                    player.start();
                    // The completion listener is given the wake lock acquired above.
                    ReleaseOnCompletionListener rocl = new ReleaseOnCompletionListener(1, wl);
                    player.setOnCompletionListener(rocl);
                  } catch (IOException e) {
                    e.printStackTrace();
                  }
                }
              }
            }
          }
        }
        // Rescheduled every second without a null check on the handler, unlike the other branches.
        h.handler.postDelayed(this, 1000L);
        break;
    }
  }
}
