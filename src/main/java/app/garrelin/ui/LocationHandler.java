/*
 * Handles each location update for the shared activity. It corrects the fix's time and altitude,
 * runs the fix sound, speed alarm and driving pause, and grows the odometer and track log. It
 * stores breadcrumb points and, while the activity has no previous location, may compute a geoid
 * altitude correction. It then saves position and target-waypoint data to GotoMapPref and fills
 * the coordinate, altitude, accuracy, speed and odometer views. State carried between updates
 * lives in the activity's fields (lastSpeed, lastOdometerLocation, lastLocation, odometer) and in
 * several SharedPreferences files, so each update builds on what the previous one wrote.
 */
package app.garrelin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.dialogs.CoordResult;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

import com.google.android.gms.internal.ads.StringHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Keeps no per-update state of its own; everything remembered between fixes goes to the activity
 * or to SharedPreferences.
 */
public final class LocationHandler implements LocationListener {

	public final GarreLinFreeActivity activity;
	/**
	 * Used for Toasts, the speed popup, the lite-limit dialog, first-fix handling, waypoint
	 * loading and coordinate conversion; views and preferences come from activity.
	 */
	public final Activity context;
	/**
	 * When true, the fix that finds the activity without a previous location is passed to
	 * handleFirstFix.
	 */
	public final boolean showCorrection;
	/**
	 * When true, that same fix triggers a geoid height lookup whose negated value becomes the
	 * saved altitude correction.
	 */
	public final boolean computeGeoid;


	public LocationHandler(GarreLinFreeActivity activity, Activity context, boolean showCorrection, boolean computeGeoid) {
		this.activity = activity;
		this.context = context;
		this.showCorrection = showCorrection;
		this.computeGeoid = computeGeoid;
	}


