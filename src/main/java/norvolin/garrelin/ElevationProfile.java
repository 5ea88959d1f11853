/*
 * Shows the recorded breadcrumb track as an elevation profile in a landscape RouteOverlayView and
 * offers menu actions on it. computeProfile turns the first n breadcrumbs into samples of
 * cumulative distance against elevation, optionally normalized and smoothed. The refresh menu item
 * uses those samples to build a statistics dialog. Two other menu items flip a shared preference
 * and invalidate the view, and the share item saves a JPEG screenshot and passes it to a chooser
 * through FileProvider. onResume creates a Handler and posts a TaskRunnable after ten seconds, and
 * onPause drops both references.
 */
package norvolin.garrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.internal.ads.StringHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.dialogs.NoOpClickListener;
import app.tasks.TaskRunnable;

import app.garrelin.ui.Coordinates;
import app.garrelin.ui.GeodeticConverter;
import app.garrelin.ui.PositionFix;
import app.garrelin.ui.ProfileSample;
import app.garrelin.ui.RouteOverlayView;
import app.garrelin.ui.UiHelper;
import app.garrelin.ui.WaypointUtils;

public class ElevationProfile extends Activity {
	public RouteOverlayView profileView = null;
	/**
	 * Display size in pixels, read in onCreate; the height is then reduced by a fixed amount for
	 * low, medium and high density screens.
	 */
	public int screenWidth;
	public int screenHeight;
   	/**
   	 * Created fresh in onResume and set to null in onPause, so it is non-null only while the
   	 * activity is resumed.
   	 */
   	public Handler refreshHandler = null;
	public TaskRunnable refreshTask = null;

