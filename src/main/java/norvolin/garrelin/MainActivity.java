/*
 * Runs a wearable GPS readout. Fused location fixes arrive in onLocationChanged, which formats the
 * position for the first pager page and stores the latest position, plus the distance and bearing
 * to a chosen waypoint, in the GotoMapPref preferences. The same handler adds to a persisted
 * odometer and appends breadcrumb points. Waypoints live in WaypointPref as keys WPT<n>Name, Lat,
 * Lon, Alt and Time for n from 1 to NofWaypoints, and breadcrumbs live in BreadcrumbPref as BCX,
 * BCY, BCZ, BCJ and BCT<n> up to NofBreadcrumbs; the pages, the KML import and the export all read
 * and rewrite these keys. The Wearable data layer carries a KML export and a crash log out, and
 * brings in a KML import, custom datum parameters and an altitude correction. SwipeFragment builds
 * five pages (readout, waypoint list, time and sun, tools, settings), and their handlers write the
 * shared preferences that the location handler reads on its next fix.
 */
package norvolin.garrelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.wearable.view.DelayedConfirmationView;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lifecycle order matters here. onCreate builds the client and the pager, onResume connects the
 * client, onConnected registers the data listener and location updates, and onDestroy removes both
 * and disconnects. onPause leaves the client connected, so fixes and data events keep arriving
 * while the activity is paused.
 */