	/**
	 * Runs the steps in a fixed order: alarms read lastSpeed before it is overwritten, and the
	 * first-fix block runs before lastLocation is set to this fix. A null location is ignored.
	 */
	@Override
	public final void onLocationChanged(Location location) {
		if (location == null)
			return;
		long ts = location.getTime();
		// Only positive times below the cutoff move; 1024 weeks is 1024 × 604800000 ms =
		// 619315200000 ms, and a time of 0 is left unchanged.
		if (ts>0 && ts<1673000000000L) {
			// Move implausibly old timestamps forward by 1024 weeks
			ts += 619315200000L;
			location.setTime(ts);
		}
		GarreLinFreeActivity a = activity;
		SharedPreferences p1 = PreferenceManager.getDefaultSharedPreferences(a.getApplicationContext());
		// GPSFixAcquired is written through StringHelper.commitBoolean only when it still reads
		// false, so later fixes skip the write.
		if (!p1.getBoolean("GPSFixAcquired",false)) {
			StringHelper.commitBoolean(p1, "GPSFixAcquired", true);
		}
		if (p1.getBoolean("SoundAlertWhenNoGPSFix",false))
		{
			EditText latText = a.findViewById(R.id.timeorfaTextBox);
			String sLat = latText.getText().toString();
			// This box is refilled with "+/- " accuracy text further down, so the sound can play
			// only while it still holds earlier text of two or more characters starting with N or
			// n.
			if (sLat.length()>1)
			{
				String s = sLat.substring(0,1);
				if (s.equalsIgnoreCase("N"))
				{
					try
					{
						PowerManager pm = (PowerManager)a.getSystemService(Context.POWER_SERVICE);
						// The wake lock is held only while the player is set up and started;
						// playback continues after it is released.
						android.os.PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "GarreLin:ProximityAlarm");
						wakeLock.acquire();

						AssetManager assetManager = a.getAssets();
						AssetFileDescriptor afd = assetManager.openFd("GPSFixAcquired.mp3");

						MediaPlayer m = new MediaPlayer();
						m.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
						m.prepare();
						m.start();

						wakeLock.release();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		a.locationReceived = true;

		SystemClock.uptimeMillis();
		// The correction is written into the Location itself, so every later getAltitude here,
		// including the breadcrumb and LastAltS, sees the corrected value.
		location.setAltitude(location.getAltitude() + a.altitudeCorrection);

		double Latitude = location.getLatitude();
		double Longitude = location.getLongitude();
		double Altitude = location.getAltitude();
		double Direction = location.getBearing();
		double Speed = location.getSpeed()*3.6;		// Speed in km/h
		double Accuracy = location.getAccuracy();
		boolean StopRecordWhenDriving = p1.getBoolean("StopRecordingWhenDriving", false);
		Activity c2 = this.context;
		// Both this and the previous reading must be at least 40 km/h, so one fast reading does
		// not pause anything; breadcrumbs must also be on.
		if (StopRecordWhenDriving && Speed>=40 && a.lastSpeed>=40 && p1.getBoolean("Breadcrumbs", true)) {
			Toast.makeText(c2, "Pausing tracklog, odometer and timer because you are driving.", Toast.LENGTH_LONG).show();
			a.ToggleTracklogOnOff(null);
			a.setOdometerTimerRunning(false);
		}
		if (a.speedAlarmEnabled) {
			// Together these detect an upward crossing: with limit 50 and speedFactor 1, readings
			// 48 then 53 give bOver and bUnder both true, while a following 55 has bUnder false.
			boolean bOver = ((Speed * a.speedFactor) > a.speedAlarmLimit);
			boolean bUnder = ((a.lastSpeed * a.speedFactor) <= a.speedAlarmLimit);
			if (a.speedAlarmSound && bOver && bUnder) {
				// A RuntimeException from creating or starting the tone is dropped so the rest of
				// the update still runs.
				try {
					ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
					toneG.startTone(97);
				}
				catch (RuntimeException e) {
				}
			}
			// On the crossing update a new custom Toast is built and kept on the activity; while
			// speed stays over, that stored Toast is shown again; once under the limit or with
			// popups off it is cleared.
			if (a.speedAlarmPopup && bOver) {
				if (bUnder)	{
					String Units = "mph";
					// Metric wins when both metric and nautical are set; otherwise the unit is
					// mph.
					if (a.metricUnits)
						Units = "km/h";
					else if (a.nauticalUnits)
						Units = "knots";
					// The cast truncates, so a limit of 50.9 shows as "> 50".
					String sAlarm = "> " + Integer.toString((int) a.speedAlarmLimit) + " " + Units;
					LayoutInflater inflater = a.getLayoutInflater();
					View layout = inflater.inflate(R.layout.speed_alarm, (ViewGroup) a.findViewById(R.id.custom_toast_container));
					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setText(sAlarm);
					a.speedAlarmToast = new Toast(c2);
					a.speedAlarmToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					a.speedAlarmToast.setDuration(Toast.LENGTH_SHORT);
					a.speedAlarmToast.setView(layout);
					a.speedAlarmToast.show();
				} else {
					if (a.speedAlarmToast != null)
						a.speedAlarmToast.show();
				}
			} else {
				a.speedAlarmToast = null;
			}
		}
		// Saved only after the alarm checks, which compare against the previous reading.
		a.lastSpeed = Speed;

		// The top speed is kept in km/h, both on the activity and as MaxSpeed in default
		// preferences.
		if (Speed > a.maxSpeed) {
			a.maxSpeed = Speed;
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a.getApplicationContext());
			SharedPreferences.Editor e = p.edit();
			e.putFloat("MaxSpeed", (float) a.maxSpeed);
			e.commit();
		}
		double Distance;
		boolean HaveFix = true;
		// With breadcrumbs off or a coarse fix, the odometer and breadcrumb steps are skipped, but
		// the first-fix, GotoMapPref and display steps below still run.
		if (p1.getBoolean("Breadcrumbs", true)
			// Skip positions with accuracy worse than 100 metres
			&& Accuracy<=100) {
				// The first qualifying fix only sets the odometer reference and adds no distance.
				if (a.lastOdometerLocation == null) {
					a.lastOdometerLocation = location;
				}
				else {
					Distance = location.distanceTo(a.lastOdometerLocation);
					double threshold = 10;
					// The threshold is max(10, 2 × accuracy): accuracy 8 m gives 16 m, accuracy 3
					// m gives 10 m.
					if (threshold < 2*Accuracy ) {
						threshold = 2*Accuracy;
					}
					// Accuracy is at most 100 m, so the threshold is at most 200 m; a move of 250
					// m at accuracy 100 is added, while anything over 300 m only moves the
					// reference.
					if (Distance > 300) {
						// Jumps of over 300 metres are not added to the odometer
						a.lastOdometerLocation = location;
					}
					else if (Distance > threshold) {
						// We have travelled a significant distance since the last reading
						a.odometer += Distance;
						a.lastOdometerLocation = location;
						// Track-log settings are reread from OdoTrackLogPref on every counted
						// move, so a change stored there applies from the next one.
						SharedPreferences p0 = a.getApplicationContext().getSharedPreferences("OdoTrackLogPref", Context.MODE_PRIVATE);
						a.trackLogActive = p0.getBoolean("TrackLogActive", false);
						a.trackLogDir = p0.getString("TrackLogDir", "");
						a.trackLogFilename = p0.getString("TrackLogFilename", "");
						a.trackLogDistance = p0.getFloat("TrackLogDistance", 0);
						// Appends only with logging on, a nonempty directory and file name, and,
						// in the lite version, under 1000 m logged so far; each line is
						// "longitude,latitude".
						if (a.trackLogActive && a.trackLogFilename.length() > 0 && a.trackLogDir.length() > 0 && (!a.isLiteVersion || a.trackLogDistance < 1000)) {
							try {
								File root = new File(a.trackLogDir);
								File gpxfile = new File(root, a.trackLogFilename);
								FileOutputStream out = new FileOutputStream(gpxfile, true);	// true = append
								PrintStream ps = new PrintStream(out);
								// If opening the file fails, the IOException Toast is shown and
								// the logged distance is not increased.
								a.trackLogDistance += Distance;
								ps.println(location.getLongitude() + "," + location.getLatitude());
								ps.flush();
								ps.close();
							} catch (IOException e) {
								Toast.makeText(c2, "IOException occurred\n" + e.toString(), Toast.LENGTH_LONG).show();
							}
						}
						// The odometer is saved on every counted move; TrackLogDistance only while
						// logging is active.
						SharedPreferences.Editor e = p0.edit();
						e.putFloat("Odometer", (float) a.odometer);
						if (a.trackLogActive) {
							e.putFloat("TrackLogDistance", (float) a.trackLogDistance);
						}
						e.commit();
					}
				}

				a.breadcrumbCount = WaypointUtils.getBreadcrumbCount(a.getApplicationContext(), true);

				SharedPreferences p2 = PreferenceManager.getDefaultSharedPreferences(a.getApplicationContext());
				if (p2.getBoolean("Breadcrumbs", true)) {
					// Spacing in metres, default 25; RestrictCrumbSpacing starts true so a fix
					// with no earlier crumb is eligible.
					double BreadcrumbSpacing = p2.getInt("BreadcrumbSpacing", 25);
					boolean RestrictCrumbSpacing = true;
					if (a.breadcrumbCount != 0) {
						// Already have at least one track/breadcrumb point
						Location newLoc = new Location(location);

						SharedPreferences crumbPref = a.getApplicationContext().getSharedPreferences("BreadcrumbPref", Context.MODE_PRIVATE);
						boolean bHighPrecision = crumbPref.getBoolean("HighPrecision", false);
						SharedPreferences p3 = a.getApplicationContext().getSharedPreferences("LastBreadcrumbPref", Context.MODE_PRIVATE);
						// The last crumb is read back in the same form it is written below:
						// decimal strings in high-precision mode, floats otherwise.
						if (bHighPrecision) {
							String s = p3.getString("LastBCLonS", "0");
							double d;
							try {
								// A string that fails to parse is retried with commas turned into
								// dots, so "12,5" gives 12.5; if that also fails, or the key is
								// absent and "0" is used, the coordinate is 0.0.
								try {
									d = Double.parseDouble(s);
								}
								catch (NumberFormatException e3) {
									d = Double.parseDouble(s.replaceAll(",", "."));
								}
							}
							catch (Exception e2) {
								d = 0.0;
							}
							newLoc.setLongitude(d);

							s = p3.getString("LastBCLatS", "0");
							try {
								try {
									d = Double.parseDouble(s);
								}
								catch (NumberFormatException e3) {
									d = Double.parseDouble(s.replaceAll(",", "."));
								}
							}
							catch (Exception e2) {
								d = 0.0;
							}
							newLoc.setLatitude(d);
						}
						else {
							newLoc.setLongitude(p3.getFloat("LastBCLon", 0));
							newLoc.setLatitude(p3.getFloat("LastBCLat", 0));
						}

						Distance = location.distanceTo(newLoc); //Distance between the last and the current location in meters
						HaveFix = true;

						// A fix closer than the spacing to the last crumb sets
						// RestrictCrumbSpacing false and is not stored.
						if (Distance >= BreadcrumbSpacing) {
						    RestrictCrumbSpacing = true;
							// Mark long jumps between breadcrumbs
                            double threshold = 4 * BreadcrumbSpacing;
                            // threshold = max(25, 4 × spacing). A spacing of 25 gives 100 m. A
                            // crumb beyond it is saved with joined = false to mark the gap.
                            if (threshold < 25.0) {
                            	threshold = 25.0;
                            }
                            if (Distance > threshold) {
                            	HaveFix = false;
                            }
						}
						else {
						    RestrictCrumbSpacing = false;
						}
					}
					else {
						// The very first crumb is recorded with joined = false.
						HaveFix = false;
					}

					// Besides spacing, fixes within 0.001 degrees of 0,0 in both latitude and
					// longitude are dropped, and the lite version stops at 40 crumbs.
					if (RestrictCrumbSpacing && !(Math.abs(location.getLatitude())<0.001 && Math.abs(location.getLongitude())<0.001) && (!a.isLiteVersion || a.breadcrumbCount<40)) {
						SharedPreferences p4;
						p4 = a.getApplicationContext().getSharedPreferences("BreadcrumbPref", Context.MODE_PRIVATE);
						boolean bHighPrecision = p4.getBoolean("HighPrecision", false);
						p4 = a.getApplicationContext().getSharedPreferences("LastBreadcrumbPref", Context.MODE_PRIVATE);
						SharedPreferences.Editor e1 = p4.edit();
						if (bHighPrecision) {
							// Locale.US keeps the decimal point a dot, and the pattern keeps up to
							// 8 decimals, so 12.345678912 is saved as "12.34567891".
							DecimalFormat formatter = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
							formatter.applyPattern("#.########");
							e1.putString("LastBCLonS", formatter.format(location.getLongitude()));
							e1.putString("LastBCLatS", formatter.format(location.getLatitude()));
						}
						else {
							// A float holds about 7 significant digits, so a longitude near 100
							// keeps only about 4 or 5 decimals.
							e1.putFloat("LastBCLon", (float)location.getLongitude());
							e1.putFloat("LastBCLat", (float)location.getLatitude());
						}
						e1.commit();

						a.breadcrumbCount = WaypointUtils.getBreadcrumbCount(a.getApplicationContext(), true);
						PositionFix posfixTemp = new PositionFix();
						posfixTemp.longitude = location.getLongitude();
						posfixTemp.latitude = location.getLatitude();
						posfixTemp.altitude = location.getAltitude();
						// joined is false for the first crumb and after a jump beyond the
						// long-jump threshold, marking a break in the track.
						posfixTemp.joined = HaveFix;
						posfixTemp.time = location.getTime();
						SharedPreferences.Editor ed = WaypointUtils.getBreadcrumbEditor(a.getApplicationContext(), true);
						// The crumb goes in at index breadcrumbCount, then the count is raised and
						// saved through the same editor, so stored indices run from 0 to count -
						// 1.
						WaypointUtils.putBreadcrumb (ed, a.breadcrumbCount, posfixTemp, bHighPrecision);

						a.breadcrumbCount++;
						WaypointUtils.setBreadcrumbCount(a.getApplicationContext(), ed, a.breadcrumbCount);

						// Triggers on the update that stores the 40th crumb; with showLimitDialog
						// off only the flag is set, otherwise a dialog whose OK button does
						// nothing is shown.
						if (a.isLiteVersion && a.breadcrumbCount == 40) {
							if (!a.showLimitDialog) {
								a.trackLogLimitReached = true;
							}
							else {
								AlertDialog.Builder alertbox = new AlertDialog.Builder(c2);
								alertbox.setTitle("Track log limit reached");
								alertbox.setMessage("The lite version of this app is limited to storing 40 track log points.\n\nYou can select \"Upgrade\" from the menu to install the paid version which has no limits.");
								alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
									}
								});
								alertbox.show();
							}
						}
					}
				}
			}