	/**
	 * Uses the first n entries of WaypointUtils.loadBreadcrumbs, so n must not exceed that list's
	 * size or cList.get throws. The returned Coordinates reuses its fields: longitude holds the
	 * minimum scaled elevation, altitude the maximum and latitude the total distance. Each
	 * sample's x is the cumulative distance and y is the elevation above the minimum; z stays 0
	 * until smoothing averages it.
	 */
	public Coordinates computeProfile(int n, double distMult, double elevMult, boolean doSmoothing, boolean doNormalize)
	{
		Coordinates mStruct = new Coordinates();
		double lons[] = new double[n];
		double lats[] = new double[n];
		double elevs[] = new double[n];
		double dists[] = new double[n];
		// The minimum starts huge and the maximum hugely negative, so the first elevation replaces
		// both.
		mStruct.longitude = 1e32;
		mStruct.altitude = -1e32;
		mStruct.latitude = 0;
		double lastLat = 0;
		double lastLon = 0;
		// Earth radius in kilometres, so each segment length comes out in km before distMult
		// scales it.
		final double kRadiusEarth = 6378.16;
		ArrayList<PositionFix> cList = WaypointUtils.loadBreadcrumbs(getApplicationContext(), true);
		for (int i = 0; i < n; i++)
		{
			PositionFix crumb = cList.get(i);
			double lon = crumb.longitude;
			double lat = crumb.latitude;
			double elev = crumb.altitude * elevMult;
			lons[i] = lon;
			lats[i] = lat;
			elevs[i] = elev;
			if (elev < mStruct.longitude) mStruct.longitude = elev;
			if (elev > mStruct.altitude) mStruct.altitude = elev;
			if (i == 0) dists[0] = 0;
			else 
			{
				double earthRadius = kRadiusEarth;
				// Haversine great-circle distance from the previous fix. Example: a step of 0.001°
				// in latitude gives b ≈ 1.745e-5 rad, so cc ≈ b and the distance is about 6378.16
				// × 1.745e-5 ≈ 0.111 km.
				double b = (lat - lastLat) / 180 * Math.PI;
				double c = (lon - lastLon) / 180 * Math.PI;
				double a = Math.sin(b / 2) * Math.sin(b / 2) +
					Math.cos(lastLat / 180 * Math.PI) * Math.cos(lat / 180 * Math.PI) * Math.sin(c / 2) * Math.sin(c / 2);
				double cc = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
				double dist = earthRadius * cc * distMult;
				dists[i] = dist;
			}
			// Sums the segment lengths, so after the loop this is the total track length.
			mStruct.latitude += dists[i];
			lastLat = lat;
			lastLon = lon;
		}
		double elevDiff = mStruct.altitude - mStruct.longitude;
		// This check comes after the loop: with n of 0 the loop never runs and the total distance
		// stays 0. Returning null on a zero range or a zero length also keeps the normalized
		// branch from dividing by zero.
		if (n == 0 || elevDiff == 0 || mStruct.latitude == 0) return null;
		mStruct.points = new ProfileSample[n];
		ProfileSample[] mDataArray = mStruct.points;

		// d turns the per-segment lengths into a running total, so x starts at 0 and never
		// decreases.
		double d = 0;
		for (int i = 0; i < n; i++)
		{
			d += dists[i];
			double e = elevs[i] - mStruct.longitude;
			if (doNormalize)
			{
				// Normalizing maps both axes to 0..1. Example: a point 2 km along a 4 km track and
				// 30 m above the minimum, with a 60 m range, becomes (0.5, 0.5).
				double p = d / mStruct.latitude;
				double q = e / elevDiff;
				mDataArray[i] = new ProfileSample(p, q, 0);
			}
			else
			{
				mDataArray[i] = new ProfileSample(d, e, 0);
			}
		}

		if (doSmoothing)
		{
			// Five-tap bell-shaped kernel with weights 2^-(i/1.25)^2 for offsets -2..2, about
			// 0.17, 0.64, 1, 0.64 and 0.17.
			int SMOOTH_WINDOW = 5;
			double n1 = (double)SMOOTH_WINDOW / 4.0;
			double[] np = new double[SMOOTH_WINDOW];
			for (int i = -SMOOTH_WINDOW/2; i <= SMOOTH_WINDOW/2; i++)
			{
				double sample = i / n1;
				double value = Math.pow (2, -sample * sample);
				np[i + SMOOTH_WINDOW/2] = value;
			}
			ArrayList<ProfileSample> mSamples = new ArrayList<ProfileSample>( 0 );
			for (int i = 0; i < n; i++)
			{
				double dd = 0;
				double newd = 0;
				double newe = 0;
				double newq = 0;

				for (int j = -SMOOTH_WINDOW/2; j <= SMOOTH_WINDOW/2; j++)
				{
					// Offsets past either end are skipped, and dividing by dd (the sum of the
					// weights actually used) keeps the result a true average. At i = 0 only
					// offsets 0..2 contribute, giving dd ≈ 1.81.
					if (i + j < 0 || i + j >= n) continue;
						double weight=np[j + SMOOTH_WINDOW/2];
						dd += weight;
						newd += mDataArray[i + j].x * weight;
						newe += mDataArray[i + j].y * weight;
						newq += mDataArray[i + j].z * weight;
				}
				ProfileSample sample = new ProfileSample();
				if (dd != 0)
				{
					sample.x = newd / dd;
					sample.y = newe / dd;
					sample.z = newq / dd;
				}
				else
				{
					sample.x = mDataArray[i].x;
					sample.y = mDataArray[i].y;
					sample.z = mDataArray[i].z;
				}
				mSamples.add(sample);
			}
			// The smoothed samples replace mStruct.points. Because x is averaged as well, the
			// first and last distances move slightly inward.
			int count = mSamples.size();
			mStruct.points = new ProfileSample[count];
			for (int i = 0; i < count; i++)
			{
				ProfileSample sample = mSamples.get(i);
				mStruct.points[i] = sample;
			}
		}
		return mStruct;
	}