public class MainActivity extends FragmentActivity implements DataApi.DataListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

	private static final String COUNT_KEY = "norvolin.garrelin.key.count";

	/**
	 * Page count for the pager. SwipeFragment.onCreateView has cases for positions 0 to 4, and a
	 * position without a case leaves its view null, so this value must match those cases.
	 */
	static final int NUM_ITEMS = 5;

	public static final boolean m_bFreeVersion = false;

	/**
	 * Created in onLayoutInflated once the WatchViewStub has inflated its layout, so it stays null
	 * until then.
	 */
	MyFragmentPagerAdapter fragmentPagerAdapter;

	/**
	 * Set together with fragmentPagerAdapter after the stub inflates. Page handlers get it back as
	 * their container and call setAdapter on it to rebuild the pages.
	 */
	ViewPager viewPager;

	private GestureDetector mDetector;

	/**
	 * Built in onCreate with the Wearable and location APIs and connected in onResume. SendKML and
	 * SendCrashLog put data through it, and the KML import thread calls blockingConnect and
	 * disconnect on this same instance.
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Log tag used by the location-request result callback in onConnected.
	 */
	String TAG = "abc";

	/**
	 * Updated from the window insets in onCreate and copied to the RoundWatch preference, which
	 * SwipeFragment reads to choose round or rectangular layouts.
	 */
	boolean bRoundWatch = false;

	/**
	 * Latest fix after altitude correction. The MGRS button on the tools page reads these through
	 * the activity and treats both being zero as no fix yet.
	 */
	double m_dLastLat = 0.0;
	double m_dLastLon = 0.0;
	double m_dLastAlt = 0.0;

	/**
	 * Null until the first fix; the change from null to a fix triggers the one-off magnetic
	 * declination computation. It holds the very Location passed to onLocationChanged, which the
	 * altitude correction then modifies in place.
	 */
	Location m_lastLocation = null;
	/**
	 * Anchor point for the odometer. It moves only when a step is counted or is rejected as a jump
	 * over 300 m, so small moves accumulate against it until they exceed the threshold.
	 */
	Location m_lastOdometerLocation = null;

	/**
	 * Distance travelled in metres. Each qualifying fix reloads it from the Odometer preference
	 * before adding to it, so a reset written by the settings page is picked up.
	 */
	double m_dOdometer = 0.0;

	/**
	 * Zero means the COF asset has not been loaded yet; AutoComputeMagDeclination uses this to
	 * load it lazily on first use.
	 */
	int m_nNofLinesInCOFFile = 0;

	/**
	 * State of the MarkWaypoint keypad: false makes the next key replace the proposed name, and
	 * true makes keys append to it.
	 */
	boolean m_bWaypointNameModified = false;

	/**
	 * Metres added to every fix altitude while UseAltitudeCorrection is on. It is set by the
	 * /AltCorrection data item and reloaded from GPSAltCorrection on each fix.
	 */
	float m_fGPSAltCorrection = 0.0f;

	/**
	 * Loads the IGRF.COF asset into COFFile in two passes. The first pass counts lines to size the
	 * array, because the count is not known in advance, and the second reopens the asset to fill
	 * it. Returns false on an IOException and true otherwise.
	 */
	boolean ReadCOFFileIntoMemory() {
		AssetManager mngr = getAssets();
		InputStream in = null;
		try {
			in = mngr.open("IGRF.COF");
			// No charset is given to InputStreamReader, so lines are decoded with the platform
			// default charset.
			DataInputStream dis = new DataInputStream(in);
			BufferedReader br = new BufferedReader(new InputStreamReader(dis));
			// Count number of lines in the file
			int nNofLinesInCOFFile = 0;
			String sLine;
			while ((sLine = br.readLine()) != null) {
				nNofLinesInCOFFile++;
			}
			br.close();
			dis.close();
			in.close();
			// The count is recorded between the two passes. From here on AutoComputeMagDeclination
			// sees a non-zero count and does not load the file again.
			m_nNofLinesInCOFFile = nNofLinesInCOFFile;
			// The array has one slot more than the line count, so its last element stays null.
			// IGRF.Compute receives the count alongside the array.
			COFFile = new String[m_nNofLinesInCOFFile + 1];
			in = mngr.open("IGRF.COF");
			dis = new DataInputStream(in);
			br = new BufferedReader(new InputStreamReader(dis));
			nNofLinesInCOFFile = 0;
			while ((sLine = br.readLine()) != null) {
				COFFile[nNofLinesInCOFFile] = sLine;
				nNofLinesInCOFFile++;
			}

			br.close();
			dis.close();
			in.close();

		} catch (IOException e1) {
			return false;
		}
		return true;
	}

	/**
	 * Lines of IGRF.COF in file order, filled by ReadCOFFileIntoMemory and handed together with
	 * m_nNofLinesInCOFFile to IGRF.Compute.
	 */
	public String[] COFFile;

	/**
	 * Computes the declination for the fix l at today's date and stores it as the MagDeclination
	 * preference, loading the coefficient lines first if needed. Altitude is fixed at zero rather
	 * than taken from the fix. Called once per activity instance, on the first fix, when
	 * AutoMagDeclination is on.
	 */
	void AutoComputeMagDeclination(Context fc, Location l) {
		if (m_nNofLinesInCOFFile == 0) {
			ReadCOFFileIntoMemory();
		}
		IGRF.GlobalPosition geodetic = new IGRF.GlobalPosition();
		geodetic.latitude = l.getLatitude();
		geodetic.longitude = l.getLongitude();
		geodetic.altitude = 0.0;
		Calendar calendar = Calendar.getInstance();
		// Calendar already gives a day of 1 to 31 and, after the +1, a month of 1 to 12. The
		// clamps below only guard the date handed to IGRF.julday.
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = 1 + calendar.get(Calendar.MONTH);
		if (month < 1 || month > 12)
			month = 1;
		if (day < 1 || day > 31)
			day = 1;
		int year = calendar.get(Calendar.YEAR);
		// IGRF.julday takes month, day and year in that order, unlike DayMonthYearToJulian in
		// SwipeFragment, which takes day first.
		double date = IGRF.julday(month, day, year);
		IGRF igrf = new IGRF();
		IGRF.MagneticField geomagnetic = igrf.Compute(COFFile, m_nNofLinesInCOFFile, geodetic, date);

		// On failure the previous MagDeclination value stays stored and only a toast reports it.
		if (geomagnetic == null) {
			Toast toast = Toast.makeText(getApplicationContext(), "Could not compute magnetic declination!", Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putFloat("MagDeclination", (float) geomagnetic.declination);
		editor.commit();

		// Display Toast message with computed values
		if (sharedPreferences.getBoolean("ShowAutoMagMsg", false)) {
			// The multiply, truncate and divide keep four decimals without rounding. A declination
			// of 2.345678 gives (int) 23456.78 = 23456, shown as 2.3456; negative values truncate
			// toward zero.
			Toast toast = Toast.makeText(fc, "Computed magnetic declination is " + Float.toString((int) (10000 * geomagnetic.declination) / 10000.0f) + " degrees",
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Writes every stored waypoint and breadcrumb to GarreLin/waypoints.kml on external storage,
	 * then sends the file's bytes through the Wearable data layer as an Asset under /KMLUpload.
	 */
	public void SendKML() {
		// The export always goes to GarreLin/waypoints.kml under external storage, which is the
		// same file the /KMLDownload import overwrites before parsing.
		File sdcardpath = Environment.getExternalStorageDirectory();
		File sdRoot = new File(sdcardpath.getAbsolutePath() + "/GarreLin/");
		if (!sdRoot.exists())
			sdRoot.mkdirs();
		File kmlFile = new File(sdRoot, "waypoints.kml");
		// Deleting first means the new stream starts from an empty file.
		if (kmlFile.exists())
			kmlFile.delete();
		try {
			long timestamp = new Date().getTime();
			FileOutputStream fileout = new FileOutputStream(kmlFile);
			PrintStream p = new PrintStream(fileout);
			p.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			p.println("<kml xmlns=\"http://earth.google.com/kml/2.1\">");
			// This stamp only appears inside an XML comment in the header. The per-waypoint times
			// come from the stored Time values below.
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
			Date date = new Date();
			p.println("<!-- " + dateFormat.format(date) + " -->");
			p.println("<Document>");
			p.println("<Style id=\"mystyle\">"); // Set line style for tracklogs
			p.println("<LineStyle><color>ff00ffff</color><width>2</width></LineStyle>");
			p.println("</Style>");
			SharedPreferences waypointPreferences = getSharedPreferences("WaypointPref", MODE_PRIVATE);
			// Waypoint keys are 1-based, so loop index n reads WPT(n+1): n = 0 reads WPT1Name,
			// WPT1Lat and so on. Missing keys fall back to Unknown and zeros.
			int nWaypoints = waypointPreferences.getInt("NofWaypoints", 0);
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			boolean bTimestamps = sharedPreferences.getBoolean("AddTimestampsToWaypoints", true);
			for (int n = 0; n < nWaypoints; n++) {
				Waypoint waypoint = new Waypoint();

				waypoint.sName = waypointPreferences.getString("WPT" + Integer.toString(n + 1) + "Name", "Unknown");
				waypoint.dLatWGS84 = waypointPreferences.getFloat("WPT" + Integer.toString(n + 1) + "Lat", 0.0f);
				waypoint.dLonWGS84 = waypointPreferences.getFloat("WPT" + Integer.toString(n + 1) + "Lon", 0.0f);
				waypoint.dAlt = waypointPreferences.getFloat("WPT" + Integer.toString(n + 1) + "Alt", 0.0f);
				waypoint.nTime = waypointPreferences.getLong("WPT" + Integer.toString(n + 1) + "Time", 0L);
				Date waypointdate = new Date(waypoint.nTime);
				// The deprecated Date getters return years since 1900 and months counted from 0,
				// hence the +1900 and +1. The values are in the default time zone.
				int year = 1900 + waypointdate.getYear();
				int month = 1 + waypointdate.getMonth(); // Month starts from 0
				int day = waypointdate.getDate();
				int hour = waypointdate.getHours();
				int min = waypointdate.getMinutes();
				int sec = waypointdate.getSeconds();

				String sTimestamp = "";
				if (bTimestamps) {
					// Builds Time=YYYY-MM-DD hh:mm:ss, zero-padded to four and two digits. When
					// AddTimestampsToWaypoints is off, the description element is written empty.
					sTimestamp = "Time=" + String.format("%04d", year) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day) + " "
							+ String.format("%02d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
				}

				// Escape characters that are special in XML
				String sEscapedName = waypoint.sName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

				// Names are escaped with & replaced first, so the &lt; and &gt; entities added
				// afterwards are not escaped a second time. KML coordinates go in longitude,
				// latitude, altitude order.
				p.println("<Placemark><name>" + sEscapedName + "</name><description>" + sTimestamp + "</description><Point><coordinates>"
						+ Double.toString(waypoint.dLonWGS84) + "," + Double.toString(waypoint.dLatWGS84) + "," + Double.toString(waypoint.dAlt)
						+ "</coordinates></Point></Placemark>");
			}

			SharedPreferences breadcrumbPreferences = getSharedPreferences("BreadcrumbPref", MODE_PRIVATE);
			int nNofBreadcrumbs = breadcrumbPreferences.getInt("NofBreadcrumbs", 0);
			// Breadcrumbs become one or more LineString placemarks. Every point whose BCJ flag is
			// false, except the first point, closes the current placemark and opens Tracklog k+1.
			// For flags true, true, false, true, points 1 and 2 form Tracklog 1 and points 3 and 4
			// form Tracklog 2.
			if (nNofBreadcrumbs > 0) {
				p.println("<Placemark><name>" + "Tracklog" + " " + Integer.toString(1) + "</name><styleUrl>#mystyle</styleUrl>");
				p.println("<LineString><tessellate>1</tessellate>");
				p.println("<coordinates>");
				int nTracklogCounter = 1;
				for (int n = 0; n < nNofBreadcrumbs; n++) {
					String sComponent = Integer.toString(n + 1);
					float fBCX = breadcrumbPreferences.getFloat("BCX" + sComponent, 0.0f);
					float fBCY = breadcrumbPreferences.getFloat("BCY" + sComponent, 0.0f);
					float fBCZ = breadcrumbPreferences.getFloat("BCZ" + sComponent, 0.0f);
					boolean bJoin = breadcrumbPreferences.getBoolean("BCJ" + sComponent, true);
					if (bJoin == false && n > 0) {
						p.println("</coordinates></LineString></Placemark>");
						p.println("<Placemark><name>" + "Tracklog" + " " + Integer.toString(++nTracklogCounter) + "</name><styleUrl>#mystyle</styleUrl>");
						p.println("<LineString><tessellate>1</tessellate>");
						p.println("<coordinates>");
					}
					// BCX holds longitude, BCY latitude and BCZ altitude, matching the KML order.
					// The floats are widened to double before printing, so 0.1f prints as
					// 0.10000000149011612.
					p.println(Double.toString(fBCX) + "," + Double.toString(fBCY) + "," + Double.toString(fBCZ));
				}
				p.println("</coordinates></LineString></Placemark>");
			}
			// Any exception while writing ends the export at that point, leaving the file as
			// written so far; the scan and send below still run.
			p.println("</Document></kml>");
			p.close();
		} catch (Exception e) {
		}

		try
		{
			// Registers the file with the media scanner so that media listings can see it. Errors
			// here are ignored.
			MediaScannerConnection.scanFile(this, new String[] { kmlFile.getAbsolutePath() }, null, null);
		}
		catch( Exception e ) {
		}

		// The buffer is sized from the file length and filled by one read. A missing file gives
		// length 0 and so an empty asset.
		byte[] bytes = new byte[(int) kmlFile.length()];
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(kmlFile);
			fileInputStream.read(bytes);
			fileInputStream.close();
		} catch (Exception e) {
		}

		// The bytes travel as an Asset under the data path /KMLUpload with key
		// norvolin.garrelin.key.KMLUpload. The receiving node must use the same path and key.
		Asset kmlAsset = Asset.createFromBytes(bytes);
		PutDataMapRequest kmlPutDMR = PutDataMapRequest.create("/KMLUpload");
		DataMap kmlPutDM = kmlPutDMR.getDataMap();
		kmlPutDM.putAsset("norvolin.garrelin.key.KMLUpload", kmlAsset);
		PutDataRequest kmlPutDR = kmlPutDMR.asPutDataRequest();
		// The PendingResult is neither awaited nor given a callback, so this call does not block
		// and the caller learns nothing about delivery.
		PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(mGoogleApiClient, kmlPutDR);
	}

	/**
	 * Formats a distance whose unit depends on metric: metres when metric is true, feet otherwise,
	 * since callers multiply by the feet-per-metre factor first. rounded picks coarser or finer
	 * output, and includemiles matters only for imperial distances of a mile or more.
	 * DecimalFormat rounds half-even in the default locale.
	 */
	static String DistanceString(double distance, boolean metric, boolean nautical, boolean rounded, boolean includemiles) {
		String sDistance = "";
		if (metric) {
			// Below 1000 m the value is rounded to whole metres; 999.6 is tested before rounding
			// and so shows as 1000 m, not in km. From 1000 m up, 12345 m gives 12.345 km when
			// rounded and 12.3 km otherwise.
			if (distance < 1000.0) {
				sDistance = Integer.toString((int) (distance + 0.5)) + " m";
			} else {
				distance /= 1000.0;
				if (rounded) {
					DecimalFormat decimal_format = new DecimalFormat("###.###");
					sDistance = decimal_format.format(distance) + " km";
				} else {
					DecimalFormat decimal_format = new DecimalFormat("###.#");
					sDistance = decimal_format.format(distance) + " km";
				}
			}
		} else {
			// Nautical input is still in feet and is divided by 6076.12 feet per nautical mile, so
			// 12152.24 ft shows as 2 nm. There is no separate short-distance case.
			if (nautical) {
				distance /= 6076.12;
				DecimalFormat decimal_format = new DecimalFormat("###.#");
				sDistance = decimal_format.format(distance) + " nm";
			} else {
				// Under one mile, rounded gives whole feet (2640.4 gives 2640 ft) and unrounded
				// gives tenths of a mile (2640 gives 0.5 miles).
				if (distance < 5280.0) {
					if (rounded)
						sDistance = Integer.toString((int) (distance + 0.5)) + " ft";
					else {
						distance /= 5280.0;
						DecimalFormat decimal_format = new DecimalFormat("###.#");
						sDistance = decimal_format.format(distance) + " miles";
					}
				} else {
					// From one mile up, rounded without includemiles splits the value into miles
					// and leftover feet: 7920 ft gives 1 mile, 2640 ft, and 13000 ft gives 2
					// miles, 2440 ft. In the other case 7920 ft shows as 1.5 miles.
					if (rounded && !includemiles) {
						int nMiles = (int) (distance / 5280.0);
						int intFeet = (int) (distance - 5280 * nMiles + 0.5);
						sDistance = Integer.toString(nMiles) + (nMiles == 1 ? " mile, " : " miles, ") + Integer.toString(intFeet) + " ft";
					} else {
						distance /= 5280.0;
						DecimalFormat decimal_format = new DecimalFormat("###.#");
						sDistance = decimal_format.format(distance) + " miles";
					}
				}
			}
		}
		return sDistance;
	}

	/**
	 * Maps a bearing in degrees to one of eight 45-degree sectors centred on the compass points.
	 * One-letter points are padded with a space so every label is two characters wide. With
	 * bShowDegrees, 100 gives E followed by (100°), and 359.6 rounds to N with (360°).
	 */
	public static String DirectionString(double direction, boolean bShowDegrees) {
		String sCompassPoint = "";
		// North covers both ends of the range, so values above 360 and negatives below 22.5 also
		// map to N. Only NaN fails every test and reaches the ? case.
		if (direction >= 337.5 || direction < 22.5) {
			sCompassPoint = "N ";
		} else if (direction >= 22.5 && direction < 67.5) {
			sCompassPoint = "NE";
		} else if (direction >= 67.5 && direction < 112.5) {
			sCompassPoint = "E ";
		} else if (direction >= 112.5 && direction < 157.5) {
			sCompassPoint = "SE";
		} else if (direction >= 157.5 && direction < 202.5) {
			sCompassPoint = "S ";
		} else if (direction >= 202.5 && direction < 247.5) {
			sCompassPoint = "SW";
		} else if (direction >= 247.5 && direction < 292.5) {
			sCompassPoint = "W ";
		} else if (direction >= 292.5 && direction < 337.5) {
			sCompassPoint = "NW";
		} else {
			sCompassPoint = "?";
		}
		if (bShowDegrees == true) {
			sCompassPoint = sCompassPoint + " (" + Integer.toString((int) (direction + 0.5)) + "\u00B0" + ")";
		}
		return sCompassPoint;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	/**
	 * Connects on every resume. Each successful connect calls onConnected, which registers the
	 * data listener and location updates again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mGoogleApiClient.connect();
	}

	/**
	 * Nothing is stopped here, so location updates and data events continue while the activity is
	 * not in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	static char UTMZoneLetter(double dLat) {
		char[] czLetters = { 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'X' };
		char cZoneLetter = ' ';
		if (-80 <= dLat && dLat <= 84) {
			int nIndex = (int) Math.floor((dLat + 80) / 8.0);
			if (nIndex >= 0 && nIndex < czLetters.length) {
				cZoneLetter = czLetters[nIndex];
			}
		}
		return cZoneLetter;
	}

	/**
	 * Formats the absolute value as degrees, minutes and seconds to two decimals. suffixPos is
	 * appended for negative input and suffixNeg otherwise, which is why callers pass S, N and W,
	 * E. For example, 51.5083 gives 51° 30' 29.88 seconds with suffixNeg.
	 */
	public static String formatDMS(double coord, String suffixPos, String suffixNeg) {
		boolean neg = coord < 0;
		coord = Math.abs(coord);
		DecimalFormat df = new DecimalFormat("##.##");
		int degrees = (int) coord;
		coord -= degrees;
		coord *= 60;
		int minutes = (int) coord;
		coord -= minutes;
		coord *= 60;
		// Seconds that would print as 60 are carried into the minutes, and 60 minutes into the
		// degrees. 59.996 seconds formats to 60 at two decimals, so it becomes 0 seconds and one
		// more minute.
		if (df.format(coord).equals(df.format(60.0))) {
			coord = 0;
			minutes++;
		}
		if (minutes == 60) {
			minutes = 0;
			degrees++;
		}
		return Integer.toString(degrees) + "\u00B0 " + Integer.toString(minutes) + "' " + df.format(coord) + "\" " + (neg ? suffixPos : suffixNeg);
	}

	/**
	 * Degrees and decimal minutes to four places, with the same suffix rule as formatDMS: -33.8688
	 * gives 33° 52.128' followed by suffixPos.
	 */
	public static String formatDM(double coord, String suffixPos, String suffixNeg) {
		boolean neg = coord < 0;
		coord = Math.abs(coord);
		DecimalFormat df = new DecimalFormat("##.####");
		int degrees = (int) coord;
		coord -= degrees;
		coord *= 60;
		return Integer.toString(degrees) + "\u00B0 " + df.format(coord) + "' " + (neg ? suffixPos : suffixNeg);
	}

	/**
	 * Chooses the format by name. Deg returns signed decimal degrees to at most six places with no
	 * suffix, DMS goes to formatDMS, and any other string falls through to formatDM.
	 */
	public static String formatLatLon(double coord, String degFormat, String suffixPos, String suffixNeg) {
		if (degFormat.equals("Deg")) {
			DecimalFormat decimal_format = new DecimalFormat("###.######");
			return decimal_format.format(coord);
		} else if (degFormat.equals("DMS")) {
			return formatDMS(coord, suffixPos, suffixNeg);
		} else {
			return formatDM(coord, suffixPos, suffixNeg);
		}
	}

	/**
	 * Builds the two-letter prefix from a 5x5 letter grid without I, with rows counted from the
	 * top. The first letter picks a 500 km square and the second the 100 km square inside it. For
	 * easting 530000 and northing 180000, row1 = 4 - 1 = 3 and column1 = 1 + 2 = 3 give T, and
	 * row2 = 4 - 1 = 3 and column2 = 0 give Q, so the result is TQ plus a space. Any index outside
	 * 0 to 4 returns an empty string.
	 */
	static public String UKGridRef(int nEasting, int nNorthing) {
		char Grid[][] = { { 'A', 'B', 'C', 'D', 'E' }, { 'F', 'G', 'H', 'J', 'K' }, { 'L', 'M', 'N', 'O', 'P' }, { 'Q', 'R', 'S', 'T', 'U' }, { 'V', 'W', 'X', 'Y', 'Z' } };
		String sGridRef = "";
		int nRow1 = 4 - (nNorthing / 500000 + 1);
		int nColumn1 = nEasting / 500000 + 2;
		int nRow2 = 4 - (nNorthing % 500000) / 100000;
		int nColumn2 = (nEasting % 500000) / 100000;

		if (nRow1 >= 0 && nRow1 < 5 && nColumn1 >= 0 && nColumn1 < 5 && nRow2 >= 0 && nRow2 < 5 && nColumn2 >= 0 && nColumn2 < 5)
			sGridRef = "" + Grid[nRow1][nColumn1] + Grid[nRow2][nColumn2] + " ";
		return sGridRef;
	}

	/**
	 * Converts a WGS84 position to a letter-prefixed grid reference of the form LL EEEEE NNNNN,
	 * using a fixed datum and projection parameter set rather than preferences. Returns an empty
	 * string when the rounded easting or northing has fewer than five digits.
	 */
	static public String OSGridRef(double latitude, double longitude) {
		Coord c;
		double FirstAxis;
		double Eccentricity;
		double Offsets[] = new double[7];
		double FalseEasting;
		double FalseNorthing;
		double CentralMeridian;
		double CentralMeridianScaleFactor;
		double LatitudeOfOrigin;
		int Projection;
		double ENToMetres;

		String sRetVal = "";
		{
			// These values are passed unchanged to CoordSystem.ConvertFromWGS84LL. Offsets holds
			// seven entries in the same slots that CustomTM fills from the DX, DY, DZ, RX, RY, RZ
			// and S preferences.
			FirstAxis = 6377563.4;
			Eccentricity = 299.325;

			Offsets[0] = 375;
			Offsets[1] = -111.0;
			Offsets[2] = 431.0;
			Offsets[3] = 0.0;
			Offsets[4] = 0.0;
			Offsets[5] = 0.0;
			Offsets[6] = 0.0;

			FalseEasting = 400000;
			FalseNorthing = -100000;
			CentralMeridianScaleFactor = 0.999601;
			CentralMeridian = -2.0;
			LatitudeOfOrigin = 49.0;
			Projection = 0;

			ENToMetres = 1.0;
		}

		boolean bLonLatSequence = true;

		double dWGS84Lon, dWGS84Lat;

		dWGS84Lon = longitude;
		dWGS84Lat = latitude;

		c = new Coord();
		c.x = dWGS84Lon;
		c.y = dWGS84Lat;
		// The boolean after LatitudeOfOrigin is true here, matching Projection 0; CustomTM uses
		// the same pairing when the custom central meridian is chosen. The false that follows
		// disables the affine step, and the six values after it are ENToMetres (1.0), 0, 0, 0,
		// 1.0, 0.
		c = CoordSystem.ConvertFromWGS84LL(c, FirstAxis, Eccentricity, Offsets, bLonLatSequence, Projection, FalseEasting, FalseNorthing, CentralMeridianScaleFactor, CentralMeridian,
				LatitudeOfOrigin, true, false, ENToMetres, 0, 0, 0, 1.0, 0);

		// Both values are rounded to whole metres before being split into digits, and are also
		// passed in full to UKGridRef for the letters.
		int nEasting = (int) (c.x + 0.5);
		int nNorthing = (int) (c.y + 0.5);

		String sEasting = Integer.toString(nEasting);
		String sNorthing = Integer.toString(nNorthing);

		if (sEasting.length() >= 5 && sNorthing.length() >= 5) {
			int nEasting5 = 0;
			int nNorthing5 = 0;

			try {
				// The last five digits are parsed back to a number, which drops leading zeros, and
				// are then padded back to five characters. A northing of 105123 gives 05123,
				// parsed as 5123 and padded back to 05123.
				nEasting5 = (int) (Double.parseDouble(sEasting.substring(sEasting.length() - 5)));
			} catch (Exception e) {
			}

			String sEasting5 = Integer.toString(nEasting5);
			if (sEasting5.length() < 5)
				while (sEasting5.length() < 5)
					sEasting5 = "0" + sEasting5;
			else if (sEasting5.length() > 5)
				sEasting5 = sEasting5.substring(sEasting5.length() - 5, sEasting5.length());

			try {
				nNorthing5 = (int) (Double.parseDouble(sNorthing.substring(sNorthing.length() - 5)));
			} catch (Exception e) {
			}

			String sNorthing5 = Integer.toString(nNorthing5);
			if (sNorthing5.length() < 5)
				while (sNorthing5.length() < 5)
					sNorthing5 = "0" + sNorthing5;
			else if (sNorthing5.length() > 5)
				sNorthing5 = sNorthing5.substring(sNorthing5.length() - 5, sNorthing5.length());

			// Callers split on spaces and expect three parts. When UKGridRef returns empty, the
			// result has only two parts and the callers show blank text.
			sRetVal = UKGridRef(nEasting, nNorthing) + sEasting5 + " " + sNorthing5;
		}
		return sRetVal;
	}

	/**
	 * Projects a WGS84 position using the custom datum and projection kept as string preferences:
	 * CustomAstr, CustomInvFstr, the seven offsets, false origin, scale, origins, units and affine
	 * terms. These preferences are written by the /Datum data item in onDataChanged. Returns
	 * easting and northing in whole units, followed by the zone number when a zone-based
	 * projection is used.
	 */
	static public String CustomTM(Context context, double latitude, double longitude) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		double FirstAxis = 0.0;
		double Eccentricity = 0.0;
		double Offsets[] = new double[7];
		Offsets[0] = 0.0;
		Offsets[1] = 0.0;
		Offsets[2] = 0.0;
		Offsets[3] = 0.0;
		Offsets[4] = 0.0;
		Offsets[5] = 0.0;
		Offsets[6] = 0.0;
		double FalseEasting = 500000.0;
		double FalseNorthing = 0.0;
		// This hemisphere choice survives only if parsing fails before CustomFNstr. Once that
		// preference is reached, its value or its default of 10000000 replaces it for either
		// hemisphere.
		if (latitude < 0.0)
			FalseNorthing = 10000000.0;
		double CentralMeridianScaleFactor = 0.9996;
		double CentralMeridian = 0.0;
		double LatitudeOfOrigin = 0.0;
		int Projection = 1;

		double ENToMetres = 1.0;
		boolean bUseAffine = false;
		double AffineA = 1.0;
		double AffineB = 0.0;
		double AffineC = 0.0;
		double AffineD = 0.0;
		double AffineE = 1.0;
		double AffineF = 0.0;

		// The first parameter that cannot be read leaves itself and all later ones at their defaults
		try {
			FirstAxis = Double.parseDouble(sharedPreferences.getString("CustomAstr", "6378137"));
			Eccentricity = Double.parseDouble(sharedPreferences.getString("CustomInvFstr", "298.257224"));
			Offsets[0] = Double.parseDouble(sharedPreferences.getString("CustomDXstr", "0"));
			Offsets[1] = Double.parseDouble(sharedPreferences.getString("CustomDYstr", "0"));
			Offsets[2] = Double.parseDouble(sharedPreferences.getString("CustomDZstr", "0"));
			Offsets[3] = Double.parseDouble(sharedPreferences.getString("CustomRXstr", "0"));
			Offsets[4] = Double.parseDouble(sharedPreferences.getString("CustomRYstr", "0"));
			Offsets[5] = Double.parseDouble(sharedPreferences.getString("CustomRZstr", "0"));
			Offsets[6] = Double.parseDouble(sharedPreferences.getString("CustomSstr", "0"));
			FalseEasting = Double.parseDouble(sharedPreferences.getString("CustomFEstr", "500000"));
			FalseNorthing = Double.parseDouble(sharedPreferences.getString("CustomFNstr", "10000000"));
			CentralMeridianScaleFactor = Double.parseDouble(sharedPreferences.getString("CustomKstr", "0.9996"));
			LatitudeOfOrigin = Double.parseDouble(sharedPreferences.getString("CustomLatOriginstr", "0"));
			CentralMeridian = Double.parseDouble(sharedPreferences.getString("CustomLonOriginstr", "0"));
			// CustomUseLonOrigin true selects Projection 0, which uses CentralMeridian directly.
			// False selects the zone-based projection, with the zone worked out from longitude
			// below.
			Projection = sharedPreferences.getBoolean("CustomUseLonOrigin", false) ? 0 : 1;
			ENToMetres = Double.parseDouble(sharedPreferences.getString("CustomENToMetresStr", "1.0"));
			bUseAffine = sharedPreferences.getBoolean("CustomUseAffine", false);
			AffineA = Double.parseDouble(sharedPreferences.getString("CustomAffineAStr", "1.0"));
			AffineB = Double.parseDouble(sharedPreferences.getString("CustomAffineBStr", "0.0"));
			AffineC = Double.parseDouble(sharedPreferences.getString("CustomAffineCStr", "0.0"));
			AffineD = Double.parseDouble(sharedPreferences.getString("CustomAffineDStr", "0.0"));
			AffineE = Double.parseDouble(sharedPreferences.getString("CustomAffineEStr", "1.0"));
			AffineF = Double.parseDouble(sharedPreferences.getString("CustomAffineFStr", "0.0"));
		} catch (Exception e) {
			Toast toast = Toast.makeText(context, "Could not retrieve custom datum parameters", Toast.LENGTH_LONG);
			toast.show();
		}

		// Zone 0 is passed when the custom meridian is used. Otherwise longitude 13.4 gives 1 +
		// (int)(193.4 / 6) = 33, and longitude 180 gives 61, which is clamped to 60.
		int nZone = 60;
		if (Projection == 0)
			nZone = 0;
		else {
			nZone = 1 + (int) ((longitude + 180.0) / 6.0);
			if (nZone < 1)
				nZone = 1;
			else if (nZone > 60)
				nZone = 60;
		}

		boolean bLonLatSequence = true;

		Coord c = new Coord();
		c.x = longitude;
		c.y = latitude;
		c = CoordSystem.ConvertFromWGS84LL(c, FirstAxis, Eccentricity, Offsets, bLonLatSequence, nZone, FalseEasting, FalseNorthing, CentralMeridianScaleFactor, CentralMeridian, LatitudeOfOrigin,
				Projection == 0, bUseAffine, AffineA, AffineB, AffineC, AffineD, AffineE, AffineF);

		int nEasting = (int) (c.x + 0.5);
		int nNorthing = (int) (c.y + 0.5);

		// Output is E N or E N Z separated by single spaces. Callers split it, using two parts for
		// meridian mode and three parts to show the zone with the latitude letter.
		String sResult = Integer.toString(nEasting) + " ";
		sResult += Integer.toString(nNorthing);
		if (Projection == 1) {
			sResult += " " + Integer.toString(nZone);
		}

		return sResult;
	}

	/**
	 * Main fix handler, called by the fused location provider at the interval set in onConnected.
	 * It reads units and display choices fresh on every call, applies the altitude correction, and
	 * publishes the position and target data to GotoMapPref. It then redraws page 0 and feeds the
	 * odometer and breadcrumb log.
	 */
	@Override
	public void onLocationChanged(Location l) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		int nCoordType = sharedPreferences.getInt("CoordType", 0);
		boolean bMetric = sharedPreferences.getBoolean("Metric", true);
		boolean bNautical = sharedPreferences.getBoolean("Nautical", false);
		boolean bAutoMagDeclination = sharedPreferences.getBoolean("AutoMagDeclination", true);
		// Only the first fix of this activity instance triggers the declination computation,
		// because m_lastLocation stays non-null afterwards.
		if (m_lastLocation == null && l != null) {
			if (bAutoMagDeclination) {
				AutoComputeMagDeclination(this, l);
			}
		}
		m_lastLocation = l;

		// dLengthMultiplier turns metres into feet, and dRangeMultiplier turns km/h into mph or
		// knots. A speed of 10 m/s is 36 km/h; 36 × 0.621371192 = 22.4 shows as 22 mph, and 36 ×
		// 0.539956803 = 19.4 shows as 19 knots.
		double dLengthMultiplier = 1.0;
		double dRangeMultiplier = 1.0;
		if (!bMetric) {
			dLengthMultiplier = 3.2808333333464565;
			dRangeMultiplier = 0.621371192;
			if (bNautical == true) {
				dRangeMultiplier = 0.539956803;
			}
		}

		// The correction is written into the Location itself, so every later use in this call
		// carries it, including GotoMapPref and breadcrumb altitudes. When the option is off,
		// m_fGPSAltCorrection keeps its last value but is not applied.
		boolean bUseAltitudeCorrection = sharedPreferences.getBoolean("UseAltitudeCorrection", true);
		if (bUseAltitudeCorrection) {
			m_fGPSAltCorrection = sharedPreferences.getFloat("GPSAltCorrection", 0.0f);
			if (m_fGPSAltCorrection != 0.0f) {
				double a = m_lastLocation.getAltitude();
				a += m_fGPSAltCorrection;
				m_lastLocation.setAltitude(a);
			}
		}

		double dLat = m_lastLocation.getLatitude();
		double dLon = m_lastLocation.getLongitude();
		double dAlt = m_lastLocation.getAltitude();
		double dAccuracy = m_lastLocation.getAccuracy();
		m_dLastLat = dLat;
		m_dLastLon = dLon;
		m_dLastAlt = dAlt;

		// The waypoint list is rebuilt from preferences on every fix, only to look up the current
		// target by index.
		SharedPreferences waypointPreferences = getSharedPreferences("WaypointPref", MODE_PRIVATE);

		int nWaypoints = waypointPreferences.getInt("NofWaypoints", 0);

		List<Waypoint> list_of_waypoints = new ArrayList<Waypoint>();
		for (int n = 0; n < nWaypoints; n++) {
			String sWaypointPreferenceName = "WPT" + Integer.toString(n + 1);

			String sName = waypointPreferences.getString(sWaypointPreferenceName + "Name", "");
			double dLatitude = waypointPreferences.getFloat(sWaypointPreferenceName + "Lat", 0.0f);
			double dLongitude = waypointPreferences.getFloat(sWaypointPreferenceName + "Lon", 0.0f);
			double dAltitude = waypointPreferences.getFloat(sWaypointPreferenceName + "Alt", 0.0f);
			long dwTime = waypointPreferences.getLong(sWaypointPreferenceName + "Time", 0L);

			Waypoint waypoint = new Waypoint();
			waypoint.sName = sName;
			waypoint.dLatWGS84 = dLatitude;
			waypoint.dLonWGS84 = dLongitude;
			waypoint.dAlt = dAltitude;
			waypoint.nTime = dwTime;
			list_of_waypoints.add(waypoint);
		}
		// TargetWaypointIndex is read and written back unchanged, so the commit below keeps it
		// while refreshing the position fields. Those fields are stored both as floats and as
		// full-precision strings.
		SharedPreferences gotoPreferences = this.getApplicationContext().getSharedPreferences("GotoMapPref", MODE_PRIVATE);
		int nTargetWaypointIndex = gotoPreferences.getInt("TargetWaypointIndex", 0);
		SharedPreferences.Editor gotoEditor = gotoPreferences.edit();
		gotoEditor.putInt("TargetWaypointIndex", nTargetWaypointIndex);
		gotoEditor.putFloat("LastLat", (float) m_lastLocation.getLatitude());
		gotoEditor.putFloat("LastLon", (float) m_lastLocation.getLongitude());
		gotoEditor.putFloat("LastAlt", (float) m_lastLocation.getAltitude());
		gotoEditor.putString("LastLatS", Double.toString(m_lastLocation.getLatitude()));
		gotoEditor.putString("LastLonS", Double.toString(m_lastLocation.getLongitude()));
		gotoEditor.putString("LastAltS", Double.toString(m_lastLocation.getAltitude()));
		// Speed is stored in km/h whatever units are chosen. Bearing is stored as reported, which
		// is 0 when the fix has no bearing.
		gotoEditor.putFloat("DirectionOfTravel", m_lastLocation.getBearing());
		gotoEditor.putFloat("SpeedOfTravel", (float) (m_lastLocation.getSpeed() * 3.6));
		// An index beyond the list, for example after waypoints were deleted, clears the target to
		// zero distance and an empty name instead of failing.
		if (nTargetWaypointIndex < list_of_waypoints.size()) {
			float distanceAndBearing[] = new float[3];
			Location.distanceBetween(m_lastLocation.getLatitude(), m_lastLocation.getLongitude(), list_of_waypoints.get(nTargetWaypointIndex).dLatWGS84, list_of_waypoints
					.get(nTargetWaypointIndex).dLonWGS84, distanceAndBearing);
			double dDistance = distanceAndBearing[0];
			// distanceBetween gives the initial bearing from -180 to 180. Negatives are shifted
			// into 0 to 360, so -90 becomes 270.
			double dDirection = distanceAndBearing[1];
			if (dDirection < 0)
				dDirection += 360.0;
			gotoEditor.putFloat("TargetDistance", (float) dDistance);
			gotoEditor.putFloat("TargetDirection", (float) dDirection);
			gotoEditor.putString("TargetWaypoint", list_of_waypoints.get(nTargetWaypointIndex).sName);
		} else {
			gotoEditor.putFloat("TargetDistance", 0.0f);
			gotoEditor.putFloat("TargetDirection", 0.0f);
			gotoEditor.putString("TargetWaypoint", "");
		}
		gotoEditor.commit();

		// The alternate layout shows clock and battery in the two coordinate fields, and speed and
		// odometer in the lower two.
		boolean bShowAlternateMainPage = sharedPreferences.getBoolean("ShowAlternateMainPage", false);

		TextView textEastingLat = (TextView) findViewById(R.id.textEastingLat);
		TextView textNorthingLon = (TextView) findViewById(R.id.textNorthingLon);
		TextView textAlt = (TextView) findViewById(R.id.textAlt);
		TextView textAccuracy = (TextView) findViewById(R.id.textAccuracy);
		TextView textSpeedDir = (TextView) findViewById(R.id.textSpeedDir);
		// findViewById searches the whole activity, so these views exist only while the page 0
		// layout is inflated. Without them, this fix skips not only the display but also the
		// odometer and breadcrumb recording below.
		if (textEastingLat != null && textNorthingLon != null) {
			if (bShowAlternateMainPage) {
				Calendar c = Calendar.getInstance();
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				String sHour = Integer.toString(hour);
				if (sHour.length() < 2)
					sHour = "0" + sHour;
				String sMinute = Integer.toString(minute);
				if (sMinute.length() < 2)
					sMinute = "0" + sMinute;
				textEastingLat.setText(sHour + ":" + sMinute);

				// Passing a null receiver returns the last sticky battery broadcast without
				// registering anything. A level of 57 on a scale of 100 shows 57 %.
				Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				int nLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int nScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				if (nLevel != -1 && nScale != -1) {
					textNorthingLon.setText(Integer.toString((int) ((nLevel / (float) nScale) * 100 + 0.5f)) + " %");
				} else {
					textNorthingLon.setText("?");
				}
			} else {
				// UTM zone from longitude, 6 degrees per zone starting at -180: longitude -0.12
				// gives 1 + (int)(179.88 / 6) = 30. The clamp keeps longitude 180 in zone 60.
				int nZone = 1 + (int) ((dLon + 180.0) / 6.0);
				if (nZone < 1)
					nZone = 1;
				else if (nZone > 60)
					nZone = 60;

				// Band letter for this latitude, appended to the zone number unless the latitude
				// lies outside -80 to 84.
				char cZoneLetter = UTMZoneLetter(dLat);
				String sUTMZone = Integer.toString(nZone);
				if (cZoneLetter != ' ')
					sUTMZone += cZoneLetter;

				if (nCoordType == 0) {
					boolean bSouthernHemisphere = false;
					if (dLat < 0.0)
						bSouthernHemisphere = true;
					CoordSystem cs = new CoordSystem();
					// UTM on the GR80 spheroid, with false easting 500000 and a false northing of
					// 10000000 in the southern hemisphere. The zone string with its band letter is
					// appended to the easting line.
					cs.Create(CoordSystem.ProjectionType.PROJ_UTM, CoordSystem.SpheroidType.SP_GR80, nZone, 500000.0, bSouthernHemisphere ? 10000000.0 : 0.0, 1, null, 0.0);
					Coord c = cs.ProjectPoint(dLon, dLat);
					int nEasting = (int) (c.x + 0.5);
					int nNorthing = (int) (c.y + 0.5);
					textEastingLat.setText(Integer.toString(nEasting) + " mE  " + sUTMZone);
					textNorthingLon.setText(Integer.toString(nNorthing) + " mN");
				}
				else if (nCoordType == 1) {
					String sLatitude = formatLatLon(dLat, "Deg", "S", "N");
					String sLongitude = formatLatLon(dLon, "Deg", "W", "E");
					textEastingLat.setText(sLatitude);
					textNorthingLon.setText(sLongitude);
				} else if (nCoordType == 2) {
					String sLatitude = formatLatLon(dLat, "DMS", "S", "N");
					String sLongitude = formatLatLon(dLon, "DMS", "W", "E");
					textEastingLat.setText(sLatitude);
					textNorthingLon.setText(sLongitude);
				} else if (nCoordType == 3) {
					String sLatitude = formatLatLon(dLat, "DM", "S", "N");
					String sLongitude = formatLatLon(dLon, "DM", "W", "E");
					textEastingLat.setText(sLatitude);
					textNorthingLon.setText(sLongitude);
				} else if (nCoordType == 4) {
					// An exact 0,0 position is taken as no fix and shown as ?.
					if (dLon == 0 && dLat == 0) {
						textEastingLat.setText("?");
						textNorthingLon.setText("?");
					} else {
						// The MGRS text is split on spaces: the first two tokens go on the top
						// line and the third on the second. With fewer than three tokens, both
						// lines are blanked.
						String sMGRS = MGRSCoordinates.mgrsFromLatLon(dLat, dLon).toString();
						String[] mgrsarray = sMGRS.split(" ");
						if (mgrsarray.length >= 3) {
							textEastingLat.setText(mgrsarray[0] + " " + mgrsarray[1]);
							textNorthingLon.setText(mgrsarray[2]);
						}
						else {
							textEastingLat.setText("");
							textNorthingLon.setText("");
						}
					}
				} else if (nCoordType == 5) {
					if (dLon == 0 && dLat == 0) {
						textEastingLat.setText("?");
						textNorthingLon.setText("?");
					} else {
						String sOSGridRef = OSGridRef(dLat, dLon);
						String[] OSarray = sOSGridRef.split(" ");
						if (OSarray.length >= 3) {
							textEastingLat.setText(OSarray[0] + " " + OSarray[1]);
							textNorthingLon.setText(OSarray[2]);
						}
						else {
							textEastingLat.setText("");
							textNorthingLon.setText("");
						}
					}
				} else if (nCoordType == 6) {
					// CustomTM returns two parts in meridian mode and three when a zone is
					// included. In the three-part case the zone number joins the easting line
					// together with the UTM band letter for this latitude.
					String sCustomTM = CustomTM(this, dLat, dLon);
					String[] TMarray = sCustomTM.split(" ");
					if (TMarray.length == 2) {
						textEastingLat.setText(TMarray[0]);
						textNorthingLon.setText(TMarray[1]);
					}
					else if (TMarray.length >= 3) {
						String sStringTxt = (TMarray[0] + "  " + TMarray[2]);
						if (cZoneLetter != ' ')
							sStringTxt += cZoneLetter;
						textEastingLat.setText(sStringTxt);
						textNorthingLon.setText(TMarray[1]);
					}
					else {
						textEastingLat.setText("");
						textNorthingLon.setText("");
					}
				}
			}
			// Altitude is shown in whole metres or feet; 100.4 m in imperial gives 329 ft.
			String sAltitude = Integer.toString((int) (dAlt * dLengthMultiplier + 0.5));
			sAltitude += bMetric ? " m" : " ft";
			textAlt.setText(sAltitude);

			float fSpeed = 0.0f;
			String sSpeed = "";

			String sOdometer = "";
			SharedPreferences odoTrackLogPreferences = this.getApplicationContext().getSharedPreferences("OdoTrackLogPref", MODE_PRIVATE);
			// On the alternate page, speed and direction take the accuracy field and the odometer
			// takes the lower field. On the normal page, the lower field shows the odometer or the
			// speed according to ShowOdometer.
			if (bShowAlternateMainPage) {
				if (m_lastLocation.hasSpeed()) {
					fSpeed = m_lastLocation.getSpeed();
					sSpeed = Integer.toString((int) (fSpeed * 3.6 * dRangeMultiplier + 0.5));
					if (bMetric)
						sSpeed += " km/h";
					else {
						sSpeed += (bNautical == true) ? " knots" : " mph";
					}
					if (fSpeed > 0.0f && m_lastLocation.hasBearing()) {
						float fDirection = m_lastLocation.getBearing();
						sSpeed += ", " + DirectionString(fDirection, false);
					} else
						sSpeed += ", ?";
				} else {
					sSpeed = "?";
				}
				textAccuracy.setText(sSpeed);
				// Reloading from preferences lets a reset from the settings page take effect on
				// the next fix instead of being overwritten by the in-memory total.
				m_dOdometer = odoTrackLogPreferences.getFloat("Odometer", 0.0f);
				sOdometer = DistanceString(m_dOdometer * dLengthMultiplier, bMetric, bNautical, true, true);
				textSpeedDir.setText(sOdometer);
			}
			else {
				// Reported accuracy in metres or feet, prefixed with +/-.
				sSpeed = "+/- " + Integer.toString((int) (dAccuracy * dLengthMultiplier + 0.5));
				sSpeed += bMetric ? " m" : " ft";
				textAccuracy.setText(sSpeed);

				boolean bShowOdometer = sharedPreferences.getBoolean("ShowOdometer", false);
				m_dOdometer = odoTrackLogPreferences.getFloat("Odometer", 0.0f);
				if (bShowOdometer) {
					sOdometer = DistanceString(m_dOdometer * dLengthMultiplier, bMetric, bNautical, true, true);
					textSpeedDir.setText(sOdometer);
				} else {
					if (m_lastLocation.hasSpeed()) {
						fSpeed = m_lastLocation.getSpeed();
						sSpeed = Integer.toString((int) (fSpeed * 3.6 * dRangeMultiplier + 0.5));
						if (bMetric)
							sSpeed += " km/h";
						else {
							sSpeed += (bNautical == true) ? " knots" : " mph";
						}
						if (fSpeed > 0.0f && m_lastLocation.hasBearing()) {
							float fDirection = m_lastLocation.getBearing();
							sSpeed += ", " + DirectionString(fDirection, false);
						} else
							sSpeed += ", ?";
					} else {
						sSpeed = "?";
					}
					textSpeedDir.setText(sSpeed);
				}
			}
			// Only fixes with a reported accuracy of 100 m or better feed the odometer and the
			// breadcrumb log.
			if (dAccuracy <= 100.0) {
				if (m_lastOdometerLocation == null) {
					m_lastOdometerLocation = m_lastLocation;
				} else {
					double distance = m_lastLocation.distanceTo(m_lastOdometerLocation);
					// The step must exceed the larger of 10 m and twice the accuracy, so accuracy
					// 3 gives 10 m and accuracy 8 gives 16 m. Shorter steps are not added and
					// leave the anchor in place, so several short moves count once their total
					// distance from the anchor passes the threshold.
					double nDistThresh = 10.0;
					if (nDistThresh < 2.0 * dAccuracy)
						nDistThresh = 2.0 * dAccuracy;
					// A step over 300 m is treated as a bad fix: the anchor jumps to the new
					// position and nothing is added.
					if (distance > 300.0) {
						// Error in location
						m_lastOdometerLocation = m_lastLocation;
					} else if (distance > nDistThresh) {
						// Each counted step is committed immediately, stored as a float in the
						// Odometer preference.
						m_dOdometer += distance;
						m_lastOdometerLocation = m_lastLocation;
						SharedPreferences.Editor odoEditor = odoTrackLogPreferences.edit();
						odoEditor.putFloat("Odometer", (float) m_dOdometer);
						odoEditor.commit();
					}
				}
				SharedPreferences breadcrumbPreferences = this.getApplicationContext().getSharedPreferences("BreadcrumbPref", MODE_PRIVATE);
				int nBreadcrumbs = breadcrumbPreferences.getInt("NofBreadcrumbs", 0);

				// Breadcrumbs are recorded unless the Breadcrumbs preference is false; spacing
				// defaults to 25 m.
				if (sharedPreferences.getBoolean("Breadcrumbs", true)) {
					boolean AddBreadcrumb = false;
					boolean Join = false;
					int nSpacing = sharedPreferences.getInt("BreadcrumbSpacing", 25);
					// Distance is measured from the last recorded breadcrumb, which is kept
					// separately in LastBreadcrumbPref rather than read from the BCX/BCY entries.
					if (nBreadcrumbs != 0) {
						// Copying the current fix and replacing its latitude and longitude gives a
						// Location to pass to distanceTo; its other fields do not affect the
						// distance.
						Location lastBCLocation = new Location(m_lastLocation);
						SharedPreferences lastBreadcrumbPreferences = this.getApplicationContext().getSharedPreferences("LastBreadcrumbPref", MODE_PRIVATE);
						lastBCLocation.setLongitude(lastBreadcrumbPreferences.getFloat("LastBCLon", 0.0f));
						lastBCLocation.setLatitude(lastBreadcrumbPreferences.getFloat("LastBCLat", 0.0f));
						double dDistance = m_lastLocation.distanceTo(lastBCLocation);
						if (dDistance >= nSpacing) {
							AddBreadcrumb = true;
							Join = true;
							// A gap larger than 4 × spacing, with a floor of 100 m, starts a new
							// segment by storing BCJ false. At spacing 25 the limit is 100 m and
							// at spacing 50 it is 200 m, so a 150 m gap is joined only in the
							// second case. SendKML turns each false flag into a new tracklog
							// placemark.
							if (dDistance > ((4 * nSpacing) >= 100 ? 4 * nSpacing : 100))
								Join = false;
						}
					} else {
						// With no breadcrumbs stored, the first valid fix is recorded at once and
						// its join flag stays false.
						AddBreadcrumb = true;
					}
					if (AddBreadcrumb) {
						// Positions within 0.001 degrees of 0,0 in both axes are not recorded.
						if (Math.abs(m_lastLocation.getLatitude()) < 0.001 && Math.abs(m_lastLocation.getLongitude()) < 0.001)
							AddBreadcrumb = false;
					}
					if (AddBreadcrumb) {
						SharedPreferences lastBreadcrumbPreferences = this.getApplicationContext().getSharedPreferences("LastBreadcrumbPref", MODE_PRIVATE);
						SharedPreferences.Editor editor = lastBreadcrumbPreferences.edit();
						editor.putFloat("LastBCLon", (float) m_lastLocation.getLongitude());
						editor.putFloat("LastBCLat", (float) m_lastLocation.getLatitude());
						editor.commit();

						// The new point takes slot count + 1, and the count is written in the same
						// commit. BCT holds the fix time in milliseconds.
						nBreadcrumbs++;
						SharedPreferences.Editor breadcrumbsEditor = breadcrumbPreferences.edit();
						breadcrumbsEditor.putInt("NofBreadcrumbs", nBreadcrumbs);
						String componentString = Integer.toString(nBreadcrumbs);
						breadcrumbsEditor.putFloat("BCX" + componentString, (float) m_lastLocation.getLongitude());
						breadcrumbsEditor.putFloat("BCY" + componentString, (float) m_lastLocation.getLatitude());
						breadcrumbsEditor.putBoolean("BCJ" + componentString, Join);
						breadcrumbsEditor.putFloat("BCZ" + componentString, (float) m_lastLocation.getAltitude());
						breadcrumbsEditor.putLong("BCT" + componentString, m_lastLocation.getTime());
						breadcrumbsEditor.commit();
					}
				}
			}
		}
	}

	/**
	 * Sends GarreLin/crash.log as an Asset under /CrashLogUpload. If the file does not exist, the
	 * asset is empty.
	 */
	public void SendCrashLog() {
		// Reads from the same GarreLin folder that the crash handler in onCreate writes to; the
		// folder is not created here.
		File sdcardpath = Environment.getExternalStorageDirectory();
		File sdRoot = new File(sdcardpath.getAbsolutePath() + "/GarreLin/");
		File crashFile = new File(sdRoot, "crash.log");
		// The buffer is sized from the file length and filled by one read, so a missing crash.log
		// gives length 0 and an empty asset. The result of putDataItem is not awaited.
		byte[] crashbytes = new byte[(int) crashFile.length()];
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(crashFile);
			fileInputStream.read(crashbytes);
			fileInputStream.close();
		} catch (Exception e) {
		}

		Asset crashAsset = Asset.createFromBytes(crashbytes);
		PutDataMapRequest crashPutDMR = PutDataMapRequest.create("/CrashLogUpload");
		DataMap crashPutDM = crashPutDMR.getDataMap();
		crashPutDM.putAsset("norvolin.garrelin.key.CrashLogUpload", crashAsset);
		PutDataRequest crashPutDR = crashPutDMR.asPutDataRequest();
		PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(mGoogleApiClient, crashPutDR);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler is set on the current thread, which in onCreate is the main thread. It keeps
		// the previous default handler so the crash can be passed on after logging.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable exception) {
				File sdcardpath = Environment.getExternalStorageDirectory();
				File sdRoot = new File(sdcardpath.getAbsolutePath() + "/GarreLin/");
				if (!sdRoot.exists())
					sdRoot.mkdirs();
				File crashFile = new File(sdRoot, "crash.log");
				if (crashFile.exists())
					crashFile.delete();
				PrintWriter writer = null;
				try {
					// crash.log was deleted just above, so append mode starts from an empty file
					// that holds only this trace.
					writer = new PrintWriter(new FileWriter(crashFile, true));
					writer.println("CRASH STACK TRACE:");
					exception.printStackTrace(writer);
					writer.flush();
					writer.close();
					// The upload is queued without waiting, after which the previous handler takes
					// over.
					SendCrashLog();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Passing the exception on keeps the normal crash handling once the log is
				// written.
				if (defaultHandler != null)
					defaultHandler.uncaughtException(thread, exception);
			}
		});

		// The odometer restarts from the stored total and the anchor is cleared, so the first good
		// fix only sets the anchor.
		m_lastOdometerLocation = null;
		SharedPreferences odoPrefs = this.getApplicationContext().getSharedPreferences("OdoTrackLogPref", MODE_PRIVATE);
		m_dOdometer = odoPrefs.getFloat("Odometer", 0.0f);

		// Prevent screen from timing out
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_main);

		final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
		// The pager exists only in the layout that the stub inflates, so the adapter is attached
		// in this callback. fragmentPagerAdapter and viewPager are null before it runs.
		stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {
				fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
				viewPager = (ViewPager) findViewById(R.id.pager);
				viewPager.setAdapter(fragmentPagerAdapter);
			}
		});
		// The brightness mode and level at startup are saved as OriginalBrightnessMode and
		// OriginalBrightness, and ScreenDimmed is cleared. The dim button, the shake handler and
		// onDestroy restore from these values. A missing setting logs an error and leaves the
		// previously stored values.
		ContentResolver cResolver = getContentResolver();
		if (cResolver != null) {
			getWindow();
			try {
				int original_brightness_mode = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
				int original_brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("OriginalBrightness", original_brightness);
				editor.putInt("OriginalBrightnessMode", original_brightness_mode);
				editor.putBoolean("ScreenDimmed", false);
				editor.commit();
			} catch (Settings.SettingNotFoundException e) {
				Log.e("Error", "Cannot access system brightness");
				e.printStackTrace();
			}
		}

		View viewRoot = findViewById(android.R.id.content);
		if (viewRoot != null) {
			// Each insets dispatch records whether the screen is round in RoundWatch. Pages read
			// that value when their views are created to choose round or rectangular layouts.
			viewRoot.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					if (insets.isRound()) {
						bRoundWatch = true;
					} else {
						bRoundWatch = false;
					}
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("RoundWatch", bRoundWatch);
					editor.commit();
					return insets;
				}
			});
		}
		// The Wearable data layer and fused location share this client, which is not connected
		// until onResume.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addApi(com.google.android.gms.location.LocationServices.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
	}

	/**
	 * Unregisters from the data layer, stops location updates if connected and disconnects. If the
	 * app left the screen dimmed, it then puts back the saved brightness.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Wearable.DataApi.removeListener(mGoogleApiClient, this);
		if (mGoogleApiClient.isConnected()) {
			com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
		mGoogleApiClient.disconnect();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// Restoring is needed only when the app last set ScreenDimmed; otherwise the system
		// settings are left as they are.
		boolean bScreenDimmed = sharedPreferences.getBoolean("ScreenDimmed", false);
		if (bScreenDimmed) {
			int original_brightness = 0;
			int original_brightness_mode = 0;
			original_brightness_mode = sharedPreferences.getInt("OriginalBrightnessMode", 0);
			original_brightness = sharedPreferences.getInt("OriginalBrightness", 0);
			ContentResolver cResolver = getContentResolver();
			if (cResolver != null) {
				Window mywindow = getWindow();
				// ScreenDimmed is cleared before the settings are written, so a failure while
				// writing still leaves the flag off.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("ScreenDimmed", false);
				editor.commit();
				try {
					Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, original_brightness_mode);

					// Manual mode restores the saved level to the system and to this window,
					// scaled to 0..1, so 128 gives 0.502. Automatic mode sets the system level to
					// 255 and the window to -1, which makes the window follow the system setting.
					if (original_brightness_mode != android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
						android.provider.Settings.System.putInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, original_brightness);
						WindowManager.LayoutParams layoutpars = mywindow.getAttributes();
						if (layoutpars != null) {
							layoutpars.screenBrightness = (float) original_brightness / 255;
							mywindow.setAttributes(layoutpars);
						}
					} else {
						android.provider.Settings.System.putInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);
						WindowManager.LayoutParams layoutpars = mywindow.getAttributes();
						if (layoutpars != null) {
							layoutpars.screenBrightness = -1.0f;
							mywindow.setAttributes(layoutpars);
						}
					}
				} catch (Exception e) {
					Log.e("Error", "Cannot access system brightness");
				}
			}
		}
	}

	/**
	 * Called after each successful connect. Adds this activity as the data listener and requests
	 * high-accuracy location updates.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		Wearable.DataApi.addListener(mGoogleApiClient, this);
		// Register for location updates
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// PowerSavingMode is read when connecting, so toggling it on the settings page takes
		// effect at the next connect.
		boolean bPowerSavingMode = sharedPreferences.getBoolean("PowerSavingMode", false);
		// Normal mode asks for a fix every second. Power saving asks for one every 15 s and
		// accepts them no faster than every 5 s.
		LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(bPowerSavingMode ? 15 * 1000 : 1000)
				.setFastestInterval(bPowerSavingMode ? 5 * 1000 : 1000);
		// The result callback only logs; a failed request is not retried until the next connect.
		com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this).setResultCallback(
				new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						if (status.getStatus().isSuccess()) {
							if (Log.isLoggable(TAG, Log.DEBUG)) {
								Log.d(TAG, "Successfully requested location updates");
							}
						} else {
							Log.e(TAG, "Failed in requesting location updates, " + "status code: " + status.getStatusCode() + ", message: " + status.getStatusMessage());
						}
					}
				});
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * Handles data items from the other node: /KMLDownload imports waypoints and tracklogs, /Datum
	 * stores custom datum strings, and /AltCorrection stores the altitude offset. Other paths and
	 * deletions are ignored.
	 */
	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		for (DataEvent event : dataEvents) {
			// The Asset is taken from the event's data map here, before the thread starts, and
			// captured as final for it.
			if (event.getType() == DataEvent.TYPE_CHANGED && event.getDataItem().getUri().getPath().equals("/KMLDownload")) {
				DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
				DataMap dataMap = dataMapItem.getDataMap();
				final Asset asset = dataMap.getAsset("norvolin.garrelin.key.KMLDownload");
				// The import runs on a worker thread, because the blocking calls below may not
				// run on the main thread.
				new Thread(new Runnable() {
				public void run() {
				// Waits up to 10 s for the connection. On failure this import is dropped.
				ConnectionResult result = mGoogleApiClient.blockingConnect(10000, TimeUnit.MILLISECONDS);
				if (!result.isSuccess()) {
					return;
				}
				// await() blocks until the descriptor is ready. The client is then disconnected,
				// and a null stream ends the import.
				InputStream assetInputStream = Wearable.DataApi.getFdForAsset(mGoogleApiClient, asset).await().getInputStream();
				mGoogleApiClient.disconnect();
				if (assetInputStream == null) {
					return;
				}
				File sdcardpath = Environment.getExternalStorageDirectory();
				File sdRoot = new File(sdcardpath.getAbsolutePath() + "/GarreLin/");
				if (!sdRoot.exists())
					sdRoot.mkdirs();
				// The received bytes replace waypoints.kml, the same file SendKML writes, and
				// ReadKML then parses that file.
				File kmlFile = new File(sdRoot, "waypoints.kml");
				try {
					FileOutputStream outputStream = new FileOutputStream(kmlFile);
					// Copies in 16 KiB chunks until read returns -1. A write error leaves a
					// partial file, which is still parsed below.
					byte[] data = new byte[16384];
					while (true) {
						int count = assetInputStream.read(data, 0, data.length);
						if (count == -1) {
							break;
						}
						outputStream.write(data, 0, count);
					}
					outputStream.flush();
					outputStream.close();
				} catch (Exception e) {
				}

				// Existing waypoints are loaded so that imported names can be matched against
				// them.
				SharedPreferences waypointPreferences = getSharedPreferences("WaypointPref", MODE_PRIVATE);
				int nWaypoints = waypointPreferences.getInt("NofWaypoints", 0);

				List<Waypoint> list_of_waypoints = new ArrayList<Waypoint>();
				for (int n = 0; n < nWaypoints; n++) {
					String sWaypointPreferenceName = "WPT" + Integer.toString(n + 1);

					String sName = waypointPreferences.getString(sWaypointPreferenceName + "Name", "");
					double dLatitude = waypointPreferences.getFloat(sWaypointPreferenceName + "Lat", 0.0f);
					double dLongitude = waypointPreferences.getFloat(sWaypointPreferenceName + "Lon", 0.0f);
					double dAltitude = waypointPreferences.getFloat(sWaypointPreferenceName + "Alt", 0.0f);
					long dwTime = waypointPreferences.getLong(sWaypointPreferenceName + "Time", 0L);

					Waypoint waypoint = new Waypoint();
					waypoint.sName = sName;
					waypoint.dLatWGS84 = dLatitude;
					waypoint.dLonWGS84 = dLongitude;
					waypoint.dAlt = dAltitude;
					waypoint.nTime = dwTime;
					list_of_waypoints.add(waypoint);
				}

				// ReadKML exposes m_vPoints for waypoints, and the parallel vectors m_vBreadcrumbs
				// and m_vBreadcrumbJoin for track points and their join flags.
				ReadKML kml = new ReadKML(kmlFile);
				int nNofWaypointsToAdd = kml.m_vPoints.size();
				int nNofBreadcrumbsToAdd = kml.m_vBreadcrumbs.size();

				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext());
				boolean bAllowOverwriteOnImport = sharedPreferences.getBoolean("AllowOverwriteOnImport", true);

				// Each imported name is compared case-insensitively with the existing names, and
				// the first match's index is recorded, or -1 if none matches. Imported names are
				// not compared with each other. With AllowOverwriteOnImport off, the first match
				// stops the scan and the whole import, tracklogs included, is skipped.
				boolean bAlreadyExists = false;
				List<Integer> vWaypointIndices = new ArrayList<Integer>();
				for (int n = 0; n < nNofWaypointsToAdd; n++) {
					vWaypointIndices.add(-1);
					for (int n2 = 0; n2 < nWaypoints; n2++) {
						if (list_of_waypoints.get(n2).sName.equalsIgnoreCase(kml.m_vPoints.elementAt(n).sName)) {
							bAlreadyExists = true;
							vWaypointIndices.set(n, n2);
							break;
						}
					}
					if (bAlreadyExists && !bAllowOverwriteOnImport)
						break;
				}

				// Writing proceeds when nothing matched or when overwriting is allowed.
				if (!bAlreadyExists || bAllowOverwriteOnImport) {
					SharedPreferences waypointsPreferences = MainActivity.this.getApplicationContext().getSharedPreferences("WaypointPref", MODE_PRIVATE);

					SharedPreferences.Editor waypointsEditor = waypointsPreferences.edit();
					int nWaypointCounter = 0;
					for (int n = 0; n < nNofWaypointsToAdd; n++) {
						int nWaypoint;
						boolean bAddToList;
						// A matched waypoint overwrites its own 1-based slot, and the others are
						// appended after the existing count. With A, B and C stored and an import
						// of b and D, b overwrites slot 2 and D goes to slot 4, leaving
						// NofWaypoints at 4.
						if (bAllowOverwriteOnImport && vWaypointIndices.get(n) >= 0) {
							nWaypoint = 1 + vWaypointIndices.get(n);
							bAddToList = false;
						} else {
							// Appended slots follow the existing count: with 3 stored, the first
							// new point takes slot 4 and the next slot 5.
							nWaypoint = nWaypoints + nWaypointCounter + 1;
							nWaypointCounter++;
							bAddToList = true;
						}

						Waypoint waypoint = kml.m_vPoints.elementAt(n);
						if (bAddToList == true) {
							list_of_waypoints.add(waypoint);
							// NofWaypoints is written for each appended point, so after the loop
							// it holds the highest appended slot. Overwrites leave it unchanged.
							waypointsEditor.putInt("NofWaypoints", nWaypoint);
						} else {
							list_of_waypoints.set(nWaypoint - 1, waypoint);
						}
						waypointsEditor.putString("WPT" + Integer.toString(nWaypoint) + "Name", waypoint.sName);
						waypointsEditor.putFloat("WPT" + Integer.toString(nWaypoint) + "Lat", (float) waypoint.dLatWGS84);
						waypointsEditor.putFloat("WPT" + Integer.toString(nWaypoint) + "Lon", (float) waypoint.dLonWGS84);
						waypointsEditor.putFloat("WPT" + Integer.toString(nWaypoint) + "Alt", (float) waypoint.dAlt);
						waypointsEditor.putLong("WPT" + Integer.toString(nWaypoint) + "Time", waypoint.nTime);
					}
					waypointsEditor.commit();

					SharedPreferences breadcrumbsPreferences = MainActivity.this.getApplicationContext().getSharedPreferences("BreadcrumbPref", MODE_PRIVATE);
					int nNofBreadcrumbs = breadcrumbsPreferences.getInt("NofBreadcrumbs", 0);
					SharedPreferences.Editor breadcrumbsEditor = breadcrumbsPreferences.edit();
					// Track points are appended after the existing ones with their imported join
					// flags. Repeats are not checked, so importing the same file twice stores its
					// tracklog twice.
					for (int n = 0; n < nNofBreadcrumbsToAdd; n++) {
						nNofBreadcrumbs++;
						breadcrumbsEditor.putInt("NofBreadcrumbs", nNofBreadcrumbs);

						TracklogPoint waypoint = kml.m_vBreadcrumbs.elementAt(n);
						// Each join flag comes from the parallel vector at the same index as its
						// point.
						boolean bJoin = kml.m_vBreadcrumbJoin.elementAt(n);

						String componentString = Integer.toString(nNofBreadcrumbs);
						breadcrumbsEditor.putFloat("BCX" + componentString, (float) waypoint.dLonWGS84);
						breadcrumbsEditor.putFloat("BCY" + componentString, (float) waypoint.dLatWGS84);
						breadcrumbsEditor.putBoolean("BCJ" + componentString, bJoin);
						breadcrumbsEditor.putFloat("BCZ" + componentString, (float) waypoint.dAlt);
						breadcrumbsEditor.putLong("BCT" + componentString, waypoint.nTime);
					}
					breadcrumbsEditor.commit();
				}
				}
				}).start();
			} else if (event.getType() == DataEvent.TYPE_CHANGED && event.getDataItem().getUri().getPath().equals("/Datum")) {
				DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
				DataMap dataMap = dataMapItem.getDataMap();
				// Each entry is a Key=Value string. Keys are matched ignoring case, and unknown
				// keys are skipped.
				String[] strarray = dataMap.getStringArray("norvolin.garrelin.key.Datum");
				SharedPreferences p;
				p = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = p.edit();

				for (String s : strarray) {
					// Only the text between the first and second = is kept as the value, and
					// entries without = are ignored.
					String[] parts = s.split("=");
					if (parts.length >= 2) {
						if (parts[0].equalsIgnoreCase("Name")) {
							editor.putString("CustomDatumName", parts[1]);
						} else if (parts[0].equalsIgnoreCase("A")) {
							editor.putString("CustomAstr", parts[1]);
						} else if (parts[0].equalsIgnoreCase("InvF")) {
							editor.putString("CustomInvFstr", parts[1]);
						} else if (parts[0].equalsIgnoreCase("DX")) {
							editor.putString("CustomDXstr", parts[1]);
						} else if (parts[0].equalsIgnoreCase("DY")) {
							editor.putString("CustomDYstr", parts[1]);
						} else if (parts[0].equalsIgnoreCase("DZ")) {
							editor.putString("CustomDZstr", parts[1]);
						} else if (parts[0].equalsIgnoreCase("RX")) {
							editor.putString("CustomRXstr", parts[1]);
						} else if (parts[0].equalsIgnoreCase("RY")) {
							editor.putString("CustomRYstr", parts[1]);
						} else if (parts[0].equalsIgnoreCase("RZ")) {
							editor.putString("CustomRZstr", parts[1]);
						} else if (parts[0].equalsIgnoreCase("S")) {
							editor.putString("CustomSstr", parts[1]);
						} else if (parts[0].equalsIgnoreCase("FE")) {
							editor.putString("CustomFEstr", parts[1]);
						} else if (parts[0].equalsIgnoreCase("FN")) {
							editor.putString("CustomFNstr", parts[1]);
						} else if (parts[0].equalsIgnoreCase("K")) {
							editor.putString("CustomKstr", parts[1]);
						} else if (parts[0].equalsIgnoreCase("LatOrigin")) {
							editor.putString("CustomLatOriginstr", parts[1]);
						} else if (parts[0].equalsIgnoreCase("LonOrigin")) {
							editor.putString("CustomLonOriginstr", parts[1]);
						} else if (parts[0].equalsIgnoreCase("UseLonOrigin")) {
							// Boolean keys become true only for the value true, in any letter
							// case; anything else stores false.
							editor.putBoolean("CustomUseLonOrigin", parts[1].equalsIgnoreCase("true"));
						} else if (parts[0].equalsIgnoreCase("ENToMetres")) {
							editor.putString("CustomENToMetresStr", parts[1]);
						} else if (parts[0].compareToIgnoreCase("UseAffine") == 0) {
							editor.putBoolean("CustomUseAffine", parts[1].equalsIgnoreCase("true"));
						} else if (parts[0].compareToIgnoreCase("AffineA") == 0) {
							editor.putString("CustomAffineAStr", parts[1]);
						} else if (parts[0].compareToIgnoreCase("AffineB") == 0) {
							editor.putString("CustomAffineBStr", parts[1]);
						} else if (parts[0].compareToIgnoreCase("AffineC") == 0) {
							editor.putString("CustomAffineCStr", parts[1]);
						} else if (parts[0].compareToIgnoreCase("AffineD") == 0) {
							editor.putString("CustomAffineDStr", parts[1]);
						} else if (parts[0].compareToIgnoreCase("AffineE") == 0) {
							editor.putString("CustomAffineEStr", parts[1]);
						} else if (parts[0].compareToIgnoreCase("AffineF") == 0) {
							editor.putString("CustomAffineFStr", parts[1]);
						}

					}
				} // for
				// Values are stored as text and parsed only when CustomTM runs. A bad number
				// therefore shows up there as a toast and leaves the later parameters at their
				// defaults.
				editor.commit();
			}

			else if (event.getType() == DataEvent.TYPE_DELETED) {
				// DataItem deleted
			} else if (event.getType() == DataEvent.TYPE_CHANGED && event.getDataItem().getUri().getPath().equals("/AltCorrection")) {
				DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
				// The offset arrives as a float under key norvolin.garrelin.key.AltCorrection. It
				// is also persisted, because onLocationChanged reloads it from GPSAltCorrection on
				// every fix.
				m_fGPSAltCorrection = dataMapItem.getDataMap().getFloat("norvolin.garrelin.key.AltCorrection");
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putFloat("GPSAltCorrection", m_fGPSAltCorrection);
				editor.commit();
			}
		} // for each data event
	} // method onDataChanged

	/**
	 * Supplies one SwipeFragment per position from 0 to NUM_ITEMS - 1. Handlers that change stored
	 * data call setAdapter on the pager with this same adapter to have the pages built again.
	 */
	public static class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return NUM_ITEMS;
		}

		/**
		 * Returns a new page for the position through newInstance, which stores the position in
		 * the fragment arguments.
		 */
		@Override
		public Fragment getItem(int position) {
			SwipeFragment objectFragment = new SwipeFragment();
			return SwipeFragment.newInstance(position);
		}
	}

	/**
	 * One pager page. onCreateView reads its position argument and builds the matching page: 0
	 * live readout with brightness toggle, 1 waypoint list, 2 time, sun and battery, 3 tool
	 * buttons, 4 settings. Every page also gets its own shake listener, which brightens a dimmed
	 * screen for a few seconds.
	 */
	public static class SwipeFragment extends Fragment {

		/**
		 * The attached activity, used for the shake listener and cast to MainActivity by the
		 * upload button.
		 */
		Activity activity;

		DelayedConfirmationView delayedConfirmationView;

		/**
		 * Resolver and window used to write system and window brightness; set in onCreateView when
		 * a resolver is available.
		 */
		private ContentResolver cResolver;
		private Window window;

		/**
		 * Brightness mode and level saved by MainActivity.onCreate, copied here when the view is
		 * created and used to undo dimming.
		 */
		private int original_brightness = 0;
		private int original_brightness_mode = 0;
		private int new_brightness;

		/**
		 * Copy of the ScreenDimmed preference. Every handler rereads the preference before acting,
		 * so the preference, not this field, is the shared state.
		 */
		boolean bScreenDimmed = false;

		private GestureDetector mDetector;

		/**
		 * Created per view in onCreateView, resumed there and paused in onDestroyView.
		 */
		ShakeListener mShaker;
		/**
		 * Used by the degree-based trig helpers in the sunrise calculation.
		 */
		static double pi = 3.14159265358979323846;
		/**
		 * Pending re-dim task started by a shake; cleared when another shake arrives or the view
		 * is destroyed.
		 */
		Handler mHandler;
		Runnable mUpdateTimeTask;
		/**
		 * Repeating 15 s refresher of the time page, kept so that onDestroyView can cancel it.
		 */
		Handler mTimeHandler;
		Runnable mTimeTask;

		public void onAttach(Activity a) {
			super.onAttach(a);
			activity = a;
		}

		/**
		 * The position goes into the arguments bundle, which the framework keeps when it recreates
		 * the fragment.
		 */
		static SwipeFragment newInstance(int position) {
			SwipeFragment fragment = new SwipeFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Reduces a to the range 0 to b by repeated subtraction or addition: 725 with b = 360
		 * gives 5, and -30 gives 330. A value equal to b stays b. The number of loop passes grows
		 * with |a| / b.
		 */
		static double dmod(double a, double b) {
			while (a > b)
				a -= b;
			while (a < 0.0)
				a += b;
			return a;
		}

		/**
		 * Degree-based wrappers over Math: dsin and dcos take degrees, and dasin and dacos return
		 * degrees.
		 */
		static double dsin(double dDegrees) {
			return Math.sin(dDegrees * pi / 180.0);
		}

		static double dcos(double dDegrees) {
			return Math.cos(dDegrees * pi / 180.0);
		}

		static double dasin(double d) {
			return 180.0 * Math.asin(d) / pi;
		}

		static double dacos(double d) {
			return 180.0 * Math.acos(d) / pi;
		}

		/**
		 * Turns day, month and year into a day count, using integer division throughout. The month
		 * term (153 × month − 457) / 5 is 0 for month 3 and 275 for month 12. The result is a
		 * whole number, from which the sun calculation subtracts 2451545.5.
		 */
		static long DayMonthYearToJulian(int nDay, int nMonth, int nYear) {
			return nDay + (153 * nMonth - 457) / 5 + 365 * nYear + nYear / 4 - nYear / 100 + nYear / 400 + 1721119;
		}

		/**
		 * Builds the page for the position argument and wires its buttons to the shared
		 * preferences. fvg is the container the pager passes, and its context is cast to
		 * MainActivity.
		 */
		public View onCreateView(LayoutInflater inflater, final ViewGroup fvg, Bundle savedInstanceState) {
			ImageButton button;

			int FragmentNumber = getArguments().getInt("position");
			final Context fc = fvg.getContext();
			final MainActivity fma = (MainActivity) (fvg.getContext());
			// The container of a pager page is the ViewPager itself, and findViewById matches a
			// view's own id, so this yields the container. Handlers call setAdapter on it to
			// rebuild the pages.
			final ViewPager fviewpager = fvg.findViewById(R.id.pager);
			final PagerAdapter fpa = fviewpager.getAdapter();

			// Loads the saved brightness values and dim state written by MainActivity.onCreate.
			cResolver = fc.getContentResolver();
			if (cResolver != null) {
				window = ((Activity) fc).getWindow();
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fc.getApplicationContext());
				original_brightness = sharedPreferences.getInt("OriginalBrightness", 0);
				original_brightness_mode = sharedPreferences.getInt("OriginalBrightnessMode", 0);
				bScreenDimmed = sharedPreferences.getBoolean("ScreenDimmed", false);
			}
			// Touches are passed to mDetector, which is created just below and before any touch
			// can arrive. Returning false leaves the events for other handlers.
			fvg.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					mDetector.onTouchEvent(event);
					return false;
				}
			});
			mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
				public boolean onSingleTapUp(MotionEvent event) {
					return false;
				}
			});
			View swipeView = null;
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fvg.getContext());
			// RoundWatch is read once per view creation, so a change takes effect when a page is
			// next built.
			boolean bRoundWatch = sharedPreferences.getBoolean("RoundWatch", false);

			switch (FragmentNumber) {
			case 0:
				swipeView = inflater.inflate(bRoundWatch ? R.layout.round_main_fragment : R.layout.rect_main_fragment, fvg, false);

				button = swipeView.findViewById(R.id.imageBrightness);
				// Toggles between dim and the saved brightness. The new ScreenDimmed value is
				// committed before the system settings are written, so if writing fails the flag
				// is still toggled and only a log line records the failure.
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int new_brightness_mode;
						SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fc.getApplicationContext());
						{
							bScreenDimmed = sharedPreferences.getBoolean("ScreenDimmed", false);
							if (bScreenDimmed == true) {
								new_brightness = original_brightness;
								new_brightness_mode = original_brightness_mode;
							} else {
								// Dimming uses brightness 0 and mode 0, which is manual mode, so
								// the branch below writes the level directly.
								new_brightness = 0;
								new_brightness_mode = 0;
							}
							bScreenDimmed = !bScreenDimmed;
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putBoolean("ScreenDimmed", bScreenDimmed);
							editor.commit();
							try {
								Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, new_brightness_mode);

								// Manual mode sets the system level and this window's brightness
								// scaled to 0..1, where 0 gives 0.0. Automatic mode sets the
								// system level to 255 and the window to -1 so that it follows the
								// system.
								if (new_brightness_mode != android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
									android.provider.Settings.System.putInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, new_brightness);
									WindowManager.LayoutParams layoutpars = window.getAttributes();
									if (layoutpars != null) {
										layoutpars.screenBrightness = (float) new_brightness/255;
										window.setAttributes(layoutpars);
									}
								} else {
									android.provider.Settings.System.putInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);
									WindowManager.LayoutParams layoutpars = window.getAttributes();
									if (layoutpars != null) {
										layoutpars.screenBrightness = -1.0f;
										window.setAttributes(layoutpars);
									}
								}
							} catch (Exception e) {
								Log.e("Error", "Cannot access system brightness");
							}
						}
						// The icon switches to the dim or bright drawable according to the new
						// state.
						ImageButton button = fvg.findViewById(R.id.imageBrightness);
						if(button != null) {
							button.setImageResource(bScreenDimmed == true ? R.drawable.ic_dim : R.drawable.ic_bright);
						}
					}
				});
				sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fc);
				boolean bShowOdometer = sharedPreferences.getBoolean("ShowOdometer", false);
				boolean bMetric = sharedPreferences.getBoolean("Metric", true);
				boolean bNautical = sharedPreferences.getBoolean("Nautical", false);
				boolean bScrDimmed = sharedPreferences.getBoolean("ScreenDimmed", false);

				button = swipeView.findViewById(R.id.imageBrightness);
				if (button != null) {
					button.setImageResource(bScrDimmed ? R.drawable.ic_dim : R.drawable.ic_bright);
				}

				// The odometer is shown only when ShowOdometer is on; onLocationChanged rewrites
				// the same field on every fix.
				SharedPreferences odoPrefs = fc.getSharedPreferences("OdoTrackLogPref", MODE_PRIVATE);
				double dOdometer = odoPrefs.getFloat("Odometer", 0.0f);

				if (bShowOdometer == true) {
					double dLengthMultiplier = 1.0;
					if (!bMetric)
						dLengthMultiplier = 3.2808333333464565;
					double dDistance = dLengthMultiplier * dOdometer;
					String sDistance = DistanceString(dDistance, bMetric, bNautical, true, true);
					TextView t = swipeView.findViewById(R.id.textSpeedDir);
					t.setText(sDistance);
				}
				break;
			case 1:
				// Lists stored waypoints as tappable rows. A tap shows the position in the
				// selected format, with distance and direction from the last fix, and offers Ok,
				// Del and Go.
				swipeView = inflater.inflate(bRoundWatch ? R.layout.round_waypoints_fragment : R.layout.rect_waypoints_fragment, fvg, false);
				final ViewPager f2viewpager = fviewpager;
				final PagerAdapter f2pa = fpa;
				Button markwpBtn = swipeView.findViewById(R.id.buttonMarkWaypoint);
				markwpBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MarkWaypoint(fc, fma, f2pa, f2viewpager);
					}
				});

				// Waypoints are read from the WPT keys in slot order, and each one also gets a row
				// with a name label and a divider.
				SharedPreferences waypointPreferences = fc.getSharedPreferences("WaypointPref", MODE_PRIVATE);
				int nWaypoints = waypointPreferences.getInt("NofWaypoints", 0);

				LinearLayout rl = swipeView.findViewById(R.id.VerticalLinearLayout);

				if (rl != null) {
					rl.setBackgroundColor(Color.BLACK);
					List<Waypoint> list_of_waypoints = new ArrayList<Waypoint>();
					for (int n = 0; n < nWaypoints; n++) {
						String sWaypointPreferenceName = "WPT" + Integer.toString(n + 1);

						String sName = waypointPreferences.getString(sWaypointPreferenceName + "Name", "");
						double dLatitude = waypointPreferences.getFloat(sWaypointPreferenceName + "Lat", 0.0f);
						double dLongitude = waypointPreferences.getFloat(sWaypointPreferenceName + "Lon", 0.0f);
						double dAltitude = waypointPreferences.getFloat(sWaypointPreferenceName + "Alt", 0.0f);
						long dwTime = waypointPreferences.getLong(sWaypointPreferenceName + "Time", 0L);

						Waypoint waypoint = new Waypoint();
						waypoint.sName = sName;
						waypoint.dLatWGS84 = dLatitude;
						waypoint.dLonWGS84 = dLongitude;
						waypoint.dAlt = dAltitude;
						waypoint.nTime = dwTime;
						list_of_waypoints.add(waypoint);
						
						// Each row is a horizontal layout holding one label; on round screens the
						// label is centred.
						LinearLayout linlay = new LinearLayout(fc);
						linlay.setOrientation(LinearLayout.HORIZONTAL);
						linlay.setGravity(Gravity.CENTER_VERTICAL);
						linlay.setPadding(5, 7, 5, 7);
						
						TextView textView = new TextView(fc);
						textView.setText(sName);
						// The row id encodes the index as n + 1, and the click handler recovers
						// the waypoint with getId() − 1.
						textView.setId(n + 1);
						textView.setTextColor(Color.WHITE);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						if(bRoundWatch == true) { textView.setGravity(Gravity.CENTER_HORIZONTAL); }
						
						final int nIndex = n;
						// Every row's listener captures this same list, which holds all waypoints
						// by the time any row can be tapped.
						final List<Waypoint> waypoints = list_of_waypoints;

						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Here n comes from the view id and is used for the Go target,
								// while Del uses the captured nIndex; both refer to the same row.
								int n = v.getId() - 1;
								Waypoint waypoint = waypoints.get(n);
								SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fc);
								int nCoordType = sharedPreferences.getInt("CoordType", 0);
								boolean bMetric = sharedPreferences.getBoolean("Metric", true);
								boolean bNautical = sharedPreferences.getBoolean("Nautical", false);
								double dLengthMultiplier = 1.0;
								if (!bMetric) {
									dLengthMultiplier = 3.2808333333464565;
								}
								String sCoordinates = "";
								String sEastingLat = "";
								String sNorthingLon = "";
								boolean bSouthernHemisphere = false;
								// Zone and band letter are worked out for every format, because
								// the Custom format also uses the band letter.
								int nZone = 1 + (int) ((waypoint.dLonWGS84 + 180.0) / 6.0);
								if (nZone < 1)
									nZone = 1;
								else if (nZone > 60)
									nZone = 60;
								char cZoneLetter = UTMZoneLetter(waypoint.dLatWGS84);
								String sUTMZone = Integer.toString(nZone);
								if (cZoneLetter != ' ')
									sUTMZone += cZoneLetter;
								// The branches match the spinner order on the settings page: 0
								// UTM, 1 decimal degrees, 2 DMS, 3 DM, 4 MGRS, 5 grid reference, 6
								// Custom.
								if (nCoordType == 0) {
									if (waypoint.dLatWGS84 < 0.0)
										bSouthernHemisphere = true;
									CoordSystem cs = new CoordSystem();
									cs.Create(CoordSystem.ProjectionType.PROJ_UTM, CoordSystem.SpheroidType.SP_GR80, nZone, 500000.0, bSouthernHemisphere ? 10000000.0 : 0.0, 1, null, 0.0);
									Coord c = cs.ProjectPoint(waypoint.dLonWGS84, waypoint.dLatWGS84);
									int nEasting = (int) (c.x + 0.5);
									int nNorthing = (int) (c.y + 0.5);
									sEastingLat = Integer.toString(nEasting) + " mE  " + sUTMZone;
									sNorthingLon = Integer.toString(nNorthing) + " mN";
								}
								else if (nCoordType == 1) {
									sEastingLat = formatLatLon(waypoint.dLatWGS84, "Deg", "S", "N");
									sNorthingLon = formatLatLon(waypoint.dLonWGS84, "Deg", "W", "E");
								} else if (nCoordType == 2) {
									sEastingLat = formatLatLon(waypoint.dLatWGS84, "DMS", "S", "N");
									sNorthingLon = formatLatLon(waypoint.dLonWGS84, "DMS", "W", "E");
								} else if (nCoordType == 3) {
									sEastingLat = formatLatLon(waypoint.dLatWGS84, "DM", "S", "N");
									sNorthingLon = formatLatLon(waypoint.dLonWGS84, "DM", "W", "E");
								} else if (nCoordType == 4) {
									if (waypoint.dLonWGS84 == 0 && waypoint.dLatWGS84 == 0) {
										sEastingLat = "?";
										sNorthingLon = "?";
									} else {
										String sMGRS = MGRSCoordinates.mgrsFromLatLon(waypoint.dLatWGS84, waypoint.dLonWGS84).toString();
										String[] mgrsarray = sMGRS.split(" ");
										if (mgrsarray.length >= 3) {
											sEastingLat = mgrsarray[0] + " " + mgrsarray[1];
											sNorthingLon = mgrsarray[2];
										}
									}
								} else if (nCoordType == 5) {
									if (waypoint.dLonWGS84 == 0 && waypoint.dLatWGS84 == 0) {
										sEastingLat = "?";
										sNorthingLon = "?";
									} else {
										String sOSGridRef = OSGridRef(waypoint.dLatWGS84, waypoint.dLonWGS84);
										String[] OSarray = sOSGridRef.split(" ");
										if (OSarray.length >= 3) {
											sEastingLat = OSarray[0] + " " + OSarray[1];
											sNorthingLon = OSarray[2];
										}
									}
								} else if (nCoordType == 6) {
									// The Custom format uses the same two- or three-part split as
									// the readout, adding the band letter after the zone.
									String sCustomTM = CustomTM(fc, waypoint.dLatWGS84, waypoint.dLonWGS84);
									String[] TMarray = sCustomTM.split(" ");
									if (TMarray.length == 2) {
										sEastingLat = TMarray[0];
										sNorthingLon = TMarray[1];
									}
									else if (TMarray.length >= 3) {
										sEastingLat = (TMarray[0] + "  " + TMarray[2]);
										if (cZoneLetter != ' ')
											sEastingLat += cZoneLetter;
										sNorthingLon = TMarray[1];
									}
								}
								DecimalFormat decimal_format = new DecimalFormat("###.######");
								// The dialog text is the name, two coordinate lines and the
								// altitude in whole metres or feet.
								sCoordinates += waypoint.sName + "\n" + sEastingLat + "\n" + sNorthingLon + "\n" + Integer.toString((int) (waypoint.dAlt * dLengthMultiplier + 0.5)) + (bMetric ? " m" : " ft");

								SharedPreferences gotoPreferences = fc.getApplicationContext().getSharedPreferences("GotoMapPref", MODE_PRIVATE);
								double dCurrentLat = 0.0;
								double dCurrentLon = 0.0;
								double dCurrentAlt = 0.0;
								dCurrentLat = gotoPreferences.getFloat("LastLat", 0.0f);
								dCurrentLon = gotoPreferences.getFloat("LastLon", 0.0f);
								dCurrentAlt = gotoPreferences.getFloat("LastAlt", 0.0f);
								// Distance and direction are shown only when both stored
								// coordinates are non-zero, since zero is taken as no fix yet.
								if (dCurrentLat != 0.0 && dCurrentLon != 0.0) {
									double dDistance = 0.0f;
									double dDirection = 0.0f;
									float distanceAndBearing[] = new float[3];
									Location.distanceBetween(dCurrentLat, dCurrentLon, waypoint.dLatWGS84, waypoint.dLonWGS84, distanceAndBearing);
									dDistance = distanceAndBearing[0];
									// For imperial, the distance is converted to feet before
									// formatting. includemiles false gives the miles-and-feet
									// form, such as 1 mile, 2640 ft.
									dDistance *= dLengthMultiplier;
									dDirection = distanceAndBearing[1];
									if (dDirection < 0)
										dDirection += 360.0;
									// The direction includes the rounded degrees, such as NE with
									// (45°).
									sCoordinates += "\n\nDistance = " + DistanceString(dDistance, bMetric, bNautical, true, false) + "\nDirection = " + DirectionString(dDirection, true);
								}

								AlertDialog alertDialog = new AlertDialog.Builder(fc).setMessage(sCoordinates)
										.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										}).setNeutralButton("Del", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// Del asks for confirmation, then rewrites the
												// remaining waypoints into slots 1 to size − 1 in
												// order. Deleting index 1 of four moves the third
												// and fourth to slots 2 and 3; the old last slot's
												// keys stay stored, but NofWaypoints no longer
												// reaches them.
												int n = nIndex;
												String sMessage = "Delete " + waypoints.get(n).sName + " ?";
												AlertDialog alertDialog = new AlertDialog.Builder(fc).setMessage(sMessage).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {
														SharedPreferences waypointPreferences = fc.getSharedPreferences("WaypointPref", MODE_PRIVATE);
														int size = waypoints.size();
														SharedPreferences.Editor editor = waypointPreferences.edit();
														editor.putInt("NofWaypoints", size - 1);
														List<Waypoint> list_of_waypoints = new ArrayList<Waypoint>();
														int nNewIndex = 1;
														for (int n = 0; n < size; n++) {
															if (n != nIndex) {
																Waypoint waypoint = waypoints.get(n);
																list_of_waypoints.add(waypoint);
																editor.putString("WPT" + Integer.toString(nNewIndex) + "Name", waypoint.sName);
																editor.putFloat("WPT" + Integer.toString(nNewIndex) + "Lat", (float) waypoint.dLatWGS84);
																editor.putFloat("WPT" + Integer.toString(nNewIndex) + "Lon", (float) waypoint.dLonWGS84);
																editor.putFloat("WPT" + Integer.toString(nNewIndex) + "Alt", (float) waypoint.dAlt);
																editor.putLong("WPT" + Integer.toString(nNewIndex) + "Time", waypoint.nTime);
																nNewIndex++;
															}
														}
														editor.commit();
														SharedPreferences gotoPreferences = fc.getApplicationContext().getSharedPreferences("GotoMapPref", MODE_PRIVATE);
														// A target after the deleted waypoint moves down one
														// index so that it still names the same waypoint.
														int nTarget = gotoPreferences.getInt("TargetWaypointIndex", 0);
														if (nTarget > nIndex)
															gotoPreferences.edit().putInt("TargetWaypointIndex", nTarget - 1).commit();
														// Rebuilds the pages so the list drops the deleted
														// row.
														f2viewpager.setAdapter(f2pa);
													}
												}).setNegativeButton(android.R.string.no,
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int whichButton) {
															}
														}).show();
											}
										}).setNegativeButton("Go", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// Go stores the name and the 0-based index that
												// onLocationChanged uses, then opens the goto screen
												// chosen by HybridGotoPage.
												int nIndex = n;
												SharedPreferences.Editor goto_editor = fc.getApplicationContext().getSharedPreferences("GotoMapPref",
														MODE_PRIVATE).edit();
												goto_editor.putInt("TargetWaypointIndex", nIndex);
												goto_editor.putString("TargetWaypoint", waypoint.sName);

												goto_editor.commit();
												SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fc);
												boolean bHybridGotoPage = sharedPreferences.getBoolean("HybridGotoPage", false);
												// Uses the fragment's own startActivityForResult
												// with request code 0, like the launch buttons on
												// the tools page.
												Intent intent_goto = bHybridGotoPage ? new Intent(fc, HybridGotoActivity.class) : new Intent(fc, GotoActivity.class);
												startActivityForResult(intent_goto, 0);
											}
										}).show();
							}
						});

						// A 1-pixel light grey divider is added after each row.
						View vw = new View(fc);
						vw.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
						vw.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

						linlay.addView(textView);
						rl.addView(linlay);
						rl.addView(vw);
					}
				}
				break;
			case 2:
				// Shows clock, sunrise, sunset and battery. The runnable redraws them and reposts
				// itself every 15 s, starting 100 ms after the view is built.
				swipeView = inflater.inflate(bRoundWatch ? R.layout.round_time_fragment : R.layout.rect_time_fragment, fvg, false);
				final Activity finalact = getActivity();
				final View fSwipeView = swipeView;

				Handler fh = new Handler();
				Runnable r = new Runnable() {

					@Override
					public void run() {
						TextView t = fSwipeView.findViewById(R.id.textTimeValue);
						Calendar c = Calendar.getInstance();
						int hrs = c.get(Calendar.HOUR_OF_DAY);
						int min = c.get(Calendar.MINUTE);
						String sHours = Integer.toString(hrs);
						if (sHours.length() < 2)
							sHours = "0" + sHours;
						String sMinutes = Integer.toString(min);
						if (sMinutes.length() < 2)
							sMinutes = "0" + sMinutes;
						t.setText(sHours + ":" + sMinutes);

						String sSunrise="?";
						String sSunset="?";
						SharedPreferences gotoPreferences = finalact.getApplicationContext().getSharedPreferences("GotoMapPref", MODE_PRIVATE);
						float fLatitude = gotoPreferences.getFloat("LastLat", 0.0f);
						float fLongitude = gotoPreferences.getFloat("LastLon", 0.0f);
						// Sun times need the last stored position; a zero latitude or longitude
						// leaves both times as ?.
						if(fLatitude != 0.0f && fLongitude != 0.0f) {
							int nDay = c.get(Calendar.DAY_OF_MONTH);
							int nMonth = 1 + c.get(Calendar.MONTH); // Index from 0
							int nYear = c.get(Calendar.YEAR);
							// Zone and daylight offsets in milliseconds are summed and cut to
							// whole hours by integer division. 19800000 ms gives 5, dropping the
							// half-hour part.
							int nTZOffsetMS = c.get(Calendar.ZONE_OFFSET);
							nTZOffsetMS += c.get(Calendar.DST_OFFSET);
							int nTZOffsetHours = nTZOffsetMS / 3600000;
							double dLatitudeUsed = fLatitude;
							double dLongitudeUsed = fLongitude;
							// From the day count and longitude, the steps compute approximate
							// solar noon, the mean anomaly reduced to 0..360, the ecliptic
							// longitude, the solar declination and the hour angle, all in degrees
							// through the helpers above.
							double dJulianDay = DayMonthYearToJulian(nDay, nMonth, nYear);
							// Days relative to the J2000 epoch
							double dDaysSinceEpoch = dJulianDay - 2451545.5;
							// Approximate solar noon
							double dNoonApprox = -1.0 * dLongitudeUsed / 360.0 + 2451545.0009 + dDaysSinceEpoch;
							double dMeanAnomaly = dmod((dNoonApprox - 2451545.0) * 0.98560028 + 357.5291, 360.0);
							double dLongitudeSum = dMeanAnomaly + 102.9372 + (dsin(dMeanAnomaly) * 1.9418 + dsin(dMeanAnomaly * 2.0) * 0.02 + dsin(3.0 * dMeanAnomaly) * 0.0003);
							double dEclipticLongitude = dmod(dLongitudeSum + 180.0, 360.0);
							double dSunDeclin = dasin(dsin(dEclipticLongitude) * dsin(23.45));
							double dHourAngle = dacos((dsin(-0.83) - dsin(dLatitudeUsed) * dsin(dSunDeclin)) / (dcos(dLatitudeUsed) * dcos(dSunDeclin)));
							// Julian dates of sunset and of the solar transit
							double dSunsetJulian = (dHourAngle - dLongitudeUsed) / 360.0 + 2451545.0009 + dDaysSinceEpoch + dsin(dMeanAnomaly) * 0.0053 - dsin(dEclipticLongitude * 2.0) * 0.0069;
							double dTransitJulian = dNoonApprox + dsin(dMeanAnomaly) * 0.0053 - dsin(dEclipticLongitude * 2.0) * 0.0069;
							double dTZOffsetDays = nTZOffsetHours / 24.0;
							// Sunrise is placed as far before transit as sunset is after it. Both
							// are turned into local hours by adding 1 day and the zone offset,
							// subtracting the day count and multiplying by 24.
							double dSunriseHour = (dTransitJulian - (dSunsetJulian - dTransitJulian) + 1.0 + dTZOffsetDays - dJulianDay) * 24.0;
							double dSunsetHour = (dSunsetJulian + 1.0 + dTZOffsetDays - dJulianDay) * 24.0;
							int SRHr = (int) dSunriseHour;
							int SSHr = (int) dSunsetHour;
							// Minutes are rounded, and 60 carries into the hour. For 6.999 h, the
							// hour is 6 and (int)(59.94 + 0.5) = 60, which becomes 07:00.
							int SRnm = (int)((dSunriseHour - SRHr)*60.0 + 0.5);
							int SSnm = (int)((dSunsetHour - SSHr)*60.0 + 0.5);
							if(SRnm == 60) { SRHr++; SRnm = 0; }
							if(SSnm == 60) { SSHr++; SSnm = 0; }
							// Any hour outside 0 to 23 or minute outside 0 to 59 shows both times
							// as ?; otherwise they are shown as two-digit hh:mm.
							if(SRHr < 0 || SRHr > 23 || SRnm < 0 || SRnm > 59 || SSHr < 0 || SSHr > 23 || SSnm < 0 || SSnm > 59) { sSunrise = "?"; sSunset = "?"; }
							else {
								DecimalFormat df = new DecimalFormat("00");
								sSunrise = df.format(SRHr) + ":" + df.format(SRnm);
								sSunset = df.format(SSHr) + ":" + df.format(SSnm);
							}
						}
						t = fSwipeView.findViewById(R.id.textSunriseValue);
						t.setText(sSunrise);
						t = fSwipeView.findViewById(R.id.textSunsetValue);
						t.setText(sSunset);
						t = fSwipeView.findViewById(R.id.textBatteryValue);
						// Reads the sticky battery broadcast without registering a receiver, as
						// onLocationChanged does.
						Intent batteryIntent = finalact.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
						int nLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
						int nScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
						if(nLevel != -1 && nScale != -1)
							t.setText(Integer.toString((int) ((nLevel / (float) nScale) * 100 + 0.5f)) + " %");
						else
							t.setText("?");
						// Reposts itself every 15 s until onDestroyView removes it.
						fh.postDelayed(this, 15 * 1000);
					}
				};
				fh.removeCallbacks(r);
				// Kept in fields so that onDestroyView can stop the repeating task.
				mTimeHandler = fh;
				mTimeTask = r;
				fh.postDelayed(r, 100L);
				break;
			case 3: {
				// Launches the compass, goto, map and profile screens, shows the MGRS of the last
				// fix, and offers manual waypoint entry.
				swipeView = inflater.inflate(bRoundWatch ? R.layout.round_buttons_fragment : R.layout.rect_buttons_fragment, fvg, false);
				final View fv = swipeView;

				button = swipeView.findViewById(R.id.buttonCompass);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), CompassActivity.class);
						startActivityForResult(intent, 0);
					}
				});

				button = swipeView.findViewById(R.id.buttonGoto);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fc);
						boolean bHybridGotoPage = sharedPreferences.getBoolean("HybridGotoPage", false);
						Intent intent_goto = bHybridGotoPage ? new Intent(v.getContext(), HybridGotoActivity.class) : new Intent(v.getContext(), GotoActivity.class);
						startActivityForResult(intent_goto, 0);
					}
				});

				button = swipeView.findViewById(R.id.buttonMap);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), MapActivity.class);
						startActivityForResult(intent, 0);
					}
				});

				button = swipeView.findViewById(R.id.buttonProfile);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), ElevationProfile.class);
						startActivityForResult(intent, 0);
					}
				});

				// Shows the MGRS text of the activity's last fix in a title-only dialog.
				button = swipeView.findViewById(R.id.buttonMGRS);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String msg = "No location available";
						double dLongitude = fma.m_dLastLon;
						double dLatitude = fma.m_dLastLat;
						// The activity's last latitude and longitude both being zero means no fix
						// yet.
						if(dLongitude != 0 || dLatitude != 0) {
							msg = MGRSCoordinates.mgrsFromLatLon(dLatitude, dLongitude).toString();
						}
						AlertDialog alertDialog = new AlertDialog.Builder(fc)
								.setTitle(msg)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which) { }
										}
								).show();
					}
				});

				button = swipeView.findViewById(R.id.buttonEnter);

				button.setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								SharedPreferences waypointPreferences = fc.getSharedPreferences("WaypointPref", MODE_PRIVATE);
								// The new slot number is count + 1, taken when Enter is tapped,
								// and it also forms the default name W<n>.
								int nWaypoint = waypointPreferences.getInt("NofWaypoints", 0) + 1;
								final String sDefaultName = "W" + Integer.toString(nWaypoint);
								final int nCoordType = PreferenceManager.getDefaultSharedPreferences(fc).getInt("CoordType", 0);
								// Manual entry is refused for UTM, grid reference and Custom; only
								// the Lat/Lon formats and MGRS continue.
								if(nCoordType == 0 || nCoordType == 5 || nCoordType == 6) {
									new AlertDialog.Builder(fv.getContext())
											.setMessage("Manual waypoint entry not supported for UTM, OSGB, or Custom.\nSelect Lat/Lon or MGRS.")
											.setPositiveButton(android.R.string.ok, null).show();
									return;
								}
								final AlphaNumEntryBox entryBoxName = new AlphaNumEntryBox();
								entryBoxName.showDialog(fv.getContext(), false, "Name", sDefaultName,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												final String sName = entryBoxName.getText();
												if(nCoordType == 0) {}
												else if(nCoordType == 1 || nCoordType == 2 || nCoordType == 3) { // LatLon
													final AlphaNumEntryBox entryBoxLat = new AlphaNumEntryBox();
													// Latitude and then longitude are asked for in
													// nested dialogs. Both are parsed with
													// Double.parseDouble, so only decimal degrees are
													// accepted whatever Lat/Lon display format is
													// selected.
													entryBoxLat.showDialog(fv.getContext(), true, "Lat", "<lat>",
															new DialogInterface.OnClickListener()
															{
																@Override
																public void onClick(DialogInterface dialog, int which)
																{
																	//Lat
																	String sLat = entryBoxLat.getText();
																	final AlphaNumEntryBox entryBoxLon = new AlphaNumEntryBox();
																	entryBoxLon.showDialog(fv.getContext(), true, "Lon", "<lon>",
																			new DialogInterface.OnClickListener()
																			{
																				@Override
																				public void onClick(DialogInterface dialog, int which)
																				{
																					//Lon
																					String sLon = entryBoxLon.getText();
																					//Create
																					double dLatitude = 0.0, dLongitude = 0.0;
																					// A parse failure in either value shows an error and
																					// stores nothing.
																					boolean bConverted = true;
																					try {
																						dLatitude = Double.parseDouble(sLat);
																						dLongitude = Double.parseDouble(sLon);
																					}
																					catch(Exception e) {
																						new AlertDialog.Builder(fv.getContext())
																								.setMessage("Invalid lat/lon value entered!")
																								.setPositiveButton(android.R.string.ok, null).show();
																						bConverted = false;
																					}

																					if(bConverted == true) {
																						long nWaypointTime = new Date().getTime();
																						String sWaypointName = sName;
																						SharedPreferences waypointPreferences = fc.getSharedPreferences("WaypointPref", MODE_PRIVATE);
																						int nWaypoints = waypointPreferences.getInt("NofWaypoints", 0);
																						SharedPreferences.Editor editor = waypointPreferences.edit();
																						double dWaypointLatWGS84 = dLatitude;
																						double dWaypointLonWGS84 = dLongitude;
																						double dWaypointAltitudeInMetres = 00.0;

																						// Writes the waypoint at the slot chosen when Enter
																						// was tapped, with altitude 0 and the current time,
																						// then rebuilds the pages.
																						editor.putInt("NofWaypoints", nWaypoint);
																						editor.putString("WPT" + Integer.toString(nWaypoint) + "Name", sWaypointName);
																						editor.putFloat("WPT" + Integer.toString(nWaypoint) + "Lat", (float) dWaypointLatWGS84);
																						editor.putFloat("WPT" + Integer.toString(nWaypoint) + "Lon", (float) dWaypointLonWGS84);
																						editor.putFloat("WPT" + Integer.toString(nWaypoint) + "Alt", (float) dWaypointAltitudeInMetres);
																						editor.putLong("WPT" + Integer.toString(nWaypoint) + "Time", nWaypointTime);
																						editor.commit();
																						fviewpager.setAdapter(fpa);

																						String sMessage = "Waypoint " + "\"" + sWaypointName + "\"" + " created.";
																						new AlertDialog.Builder(fv.getContext())
																								.setMessage(sMessage)
																								.setPositiveButton(android.R.string.ok, null).show();
																					}//if
																				}//onClick
																			}//new DialogInterface.OnClickListener()
																	);//entryBoxLon.showDialog
																}//onClick
															}//new DialogInterface.OnClickListener()
													);//entryBoxLat.showDialog
												}
												else if(nCoordType == 4) { // MGRS
													final AlphaNumEntryBox entryBoxLon = new AlphaNumEntryBox();
													// The MGRS branch asks for a single grid reference
													// instead of separate coordinates.
													entryBoxLon.showDialog(fv.getContext(), false, "MGRS", "<MGRS>",
															new DialogInterface.OnClickListener()
															{
																@Override
																public void onClick(DialogInterface dialog, int which)
																{
																	String sMGRS = entryBoxLon.getText();
																	double[] dLatLon = null;
																	// An empty entry, or one still starting with < as
																	// the <MGRS> placeholder does, is rejected without
																	// parsing.
																	if(sMGRS.isEmpty() || sMGRS.startsWith("<")) {
																		new AlertDialog.Builder(fv.getContext())
																				.setMessage("Invalid MGRS grid ref entered!")
																				.setPositiveButton(android.R.string.ok, null).show();
																	}
																	else {
																		// latLonFromMgrs returns null for text it cannot
																		// read; otherwise it returns latitude at index 0 and
																		// longitude at index 1.
																		dLatLon = MGRSCoordinates.latLonFromMgrs(sMGRS);
																		if(dLatLon == null) {
																			new AlertDialog.Builder(fv.getContext())
																					.setMessage("Invalid MGRS grid ref entered!")
																					.setPositiveButton(android.R.string.ok, null).show();
																		}
																	}
																	if(dLatLon != null){
																		double dLatitude = dLatLon[0], dLongitude = dLatLon[1];
																		long nWaypointTime = new Date().getTime();
																		String sWaypointName = sName;
																		SharedPreferences waypointPreferences = fc.getSharedPreferences("WaypointPref", MODE_PRIVATE);
																		int nWaypoints = waypointPreferences.getInt("NofWaypoints", 0);
																		SharedPreferences.Editor editor = waypointPreferences.edit();
																		double dWaypointLatWGS84 = dLatitude;
																		double dWaypointLonWGS84 = dLongitude;
																		double dWaypointAltitudeInMetres = 00.0;
																		// Same save as the Lat/Lon branch: slot from the
																		// Enter tap, altitude 0 and the current time.
																		editor.putInt("NofWaypoints", nWaypoint);
																		editor.putString("WPT" + Integer.toString(nWaypoint) + "Name", sWaypointName);
																		editor.putFloat("WPT" + Integer.toString(nWaypoint) + "Lat", (float) dWaypointLatWGS84);
																		editor.putFloat("WPT" + Integer.toString(nWaypoint) + "Lon", (float) dWaypointLonWGS84);
																		editor.putFloat("WPT" + Integer.toString(nWaypoint) + "Alt", (float) dWaypointAltitudeInMetres);
																		editor.putLong("WPT" + Integer.toString(nWaypoint) + "Time", nWaypointTime);
																		editor.commit();
																		fviewpager.setAdapter(fpa);
																		String sMessage = "Waypoint " + "\"" + sWaypointName + "\"" + " created.";
																		new AlertDialog.Builder(fv.getContext())
																				.setMessage(sMessage)
																				.setPositiveButton(android.R.string.ok, null).show();
																	}
																}
															}
													);
												}
											}
										}
								);//entryBoxName.showDialog
							}//public void onClick(View v)
						}//new View.OnClickListener()
				);//button.setOnClickListener
				break;
			}
			case 4: {
				// Each checkbox mirrors one boolean preference: it starts from the stored value
				// and commits on every click. onLocationChanged reads ShowOdometer and
				// ShowAlternateMainPage on each fix, onConnected reads PowerSavingMode, and the Go
				// handlers read HybridGotoPage.
				swipeView = inflater.inflate(bRoundWatch ? R.layout.round_settings_fragment : R.layout.rect_settings_fragment, fvg, false);
				final View fv = swipeView;

				Activity activity1 = getActivity();

				SharedPreferences sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(activity1.getApplicationContext());

				CheckBox cb1 = swipeView.findViewById(R.id.checkBoxShowOdometer);
				boolean bOdometerChecked = sharedPreferences2.getBoolean("ShowOdometer", false);
				cb1.setChecked(bOdometerChecked);
				cb1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						boolean checked = ((CheckBox) v).isChecked();
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fv.getContext()).edit();
						editor.putBoolean("ShowOdometer", checked);
						editor.commit();
					}
				});

				cb1 = swipeView.findViewById(R.id.checkBoxShowAlternateMainPage);
				boolean bCBChecked = sharedPreferences2.getBoolean("ShowAlternateMainPage", false);
				cb1.setChecked(bCBChecked);
				cb1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						boolean checked = ((CheckBox) v).isChecked();
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fv.getContext()).edit();
						editor.putBoolean("ShowAlternateMainPage", checked);
						editor.commit();
					}
				});

				cb1 = swipeView.findViewById(R.id.checkBoxHybridGoto);
				boolean bCBChecked3 = sharedPreferences2.getBoolean("HybridGotoPage", false);
				cb1.setChecked(bCBChecked3);
				cb1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						boolean checked = ((CheckBox) v).isChecked();
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fv.getContext()).edit();
						editor.putBoolean("HybridGotoPage", checked);
						editor.commit();
					}
				});

				cb1 = swipeView.findViewById(R.id.checkBoxShowDirectionArrow);
				boolean bCBChecked5 = sharedPreferences2.getBoolean("ShowDirectionArrow", false);
				cb1.setChecked(bCBChecked5);
				cb1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						boolean checked = ((CheckBox) v).isChecked();
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fv.getContext()).edit();
						editor.putBoolean("ShowDirectionArrow", checked);
						editor.commit();
					}
				});


				cb1 = swipeView.findViewById(R.id.checkBoxShakeToWake);
				boolean bCBChecked4 = sharedPreferences2.getBoolean("ShakeToWake", false);
				cb1.setChecked(bCBChecked4);
				cb1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						boolean checked = ((CheckBox) v).isChecked();
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fv.getContext()).edit();
						editor.putBoolean("ShakeToWake", checked);
						editor.commit();
					}
				});

				cb1 = swipeView.findViewById(R.id.checkBoxProximityAlert);
				boolean bCBChecked2 = sharedPreferences2.getBoolean("UseProxAlert", false);
				cb1.setChecked(bCBChecked2);
				cb1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences.Editor editor;
						boolean checked = ((CheckBox) v).isChecked();
						editor = PreferenceManager.getDefaultSharedPreferences(fv.getContext()).edit();
						editor.putBoolean("UseProxAlert", checked);
						editor.commit();
					}
				});

				cb1 = swipeView.findViewById(R.id.checkBoxGotoBlackBackground);
				boolean bCBChecked6 = sharedPreferences2.getBoolean("GotoBlackBackground", true);
				cb1.setChecked(bCBChecked6);
				cb1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						boolean checked = ((CheckBox) v).isChecked();
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fv.getContext()).edit();
						editor.putBoolean("GotoBlackBackground", checked);
						editor.commit();
					}
				});

				cb1 = swipeView.findViewById(R.id.checkBoxNightMode);
				boolean bCBChecked7 = sharedPreferences2.getBoolean("NightMode", false);
				cb1.setChecked(bCBChecked7);
				cb1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						boolean checked = ((CheckBox) v).isChecked();
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fv.getContext()).edit();
						editor.putBoolean("NightMode", checked);
						editor.commit();
					}
				});

				cb1 = swipeView.findViewById(R.id.checkBoxUseAltCorrection);
				boolean bCBChecked8 = sharedPreferences2.getBoolean("UseAltitudeCorrection", true);
				cb1.setChecked(bCBChecked8);
				cb1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						boolean checked = ((CheckBox) v).isChecked();
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fv.getContext()).edit();
						editor.putBoolean("UseAltitudeCorrection", checked);
						editor.commit();
					}
				});

				cb1 = swipeView.findViewById(R.id.checkBoxShowCompassWarning);
				boolean bCBChecked9 = sharedPreferences2.getBoolean("ShowCompassWarning", true);
				cb1.setChecked(bCBChecked9);
				cb1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						boolean checked = ((CheckBox) v).isChecked();
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fv.getContext()).edit();
						editor.putBoolean("ShowCompassWarning", checked);
						editor.commit();
					}
				});
				
				// PowerSavingMode changes the update interval only at the next onConnected.
				cb1 = swipeView.findViewById(R.id.checkBoxPowerSavingMode);
				boolean bCBChecked10 = sharedPreferences2.getBoolean("PowerSavingMode", false);
				cb1.setChecked(bCBChecked10);
				cb1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						boolean checked = ((CheckBox) v).isChecked();
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fv.getContext()).edit();
						editor.putBoolean("PowerSavingMode", checked);
						editor.commit();
					}
				});

				final ViewPager f1viewpager = fviewpager;
				final PagerAdapter f1pa = fpa;
				Button settingsButton = swipeView.findViewById(R.id.buttonResetOdometer);
				settingsButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).setMessage("Reset odometer ?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								SharedPreferences odoPrefs = v.getContext().getSharedPreferences("OdoTrackLogPref", MODE_PRIVATE);
								SharedPreferences.Editor editor = odoPrefs.edit();
								// Zeroing the preference is enough, because onLocationChanged
								// reloads the Odometer value before adding to it.
								editor.putFloat("Odometer", 0.0f);
								editor.commit();
								// Rebuilds the pages so that the readout shows the reset value.
								f1viewpager.setAdapter(f1pa);
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
					}
				});

				final ViewPager f4viewpager = fviewpager;
				final PagerAdapter f4pa = fpa;
				// Deletes waypoints and tracklogs and resets the odometer after a single
				// confirmation.
				settingsButton = swipeView.findViewById(R.id.buttonDeleteAllAndReset);
				settingsButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).setMessage("Delete all waypoints, tracklogs, and reset odometer ?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								SharedPreferences waypointPreferences = fc.getSharedPreferences("WaypointPref", MODE_PRIVATE);
								int size = waypointPreferences.getInt("NofWaypoints", 0);
								SharedPreferences.Editor editor = waypointPreferences.edit();
								// Only the count is set to 0. The WPT keys stay stored, but the
								// loops here stop at NofWaypoints, and new waypoints overwrite the
								// old keys slot by slot.
								editor.putInt("NofWaypoints", 0);
								editor.commit();

								SharedPreferences breadcrumbPreferences = fc.getSharedPreferences("BreadcrumbPref", MODE_PRIVATE);
								SharedPreferences.Editor breadcrumbEditor = breadcrumbPreferences.edit();
								// Tracklogs are cleared key by key. LastBreadcrumbPref is left in
								// place, but with a count of 0 the next good fix is recorded
								// without a spacing check.
								breadcrumbEditor.clear();
								breadcrumbEditor.putInt("NofBreadcrumbs", 0);
								breadcrumbEditor.commit();

								SharedPreferences odoPrefs = fv.getContext().getSharedPreferences("OdoTrackLogPref", MODE_PRIVATE);
								SharedPreferences.Editor odoEditor = odoPrefs.edit();
								odoEditor.putFloat("Odometer", 0.0f);
								odoEditor.commit();

								f4viewpager.setAdapter(f4pa);
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
					}
				});

				final ViewPager f3viewpager = fviewpager;
				final PagerAdapter f3pa = fpa;
				settingsButton = swipeView.findViewById(R.id.buttonDeleteAllWaypoints);
				settingsButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).setMessage("Delete all waypoints ?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								SharedPreferences waypointPreferences = fc.getSharedPreferences("WaypointPref", MODE_PRIVATE);
								int size = waypointPreferences.getInt("NofWaypoints", 0);
								SharedPreferences.Editor editor = waypointPreferences.edit();
								// As above, only NofWaypoints is reset, and the pages are rebuilt
								// so that the list empties.
								editor.putInt("NofWaypoints", 0);
								editor.commit();
								f3viewpager.setAdapter(f3pa);
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
					}
				});
				
				// Clears tracklogs only; the pages are not rebuilt, since none of them lists
				// breadcrumbs.
				settingsButton = swipeView.findViewById(R.id.buttonDeleteTracklogs);
				settingsButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).setMessage("Delete tracklogs ?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								SharedPreferences.Editor breadcrumbsEditor = fc.getSharedPreferences("BreadcrumbPref", MODE_PRIVATE).edit();
								breadcrumbsEditor.clear();
								breadcrumbsEditor.putInt("NofBreadcrumbs", 0);
								breadcrumbsEditor.commit();
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
					}
				});
				
				// The null check lets layouts without this button skip it. The dialog confirms
				// that the KML was queued for sending, not that it arrived.
				settingsButton = swipeView.findViewById(R.id.buttonUploadWaypoints);
				if(settingsButton != null) {
					settingsButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(final View v) {
							MainActivity ma = (MainActivity) activity;
							ma.SendKML();
							AlertDialog alertDialog = new AlertDialog.Builder(fc).setMessage("KML file sent").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();
						}
					});
				}
				
				String versionName1 = "";
				String versionName2 = "";
				// The version line is the app name plus the package versionName. If the package
				// lookup fails, the text is only a space.
				try {
					// ---get the package info---
					PackageInfo pi = fv.getContext().getPackageManager().getPackageInfo(fv.getContext().getPackageName(), 0);
					versionName1 = getString(R.string.app_name);
					versionName2 = "ver " + pi.versionName;
				}
				catch (PackageManager.NameNotFoundException e) {
				}
				TextView textVersion = swipeView.findViewById(R.id.textVersion);
				textVersion.setText(versionName1 + " " + versionName2);

				// The selected position is stored as CoordType, so this item order must match the
				// numeric branches in onLocationChanged and in the waypoint dialog.
				final Spinner spinnerUTMLL = swipeView.findViewById(R.id.spinnerUTMLL);
				final MyData[] items1 = new MyData[7];

				items1[0] = new MyData("UTM", "UTM");
				items1[1] = new MyData("LL (Deg)", "Deg");
				items1[2] = new MyData("LL (DMS)", "DMS");
				items1[3] = new MyData("LL (DM)", "DM");
				items1[4] = new MyData("MGRS", "MGRS");
				items1[5] = new MyData("OSGB", "OSGB");
				items1[6] = new MyData("Custom", "Custom");

				// Create an ArrayAdapter using the string array and a default spinner layout
				ArrayAdapter<MyData> adapter = new ArrayAdapter<MyData>(activity1, android.R.layout.simple_spinner_item, items1);
				// Specify the layout to use when the list of choices appears
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Apply the adapter to the spinner
				spinnerUTMLL.setAdapter(adapter);

				spinnerUTMLL.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
						MyData spinnerData = items1[position];
						SharedPreferences.Editor editor;
						editor = PreferenceManager.getDefaultSharedPreferences(fv.getContext()).edit();
						// The stored value is the position itself; MyData.value plays no part in
						// it.
						editor.putInt("CoordType", position);
						editor.commit();
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(activity1.getApplicationContext());
				spinnerUTMLL.setSelection(sharedPreferences2.getInt("CoordType", 0));

				// Position 0 is metric, 1 imperial and 2 nautical, and nautical also sets Metric
				// false. Readers test Metric first and then Nautical.
				Spinner spinnerUnits = swipeView.findViewById(R.id.spinnerUnits);
				MyData[] items2 = new MyData[3];
				items2[0] = new MyData("metres, kilometres/hour", "metric");
				items2[1] = new MyData("feet, miles/hour", "imperial");
				items2[2] = new MyData("nautical miles, knots", "nautical");

				// Create an ArrayAdapter using the string array and a default spinner layout
				ArrayAdapter<MyData> clockAdapter = new ArrayAdapter<MyData>(activity1, android.R.layout.simple_spinner_item, items2);
				// Specify the layout to use when the list of choices appears
				clockAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Apply the adapter to the spinner
				spinnerUnits.setAdapter(clockAdapter);
				spinnerUnits.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
						boolean bMetric = true, bNautical = false;
						if (position != 0) {
							bMetric = false;
						}
						if (position == 2) {
							bNautical = true;
						}

						SharedPreferences.Editor editor;
						editor = PreferenceManager.getDefaultSharedPreferences(fv.getContext()).edit();
						editor.putBoolean("Metric", bMetric);
						editor.putBoolean("Nautical", bNautical);
						editor.commit();
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(activity1.getApplicationContext());
				boolean bUnitsMetric = sharedPreferences2.getBoolean("Metric", true);
				boolean bUnitsNautical = sharedPreferences2.getBoolean("Nautical", false);
				// Reverse mapping: Metric true selects position 0 whatever Nautical holds.
				spinnerUnits.setSelection(bUnitsMetric ? 0 : (bUnitsNautical ? 2 : 1));
				break;
			}
			default:
			}

			// Shake to restore the brightness of a dimmed screen for a few seconds
			mShaker = new ShakeListener(activity);
			// Acts only when ShakeToWake is on and the screen is dimmed. It restores the saved
			// brightness, updates the icon and schedules a re-dim after 5 s. Any pending re-dim is
			// cancelled first, so repeated shakes extend the bright period.
			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				@Override
				public void onShake() {
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fc.getApplicationContext());
					boolean bShakeToWake = sharedPreferences.getBoolean("ShakeToWake", false);
					if(!bShakeToWake)
						return;
					int new_brightness_mode;
					// Cancels any re-dim left from an earlier shake before deciding anything.
					if(mHandler != null && mUpdateTimeTask != null)
						mHandler.removeCallbacks(mUpdateTimeTask);
					mHandler = null;
					mUpdateTimeTask = null;
					bScreenDimmed = sharedPreferences.getBoolean("ScreenDimmed", false);
					// Inside this block ScreenDimmed is true, so the restore branch is the one
					// taken.
					if (bScreenDimmed == true) {
						{
							if (bScreenDimmed == true) {
								new_brightness = original_brightness;
								new_brightness_mode = original_brightness_mode;
							} else {
								new_brightness = 0;
								new_brightness_mode = 0;
							}
							// The flag is committed as not dimmed before the system settings are
							// written.
							bScreenDimmed = !bScreenDimmed;  // Turn screen on
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putBoolean("ScreenDimmed", bScreenDimmed);
							editor.commit();
							try {
								Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, new_brightness_mode);

								if (new_brightness_mode != android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
									android.provider.Settings.System.putInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, new_brightness);
									WindowManager.LayoutParams layoutpars = window.getAttributes();
									if (layoutpars != null) {
										layoutpars.screenBrightness = (float) new_brightness/255;
										window.setAttributes(layoutpars);
									}
								} else {
									android.provider.Settings.System.putInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);
									WindowManager.LayoutParams layoutpars = window.getAttributes();
									if (layoutpars != null) {
										layoutpars.screenBrightness = -1.0f;
										window.setAttributes(layoutpars);
									}
								}
							} catch (Exception e) {
								Log.e("Error", "Cannot access system brightness");
							}
						}
						// The icon is updated to match the new state.
						ImageButton button = fvg.findViewById(R.id.imageBrightness);
						if(button != null) {
							button.setImageResource(bScreenDimmed == true ? R.drawable.ic_dim : R.drawable.ic_bright);
						}

						// Dim the screen again after a delay
						mHandler = new Handler();
						// After the delay this dims the screen again, unless it was already dimmed
						// in the meantime by the button.
						mUpdateTimeTask = new Runnable() {
							public void run()
							{
								final Context fc2 = fc;
								SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fc2.getApplicationContext());
								int new_brightness_mode = 0;

								bScreenDimmed = sharedPreferences.getBoolean("ScreenDimmed", false);
								// Acts only when the screen is not dimmed. Inside, the else branch
								// is the one taken, setting brightness 0 in manual mode.
								if(bScreenDimmed == false)
								{
									if (bScreenDimmed == true) {
										new_brightness = original_brightness;
										new_brightness_mode = original_brightness_mode;
									} else {
										new_brightness = 0;
										new_brightness_mode = 0;
									}
									bScreenDimmed = !bScreenDimmed;
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putBoolean("ScreenDimmed", bScreenDimmed);
									editor.commit();
									try {
										Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, new_brightness_mode);

										if (new_brightness_mode != android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
											android.provider.Settings.System.putInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, new_brightness);
											WindowManager.LayoutParams layoutpars = window.getAttributes();
											if (layoutpars != null) {
												layoutpars.screenBrightness = (float) new_brightness/255;
												window.setAttributes(layoutpars);
											}
										} else {
											android.provider.Settings.System.putInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);
											WindowManager.LayoutParams layoutpars = window.getAttributes();
											if (layoutpars != null) {
												layoutpars.screenBrightness = -1.0f;
												window.setAttributes(layoutpars);
											}
										}
									} catch (Exception e) {
										Log.e("Error", "Cannot access system brightness");
									}

									ImageButton button = fvg.findViewById(R.id.imageBrightness);
									if(button != null) {
										button.setImageResource(bScreenDimmed == true ? R.drawable.ic_dim : R.drawable.ic_bright);
									}
								}
							}
						};
						mHandler.removeCallbacks(mUpdateTimeTask);
						// The re-dim runs 5 s after the shake.
						mHandler.postDelayed(mUpdateTimeTask, 1000 * 5);
					}
				}
			});
			// Starts shake detection for this page; each page view has its own listener.
			mShaker.resume();

			return swipeView;
		}
		
		/**
		 * Stops shake detection and cancels both timers so that no task runs against the removed
		 * view.
		 */
		@Override
		public void onDestroyView() {
			mShaker.pause();
			if(mHandler != null && mUpdateTimeTask != null)
				mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler = null;
			mUpdateTimeTask = null;
			if (mTimeHandler != null && mTimeTask != null)
				mTimeHandler.removeCallbacks(mTimeTask);
			mTimeHandler = null;
			mTimeTask = null;
			super.onDestroyView();
		}

		/**
		 * Spinner item: spinnerText is what the adapter displays, and value is a code kept
		 * alongside it.
		 */
		class MyData {
			String spinnerText;
			String value;

			public MyData(String spinnerText, String value) {
				this.spinnerText = spinnerText;
				this.value = value;
			}

			public String getSpinnerText() {
				return spinnerText;
			}

			public String getValue() {
				return value;
			}

			/**
			 * ArrayAdapter shows each item's toString, so the label text is what the spinner
			 * displays.
			 */
			public String toString() {
				return spinnerText;
			}
		}

		/**
		 * Shows a keypad dialog to name a waypoint at the last stored fix, and saves it on OK.
		 * Position, slot (count + 1) and time are captured when the dialog opens, not at OK.
		 * Coordinates come from the float values in GotoMapPref, so they carry float precision.
		 */
		public void MarkWaypoint(final Context fc, final MainActivity fma, final PagerAdapter fpa, final ViewPager fviewpager) {

			SharedPreferences gotoPreferences = fc.getSharedPreferences("GotoMapPref", MODE_PRIVATE);
			double dWaypointLatWGS84 = gotoPreferences.getFloat("LastLat", 0.0f);
			double dWaypointLonWGS84 = gotoPreferences.getFloat("LastLon", 0.0f);
			double dWaypointAltitudeInMetres = gotoPreferences.getFloat("LastAlt", 0.0f);
			// Slot number and default name W<n> come from the current count, so a count of 4 gives
			// slot 5 and W5.
			final int nWaypoint = fc.getSharedPreferences("WaypointPref", MODE_PRIVATE).getInt("NofWaypoints", 0) + 1;
			final String sCurrentWaypoint = "W" + Integer.toString(nWaypoint);
			final long nWaypointTime = new Date().getTime();
			String sMessage = "Create waypoint " + sCurrentWaypoint + " ?";

			LayoutInflater layoutInflaterAndroid = LayoutInflater.from(fc);
			View mView = layoutInflaterAndroid.inflate(R.layout.alpha_num_layout, null);

			final EditText eName = (EditText) mView.findViewById(R.id.editTextName);
			eName.setText(sCurrentWaypoint);
			// Reset so that the first key press replaces the proposed name.
			fma.m_bWaypointNameModified = false;

			Button buttonBackspace = (Button) mView.findViewById(R.id.buttonBackspace);
			// Backspace removes the last character and leaves the replace/append flag as it is.
			// Starting from W5, backspace then B gives B.
			buttonBackspace.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = eName.getText().toString();
							if (sName.length() > 0)
								sName = sName.substring(0, sName.length() - 1);
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
						}
					});

			final Button butA = (Button) mView.findViewById(R.id.buttonA);
			// Every key button below repeats this handler with its own label: the first press
			// replaces the proposed name, and later presses append. From W5, pressing A and then 1
			// gives A and then A1.
			butA.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butA.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butB = (Button) mView.findViewById(R.id.buttonB);
			butB.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butB.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butC = (Button) mView.findViewById(R.id.buttonC);
			butC.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butC.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butD = (Button) mView.findViewById(R.id.buttonD);
			butD.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butD.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butE = (Button) mView.findViewById(R.id.buttonE);
			butE.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butE.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butF = (Button) mView.findViewById(R.id.buttonF);
			butF.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butF.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butG = (Button) mView.findViewById(R.id.buttonG);
			butG.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butG.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butH = (Button) mView.findViewById(R.id.buttonH);
			butH.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butH.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butI = (Button) mView.findViewById(R.id.buttonI);
			butI.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butI.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butJ = (Button) mView.findViewById(R.id.buttonJ);
			butJ.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butJ.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butK = (Button) mView.findViewById(R.id.buttonK);
			butK.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butK.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butL = (Button) mView.findViewById(R.id.buttonL);
			butL.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butL.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butM = (Button) mView.findViewById(R.id.buttonM);
			butM.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butM.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butN = (Button) mView.findViewById(R.id.buttonN);
			butN.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butN.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butO = (Button) mView.findViewById(R.id.buttonO);
			butO.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butO.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butP = (Button) mView.findViewById(R.id.buttonP);
			butP.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butP.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butQ = (Button) mView.findViewById(R.id.buttonQ);
			butQ.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butQ.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butR = (Button) mView.findViewById(R.id.buttonR);
			butR.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butR.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butS = (Button) mView.findViewById(R.id.buttonS);
			butS.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butS.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butT = (Button) mView.findViewById(R.id.buttonT);
			butT.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butT.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butU = (Button) mView.findViewById(R.id.buttonU);
			butU.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butU.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butV = (Button) mView.findViewById(R.id.buttonV);
			butV.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butV.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butW = (Button) mView.findViewById(R.id.buttonW);
			butW.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butW.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butX = (Button) mView.findViewById(R.id.buttonX);
			butX.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butX.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butY = (Button) mView.findViewById(R.id.buttonY);
			butY.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butY.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butZ = (Button) mView.findViewById(R.id.buttonZ);
			butZ.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butZ.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butUnderscore = (Button) mView.findViewById(R.id.buttonUnderscore);
			butUnderscore.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butUnderscore.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butMinus = (Button) mView.findViewById(R.id.buttonMinus);
			butMinus.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butMinus.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button but0 = (Button) mView.findViewById(R.id.button0);
			but0.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = but0.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button but1 = (Button) mView.findViewById(R.id.button1);
			but1.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = but1.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button but2 = (Button) mView.findViewById(R.id.button2);
			but2.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = but2.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button but3 = (Button) mView.findViewById(R.id.button3);
			but3.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = but3.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button but4 = (Button) mView.findViewById(R.id.button4);
			but4.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = but4.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button but5 = (Button) mView.findViewById(R.id.button5);
			but5.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = but5.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button but6 = (Button) mView.findViewById(R.id.button6);
			but6.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = but6.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button but7 = (Button) mView.findViewById(R.id.button7);
			but7.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = but7.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button but8 = (Button) mView.findViewById(R.id.button8);
			but8.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = but8.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button but9 = (Button) mView.findViewById(R.id.button9);
			but9.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = but9.getText().toString();
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butSpace = (Button) mView.findViewById(R.id.buttonSpace);
			butSpace.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butSpace.getText().toString();
							// This key inserts a full stop whatever its label shows, and the next
							// key inserts a space.
							sName = ".";
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			final Button butSpace2 = (Button) mView.findViewById(R.id.buttonSpace2);
			butSpace2.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sName = butSpace2.getText().toString();
							sName = " ";
							if (fma.m_bWaypointNameModified)
								sName = eName.getText() + sName;
							eName.setText(sName);
							eName.setSelection(eName.getText().length());
							fma.m_bWaypointNameModified = true;
						}
					});

			// The dialog is shown before the OK handler is attached. It has no dialog buttons, so
			// OK in the layout is the way to save.
			final AlertDialog dialog = new AlertDialog.Builder(fc).setView(mView).show();

			Button buttonOK = (Button) mView.findViewById(R.id.buttonOK);
			buttonOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final String sWaypointName = eName.getText().toString();
					SharedPreferences waypointPreferences = fc.getSharedPreferences("WaypointPref", MODE_PRIVATE);

					int nWaypoints = waypointPreferences.getInt("NofWaypoints", 0);
					SharedPreferences.Editor editor = waypointPreferences.edit();

					// Writes the waypoint at the slot captured when the dialog opened, then
					// rebuilds the pages and closes the dialog. Names are not checked for
					// duplicates.
					editor.putInt("NofWaypoints", nWaypoint);
					editor.putString("WPT" + Integer.toString(nWaypoint) + "Name", sWaypointName);
					editor.putFloat("WPT" + Integer.toString(nWaypoint) + "Lat", (float) dWaypointLatWGS84);
					editor.putFloat("WPT" + Integer.toString(nWaypoint) + "Lon", (float) dWaypointLonWGS84);
					editor.putFloat("WPT" + Integer.toString(nWaypoint) + "Alt", (float) dWaypointAltitudeInMetres);
					editor.putLong("WPT" + Integer.toString(nWaypoint) + "Time", nWaypointTime);
					editor.commit();
					fviewpager.setAdapter(fpa);
					dialog.dismiss();
				}
			});
		}//void MarkWaypoint
	}
}