			// lastLocation is assigned after this block on every update, so this runs only while
			// the activity has no previous location.
			if (a.lastLocation == null) {
				if (showCorrection) {
					a.handleFirstFix(c2, location);
				}
				boolean ComputeGeoid = computeGeoid;
				if (ComputeGeoid) {
				    double Offset = 0.0;
				    boolean OffsetComputed = false;
					try {
					    Offset = a.getGeoidHeight(location.getLatitude(), location.getLongitude());
						// Negated because the correction is added to altitudes: a geoid height of
						// 30 m gives a correction of -30 m. This fix already had the old
						// correction applied, so the new one takes effect from the next update.
						Offset = -Offset;
						SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a.getApplicationContext());
						if (p.getBoolean("ShowAutoMagMsg", false)) {
						    DecimalFormat fmt = new DecimalFormat("#.#");
						    if (a.metricUnits)
								Toast.makeText(c2, "Computed geoid correction is " + fmt.format(Offset) + " metres", Toast.LENGTH_LONG).show();
							else
								Toast.makeText(c2, "Computed geoid correction is " + fmt.format(a.distanceFactor * Offset) + " feet", Toast.LENGTH_LONG).show();
						}
						OffsetComputed = true;
					} catch (java.lang.OutOfMemoryError e) {
						Toast.makeText(c2, "Unable to compute geoid correction because memory has run out.\nTry re-starting the app.", Toast.LENGTH_LONG).show();
					} catch (Exception | NoClassDefFoundError e) {
						Toast.makeText(c2, "Could not compute correction offset !", Toast.LENGTH_LONG).show();
					}
					// Only a successfully computed correction is applied and saved
					if (OffsetComputed) {
						a.altitudeCorrection = (float) Offset;
						SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a.getApplicationContext());
						SharedPreferences.Editor e = p.edit();
						e.putFloat("GPSAltCorrection", a.altitudeCorrection);
						e.commit();
					}
				}
			}

		a.lastLocation = location;

		SharedPreferences p2 = a.getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);

		int waypointIndex = p2.getInt("TargetWaypointIndex", -1);
		int endWaypointIndex = p2.getInt("TargetWaypointIndex2", -1);	// Used if direction is along a straight line between two waypoints
		// The target indices are written back unchanged while ReloadWaypoints is cleared, so one
		// reload request causes one reload.
		boolean ReloadWP = p2.getBoolean("ReloadWaypoints", false);
		if (ReloadWP)	{
			a.waypoints = WaypointUtils.loadWaypoints(c2, true);
		}

		SharedPreferences.Editor edit2 = p2.edit();

		edit2.putBoolean("ReloadWaypoints", false);
		edit2.putInt("TargetWaypointIndex", waypointIndex);
		edit2.putInt("TargetWaypointIndex2", endWaypointIndex);
		edit2.putBoolean("HaveGPSFix", true);
		edit2.putFloat("LastLat", (float) location.getLatitude());
		edit2.putFloat("LastLon", (float) location.getLongitude());
		if (location.hasBearing()) {
			edit2.putFloat("LastBearing", location.getBearing());
		}
		// Positions are saved twice: as floats above and as full-precision decimal strings here.
		edit2.putString("LastLatS", Double.toString(location.getLatitude()));
		edit2.putString("LastLonS", Double.toString(location.getLongitude()));
		edit2.putString("LastAltS", Double.toString(location.getAltitude()));
		edit2.putString("LastAccuracyS", Double.toString(location.getAccuracy()));
		edit2.putFloat("DirectionOfTravel", location.getBearing());
		edit2.putFloat("SpeedOfTravel", (float) (3.6 * location.getSpeed()));

		// With two valid indices the target is the nearest point on the segment between the two
		// waypoints, treating longitude and latitude as flat x and y.
		if (waypointIndex >= 0 && waypointIndex < a.waypoints.size() && endWaypointIndex >= 0 && endWaypointIndex < a.waypoints.size())	{
			// Distance to target in metres
			Vec2 ReferencePoint = new Vec2(location.getLongitude(), location.getLatitude());
			Vec2 StartPoint = new Vec2(a.waypoints.get(waypointIndex).longitude, a.waypoints.get(waypointIndex).latitude);
			Vec2 EndPoint = new Vec2(a.waypoints.get(endWaypointIndex).longitude, a.waypoints.get(endWaypointIndex).latitude);
			Vec2 TargetPoint;

			final double A = EndPoint.x - StartPoint.x;
			final double B = EndPoint.y - StartPoint.y;
			final double DotProduct = A * (StartPoint.x - ReferencePoint.x) + B * (StartPoint.y - ReferencePoint.y);
			// t places the projection on the segment, 0 at the start and 1 at the end. Start
			// (0,0), end (2,0), position (1,1): A = 2, B = 0, DotProduct = 2 × (0 − 1) = −2, t = 2
			// / 4 = 0.5. If both waypoints coincide, 0 / 0 gives NaN and the branch below is
			// taken.
			final double t = -DotProduct / (Math.pow(A,2) + Math.pow(B,2));
			if (!(t>=0 && t<=1))
			{
				Vec2 T1 = WaypointUtils.interpolateLatLon(0, ReferencePoint, StartPoint, EndPoint);
				Vec2 T2 = WaypointUtils.interpolateLatLon(1, ReferencePoint, StartPoint, EndPoint);
				// d1 and d2 are squared lengths of the interpolateLatLon results at t = 0 and t =
				// 1; a tie picks the start waypoint.
				double d1 = Math.pow(T1.x,2) + Math.pow(T1.y,2);
				double d2 = Math.pow(T2.x,2) + Math.pow(T2.y,2);
				// Use the nearer end point
				if (d1 <= d2) {
					TargetPoint = StartPoint;
				} else {
					TargetPoint = EndPoint;
				}
			}
			else {
				// Inside the segment the point is interpolated at t relative to
				// WaypointUtils.ORIGIN.
				TargetPoint = WaypointUtils.interpolateLatLon(t, WaypointUtils.ORIGIN, StartPoint, EndPoint);
			}

			float[] results = new float[3];
			// distanceBetween puts metres in results[0] and the initial bearing in results[1] in
			// the range −180 to 180, so a bearing of −90 is stored as 270.
			android.location.Location.distanceBetween(location.getLatitude(), location.getLongitude(), TargetPoint.y, TargetPoint.x, results);
			double TargetDistance = results[0];
			double TargetDirection = results[1];
			if (TargetDirection<0) {
				TargetDirection += 360;
			}
			edit2.putFloat("TargetDistance", (float) TargetDistance);
			edit2.putBoolean("TargetDistanceKnown", true);
			edit2.putFloat("TargetDirection", (float) TargetDirection);
			// The name saved is the first waypoint's even when the target lies between the two;
			// the computed point's coordinates are saved as well.
			edit2.putString("TargetWaypoint", a.waypoints.get(waypointIndex).name);
			edit2.putFloat("TargetWaypointLat", (float) TargetPoint.y);
			edit2.putFloat("TargetWaypointLon", (float) TargetPoint.x);
		}
		else {
			// Single waypoint destination
			if (waypointIndex >=0 && waypointIndex < a.waypoints.size()) {
				float[] results = new float[3];
				android.location.Location.distanceBetween(location.getLatitude(), location.getLongitude(), a.waypoints.get(waypointIndex).latitude, a.waypoints.get(waypointIndex).longitude, results);
				double TargetDistance = results[0];
				double TargetDirection = results[1];
				if (TargetDirection<0) {
					TargetDirection += 360;
				}
				edit2.putFloat("TargetDistance", (float) TargetDistance);
				edit2.putBoolean("TargetDistanceKnown", true);
				edit2.putFloat("TargetDirection", (float) TargetDirection);
				edit2.putString("TargetWaypoint", a.waypoints.get(waypointIndex).name);
			}
			else	{
				// With no valid target, distance and direction are zeroed and TargetDistanceKnown
				// is false.
				edit2.putFloat("TargetDistance", (float) 0);
				edit2.putBoolean("TargetDistanceKnown", false);
				edit2.putFloat("TargetDirection", (float) 0);
				edit2.putString("TargetWaypoint", "");
			}
		}
		// One commit writes all of this update's GotoMapPref values together.
		edit2.commit();

		// Position data
		EditText altitudeTextBox = a.findViewById(R.id.GPSAltitudeTextBox);
		// This is the same box whose text gates the fix sound at the top of this method.
		EditText accuracyTextBox = a.findViewById(R.id.timeorfaTextBox);
		EditText speedTextBox = a.findViewById(R.id.SpeedTextBox);
		DecimalFormat Format1 = new DecimalFormat("###.#######");
		EditText x = a.findViewById(R.id.CoordTypeSpinner);
		CoordResult cr = WaypointUtils.convertCoordinates(Latitude, Longitude, c2, false, a.datum, a.latLong, a.degFormat, x, a.coordinateType, a.gridProjection, a.gridOffsetEast, a.gridOffsetNorth);
		EditText longitudeTextBox = a.findViewById(R.id.UTMEastingTextBox);
		EditText latitudeTextBox = a.findViewById(R.id.UTMNorthingTextBox);
	    longitudeTextBox.setTextColor(0xff000000);	// Black
		latitudeTextBox.setTextColor(0xff000000);

		// The bold range is counted from the end of the text: with length 7, cursorStart 2 and
		// cursorEnd 1, the span runs from 4 to 6, bolding indices 4 and 5.
		int CursorStart = a.cursorStart+1;
		int CursorEnd = a.cursorEnd;

		String s5 = cr.first;
		int CoordLength3 = s5.length();
		// Only coordinate type 0 without the swap, and text at least cursorStart + 1 long, gets
		// the bold span; negative offsets are clamped to 0.
		if (a.coordinateType==0 && CoordLength3>=CursorStart && !a.latLong)
		{
			SpannableString sb = new SpannableString(s5);
			int CursorStart2 = CoordLength3-CursorStart;
			int CursorEnd2 = CoordLength3-CursorEnd;
			if (CursorStart2<0)
				CursorStart2 = 0;
			if (CursorEnd2<0)
				CursorEnd2 = 0;
			sb.setSpan(new StyleSpan(Typeface.BOLD), CursorStart2, CursorEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			longitudeTextBox.setText(sb);
		}
		else
		{
			// When swapped, the longitude box shows second and the latitude box shows first,
			// without bolding.
			if (a.latLong)
				s5 = cr.second;
			longitudeTextBox.setText(s5);
		}

		String s6 = cr.second;
		int CoordLength2 = s6.length();
		// Same rule for the second string in the latitude box.
		if (a.coordinateType==0 && CoordLength2>=CursorStart && !a.latLong)
		{
			SpannableString sb = new SpannableString(s6);
			int CursorStart2 = CoordLength2-CursorStart;
			int CursorEnd2 = CoordLength2-CursorEnd;
			if (CursorStart2<0)
				CursorStart2 = 0;
			if (CursorEnd2<0)
				CursorEnd2 = 0;
			sb.setSpan(new StyleSpan(Typeface.BOLD), CursorStart2, CursorEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			latitudeTextBox.setText(sb);
		}
		else
		{
			if (a.latLong)
				s6 = cr.first;
			latitudeTextBox.setText(s6);
		}

		// Altitude already includes the correction; distanceFactor converts for display, and the
		// label follows metricUnits alone.
		String tm = WaypointUtils.formatDecimal(Altitude * a.distanceFactor, a.altitudeDecimals);
		if (a.metricUnits)
			tm += " m";
		else
			tm += " ft";
		altitudeTextBox.setText(tm);
		// The choice uses accuracy in metres before conversion: with distanceFactor 1, 0.456 shows
		// "+/- 0.46" and 12.7 shows "+/- 13".
		if (Accuracy<1)
			Format1 = new DecimalFormat("###.##");
		else
			Format1 = new DecimalFormat("###");
		s6 = "+/- " + Format1.format(a.distanceFactor*Accuracy);
		if (a.metricUnits)
			s6 += " m";
		else
			s6 += " ft";
		accuracyTextBox.setText(s6);
		s6 = "";
		String Units;
		// speedFactor converts from km/h; metric shows whole numbers, nautical and mph one
		// decimal.
		if (a.metricUnits) {
			Format1 = new DecimalFormat("###");
			Units = " km/h, ";
		}
		else if (a.nauticalUnits) {
			Format1 = new DecimalFormat("###.#");
			Units = " knots, ";
		}
		else {
			Format1 = new DecimalFormat("###.#");
			Units = " mph, ";
		}
		s6 += Format1.format(a.speedFactor * Speed) + Units;
		// A heading is shown only when speed is above 0; otherwise "?" is shown.
		if (Speed>0)
			s6 += WaypointUtils.formatCompassBearing(Direction, "", false, false);
		else
			s6 += "?";
		speedTextBox.setText(s6);

		SharedPreferences pOdo = PreferenceManager.getDefaultSharedPreferences(a.getApplicationContext());
		// The odometer shows decimals unless the preference is turned off.
		boolean DisplayDecimal = pOdo.getBoolean("ShowAccurateOdometer", true);
		TextView odometerTextBox = a.findViewById(R.id.odometerTextBox);
		odometerTextBox.setText(WaypointUtils.formatDistance(a.odometer*a.distanceFactor, a.metricUnits, a.nauticalUnits, DisplayDecimal, false, false));
	}


	/**
	 * Provider and status changes are not acted on; these only call getClass on the activity and
	 * discard the result.
	 */
	@Override public final void onProviderDisabled(String provider) { activity.getClass(); }
	@Override public final void onProviderEnabled(String provider) { activity.getClass(); }


	@Override public final void onStatusChanged(String provider, int status, Bundle extras) { activity.getClass(); }
}