    @Override public void onCreate(Bundle savedInstanceState)
    {
		//  Allow base class to do business first 
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		if (actionBar != null) actionBar.setBackgroundDrawable( getDrawable( R.drawable.ab_solid_impex ) );

		profileView = new RouteOverlayView(this, this, 0);
		setContentView(profileView);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		View decorView = getWindow().getDecorView();
		decorView.setBackgroundColor(Color.WHITE);
		// findViewById returns null when the window has no view with that id, so the title tint is
		// applied only when one exists.
		View titleView = getWindow().findViewById(android.R.id.title);
		if (titleView != null)
		{
			ViewParent titleParent = titleView.getParent();
			if (titleParent != null && titleParent instanceof View)
			{
				((View)titleParent).setBackgroundColor( Color.rgb(35, 69, 71));
			}
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();  // deprecated
		screenHeight = display.getHeight();  // deprecated
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Only the low, medium and high density buckets reduce screenHeight; any other density
		// keeps the reported height.
		switch (metrics.densityDpi)
		{
		case DisplayMetrics.DENSITY_MEDIUM:
			screenHeight -= 48;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			screenHeight -= 72;
			break;
		case DisplayMetrics.DENSITY_LOW:
			screenHeight -= 36;
			break;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The flag is set or cleared on each create, so a flag added earlier is removed when
		// KeepScreenOn is off.
		boolean keepOn = prefs.getBoolean("KeepScreenOn", false);
		if (keepOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override public void onPause()
    {
    	super.onPause();
    	// Only the references are cleared; onResume builds a new Handler and task each time.
    	refreshHandler = null;
    	refreshTask = null;
    }

    @Override
    public void onResume()
    {
    	super.onResume();
    	// The TaskRunnable is built with code 5 and this activity, and first runs ten seconds
    	// after resume.
    	refreshHandler = new Handler();
		refreshTask = new TaskRunnable(5, this);
       	refreshHandler.removeCallbacks(refreshTask);
	   	refreshHandler.postDelayed(refreshTask, 10000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.elevation_profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	switch(item.getItemId())
    	{
  		case R.id.menu_profile_refresh:
  			{
    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    			// Metric chooses metres or feet; elevMult of 3.2808333… converts metres to feet
    			// and is applied only when the numbers are formatted.
    			boolean metric = prefs.getBoolean("Metric", true);
    			boolean nautical = prefs.getBoolean("Nautical", false);
    			boolean doSmooth = prefs.getBoolean("SmoothElevationProfile", true);
    			double elevMult = metric ? 1.0 : 3.2808333333464565;

    			String msg = "";
    			int count = WaypointUtils.getBreadcrumbCount(getApplicationContext(), true);
    			if (count > 0)
    			{
        			// Requests smoothed, non-normalized samples: x in km and y in raw elevation
        			// above the minimum.
        			Coordinates stats = computeProfile(count, 1, 1, true, false);
        			if (stats != null)
        			{
        			double minSlope = 1e32;
        			double maxSlope = -1e32;
        			double avgSlope = 0;
        			double elevDiff = stats.altitude - stats.longitude;
        			int i;
        			// Each segment's slope is atan2(|rise|, run in metres) in degrees, so climbs
        			// and descents both count as positive. Example: 10 m of change over 100 m
        			// gives atan2(10, 100) ≈ 0.0997 rad ≈ 5.7°, shown as 6°.
        			for (i = 0; i < stats.points.length - 1; i++)
        			{
        				double diff = ((stats.points[i + 1].x * 1000) - (stats.points[i].x * 1000));
        				double diffElev = Math.abs(stats.points[i + 1].y - stats.points[i].y);
        				double angleRad = Math.atan2(diffElev, diff);
        				double angle = angleRad * GeodeticConverter.RAD_TO_DEG;
        				if (angle < minSlope) minSlope = angle;
        				if (angle > maxSlope) maxSlope = angle;
        				avgSlope += angle;
        			}
        			// The average is taken over the segments, one fewer than the number of points.
        			if (stats.points.length > 1) avgSlope /= (double) (stats.points.length - 1);
            		String elevDesc = " ft";
            		if (metric)
            		{
                		elevDesc = " m";
            		}

        			// Each value is rounded by adding 0.5 and truncating to int. The builder,
        			// which ends in "(avg = ", is passed to UiHelper.appendString with the rounded
        			// average and the closing "°)".
        			msg = UiHelper.appendString((int)(avgSlope + 0.5f), "°)", new StringBuilder(
        					 "Elevation: " + Integer.toString((int)(stats.longitude * elevMult + 0.5f)) + elevDesc + " .. "
        					+ Integer.toString((int)(stats.altitude * elevMult + 0.5f)) + elevDesc + " (diff = "
        					+ Integer.toString((int)(elevDiff * elevMult + 0.5f)) + elevDesc + ")"
        					+ "\nSlope: " + Integer.toString((int)(minSlope + 0.5f)) + "°" + " .. "
        					+ Integer.toString((int)(maxSlope + 0.5f)) + "°"
        					+ " (avg = "));
        			}
    			}

    			// With no breadcrumbs, or when computeProfile returns null, msg stays empty and
    			// the dialog is still shown.
    			new AlertDialog.Builder(this)
    				.setMessage( msg )
    				.setPositiveButton(
      						"OK", 
      						new NoOpClickListener(9)
      				)
    				.show();
  			}
  			return true;
    	// This item toggles ThickElevationProfile, commits it through StringHelper.commitBoolean,
    	// shows a toast naming the new state and invalidates the view so it redraws.
    	case R.id.menu_profile_clear:
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			boolean useThick = prefs.getBoolean("ThickElevationProfile", false);
			useThick = !useThick;
			Toast.makeText(this, useThick ? "Showing thick line" : "Showing normal line", Toast.LENGTH_LONG).show();
			StringHelper.commitBoolean( prefs, "ThickElevationProfile", useThick);
			profileView.invalidate();
		}
  		return true;
    	// Toggles SmoothElevationProfile in the same way: read, invert, toast, commit, then
    	// invalidate the view.
    	case R.id.menu_profile_smooth:
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			boolean doSmooth = prefs.getBoolean("SmoothElevationProfile", true);
			doSmooth = !doSmooth;
			Toast.makeText(this, doSmooth ? "Showing smoothed data" : "Showing raw data", Toast.LENGTH_LONG).show();
			StringHelper.commitBoolean( prefs, "SmoothElevationProfile", doSmooth);
			profileView.invalidate();
		}
  		return true;
        case R.id.menu_profile_share:
        {
        	// take a screenshot and share it
        	View rootView = findViewById(android.R.id.content).getRootView();
        	if (rootView != null)
        	{
        		File file = null;
        		try
        		{
        			// The file name embeds the current time using Time.format's strftime-style
        			// pattern. It is stored in a Screenshots folder under the app's external files
        			// directory, which is created if missing.
        			Time now = new Time();
        			now.setToNow();
        			String fn = "ElevProfile_"
        					+ now.format("%d%b%Y_%H%m%s") + ".jpg";
        			String dataPath = getExternalFilesDir(null).getAbsolutePath() + "/Screenshots";
        			File dir = new File(dataPath);
        			if(!dir.exists())
        									dir.mkdirs();
        			String filePath = dataPath + "/" + fn; 
        			Window window = getWindow();
        			View view = window.getDecorView();
        			rootView = view.getRootView(); 
                	// Captures the whole decor view through its drawing cache. The bitmap is
                	// created before the cache is disabled again, then written as a JPEG at
                	// quality 100.
                	rootView.setDrawingCacheEnabled(true);
                	Bitmap b = Bitmap.createBitmap(rootView.getDrawingCache());
                	rootView.setDrawingCacheEnabled(false);
                	file = new File(filePath);
                	FileOutputStream ostream = new FileOutputStream(file);
                	b.compress(CompressFormat.JPEG, 100, ostream);
                	ostream.flush();
                	ostream.close();
        		}
        		catch (Throwable e) 
        		{
        		}
        		// Any Throwable in the block above is discarded. Sharing goes ahead only if file
        		// was assigned, which happens after the bitmap has been created.
        		if (file != null)
        		{
        			file.setReadable(true, false);  // make readable for e-mail clients
                	// The authority is the package name plus ".provider". It must match a
                	// FileProvider declared with a path that covers the Screenshots folder, or
                	// getUriForFile throws.
                	Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
                			 "\nShared from Handy GPS\nhttp://www.gpstools.example/GarreLin");
                	emailIntent.setType("image/*");
                	emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                	startActivity(Intent.createChooser(emailIntent, "Share Image"));
        		}
        	}
        }
    	return true;
        default:
            return super.onOptionsItemSelected(item);
    	}
    }
}
