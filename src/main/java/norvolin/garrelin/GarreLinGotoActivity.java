/*
 * Runs a goto page that draws a compass towards the target waypoint and lets the user change the
 * goto settings from a menu. onCreate reads the stored preferences, measures the screen, loads and
 * scales the two compass face bitmaps, and decides whether the accelerometer and magnetic field
 * sensors are used. onResume and onPause register and unregister sensorListener with those
 * sensors, and a Handler reposts refreshTask until the page is destroyed or the back key is
 * pressed. The menu handlers flip single preferences or move the stored target along a route by
 * rewriting the "GotoMapPref" and default preference entries that name it.
 */
package norvolin.garrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import app.garrelin.ui.DialogClickListener;
import app.garrelin.ui.RouteOverlayView;
import app.garrelin.ui.SensorListener;
import app.garrelin.ui.Waypoint;
import app.garrelin.ui.WaypointUtils;
import app.tasks.TaskRunnable;

/**
 * Goto page: shows a compass view pointing towards the target waypoint,
 * optionally driven by the accelerometer and magnetic field sensors.
 */
public class GarreLinGotoActivity extends Activity
{
	/**
	 * Range steps in metres.
	 */
	public final double[] rangeSteps = new double[] { 
			5000, 4750, 4500, 4250, 4000, 3750, 
			3500, 3250, 3000, 2750, 2500, 2250, 
			2000, 1750, 1500, 1250, 1000, 900, 
			800, 700, 600, 500, 400, 300, 200, 
			100, 50, 25, 10 
	};
	// Variant of rangeSteps with additional intermediate (negative) entries
	public final double[] signedRangeSteps = new double[] { 
			5000, 4750, 4500, 4250, 4000, 3750, 
			3500, 3250, 3000, 2750, 2500, 2250, 
			2000, 1750, 1500, 1250, 1000, -975, -950, -925, 900, -875, -850, -825, 
			800, -775, -750, -725, 700, -675, -650, -625, 600, -575, -550, -525, 
			500, -475, -450, -425, 400, -375, -350, -325, 300, -275, -250, -225, 
			200, -175, -150, -125, 100, -75, 50, 25, 10 
	};

	// Range steps in feet
	public final double[] mapScales = new double[] { 
			15840, 14520, 13200, 11880, 10560, 9240, 7920, 6600, 5280, 4500, 4000, 3500, 
			3000, 2500, 2000, 1500, 1000, 900, 800, 700, 600, 500, 400, 300, 200, 100, 50, 25 
	};
	// Variant of mapScales with additional intermediate (negative) entries
	public final double[] signedMapScales = new double[] { 
			15840, 14520, 13200, 11880, 10560, 9240, 7920, 6600, 5280, 4500, 4000, 3500, 
			3000, 2500, 2000, 1500, 1000, -950, 900, -850, 800, -750, 700, -650, 
			600, -550, 500, -450, 400, -350, 300, -250, 200, -150, 100, 50, 25 
	};

	/**
	 * Set to this in onCreate; ToggleUseGPSDirectionWhenMoving uses it as the context of its alert
	 * dialog, so that method needs onCreate to have run first.
	 */
	public GarreLinGotoActivity activity;
	/**
	 * Registered with both sensors in onResume and unregistered in onPause, and only while
	 * hybridGotoMode is true.
	 */
	public final SensorListener sensorListener = new SensorListener(this, 2);
	/**
	 * Read from "HybridGotoPage" (default true). onCreate forces it to false and stores false when
	 * either sensor is missing. It gates the sensor calls and the GPS direction menu item.
	 */
	public boolean hybridGotoMode;
	public double magDeclination;
	public boolean nightMode;
	public boolean blackBackground;
	public boolean useMagneticBearings;
	public boolean useGpsDirection;
	/**
	 * True when the "TargetWaypointIndex2" entry in "GotoMapPref" is 0 or more; the default of -1
	 * makes it false. It is read once, in onCreate.
	 */
	public boolean hasTargetWaypoint;
	public double lastBearing;
	public boolean hasFix;
	
	/**
	 * The height is the display height minus the action bar height and a further density-based
	 * amount, worked out in onCreate.
	 */
	public int screenWidth, screenHeight;
	public RouteOverlayView gotoView;
	/**
	 * Nine tenths of screenWidth in whole pixels, e.g. a 720 pixel wide screen gives 720 * 9 / 10
	 * = 648.
	 */
	public int compassSize;
	/**
	 * The colour and black-and-white compass faces, each scaled to a compassSize square. Either
	 * stays null if its asset fails to load or decode.
	 */
	public Bitmap compassFace;
	public Bitmap compassFaceBW;
	public int orientationSamples;
	public int displayRotation;
	/**
	 * Static, so every instance of this page shares it; onCreate sets it to null when the sensors
	 * are not used.
	 */
	public static SensorManager sensorManager;
	public Sensor accelerometer;
	public Sensor magnetometer;
	/**
	 * A 4x4 matrix kept as 16 floats; onResume zeroes it before the sensors are registered again.
	 */
	public final float[] rotationMatrix = new float[16];
	/**
	 * Both are set to null in onResume so that readings from before a pause are not reused.
	 */
	public float[] gravity;
	public float[] geomagnetic;
	public Handler handler;
	/**
	 * Posted on handler one second after onCreate. It is removed in onDestroy and when the back
	 * key is pressed.
	 */
	public TaskRunnable refreshTask;

	
	/**
	 * Asks the user for the magnetic declination in decimal degrees.
	 */
	public void EnterMagDeclination(View view) {
		// The context of the view that was tapped is passed on to the OK button's listener, apart
		// from the activity used to build the dialog.
		final Context context = view.getContext();
		LayoutInflater factory = LayoutInflater.from(this);
		// Inflated with no parent, because the dialog attaches the view itself; its text field is
		// filled with the current declination as a float.
		final View dialogView = factory.inflate(R.layout.magdeclination, null);
		((EditText)dialogView.findViewById(R.id.tvDeclinationValue)).setText(Float.toString((float) magDeclination));
		
		// Only OK acts on the input, through the listener built with the inflated view. Cancel
		// closes the dialog and leaves magDeclination unchanged.
		new AlertDialog.Builder(this)
		.setTitle("Enter magnetic declination in decimal degrees")
		.setView(dialogView)
		.setPositiveButton("OK", new DialogClickListener(14, this,
				dialogView, context))
				.setNegativeButton("Cancel", null).create().show();
	}
	

	/**
	 * Each toggle reads the stored flag, flips it and commits it at once, so the toggle starts
	 * from the saved value even if the field is stale.
	 */
	public void ToggleNightMode(View view) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The default of false matches the default used in onCreate, so a fresh install switches
		// to night mode on the first tap.
		nightMode = preferences.getBoolean("NightMode", false);
		nightMode = !nightMode;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("NightMode", nightMode);
		editor.commit();
		String str = nightMode ? "Night mode" : "Day mode";
		Toast.makeText(view.getContext(), str, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Only the preference changes here; no field of this page holds the route direction.
	 */
	public void ToggleRouteDirection(View view) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean followRouteInReverse = preferences.getBoolean("FollowRouteInReverse", false);
		followRouteInReverse = !followRouteInReverse;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("FollowRouteInReverse", followRouteInReverse);
		editor.commit();
		String str = followRouteInReverse ? "Following route in reverse" : "Following route forwards";
		Toast.makeText(view.getContext(), str, Toast.LENGTH_SHORT).show();
	}
	

	public void ToggleTrueMag(View view) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The default is true, as in onCreate, so the first tap switches to true bearings.
		useMagneticBearings = preferences.getBoolean("GotoUseMag", true);
		useMagneticBearings = !useMagneticBearings;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("GotoUseMag", useMagneticBearings);
		editor.commit();
		String str = useMagneticBearings ? "Goto using magnetic bearings" : "Goto using true bearings";
		Toast.makeText(view.getContext(), str, Toast.LENGTH_SHORT).show();
	}
	
	
	public void ToggleUseGPSDirectionWhenMoving(View view) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The default is true, the same as in onCreate.
		useGpsDirection = prefs.getBoolean("GotoUseGPSDir", true);
		useGpsDirection = !useGpsDirection;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("GotoUseGPSDir", useGpsDirection);
		editor.commit();
		String msg = useGpsDirection ? "Using GPS for direction when moving and compass sensor when stationary."
				: "Always using compass sensor for direction.";
		// Shows an alert instead of a toast, so the longer text stays until the user taps OK.
		new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Goto").setMessage(msg)
		.setPositiveButton("OK", null).show();
	}
	 

	/**
	 * Moves the goto target one step forward along a route. The target's routeNote names the next
	 * waypoint, and an empty note means the end of the route.
	 */
	public final void goToNextWaypoint() {
		SharedPreferences mapPrefs = this.getApplicationContext().getSharedPreferences("GotoMapPref", MODE_PRIVATE);
		String currentWptName = mapPrefs.getString("TargetWaypoint", "");
		// lookup names for next points in route
		Waypoint wpt = WaypointUtils.findWaypointByName(this.getApplicationContext(), currentWptName);
		// If the stored target name matches no waypoint, including the empty default, nothing
		// changes and no message is shown.
		if (wpt == null) return;
		String next = wpt.routeNote;
		if (next.length() > 0) {
			Toast.makeText(this, "Switching to next waypoint in route", Toast.LENGTH_SHORT).show();
			// update GotoMapPref and CurrentWaypoint prefs with new target as long as we can find it
			int idx = WaypointUtils.indexOfWaypoint(this.getApplicationContext(), next);
			// When the next name is not in the waypoint list, the switching toast has already been
			// shown but no preference is written.
			if (idx >= 0) {
				Waypoint wpt3 = WaypointUtils.findWaypointByName(this.getApplicationContext(), next);
				SharedPreferences.Editor mapEditor = mapPrefs.edit();
				mapEditor.putInt("TargetWaypointIndex", idx);
				mapEditor.putString("TargetWaypoint", next);
				// If the name has an index but no waypoint object is found, the old target
				// latitude and longitude stay stored alongside the new name.
				if (wpt3 != null) {
					// we found the next waypoint in the route, so update the target lat/lon values too
					mapEditor.putFloat("TargetWaypointLat", (float) wpt3.latitude);
					mapEditor.putFloat("TargetWaypointLon", (float) wpt3.longitude);
				}
				mapEditor.commit();
				// The same name is also written as "CurrentWaypoint" in the default preferences,
				// so both stores name the same target.
				SharedPreferences locPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
				SharedPreferences.Editor locEditor = locPref.edit();
				locEditor.putString("CurrentWaypoint", next);
				locEditor.commit();
			}
		} else {
			Toast.makeText(this, "End of route reached", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * The reverse of goToNextWaypoint: routeLabel names the previous waypoint, and an empty label
	 * means the start of the route. The same lookups, checks and writes to both preference stores
	 * follow.
	 */
	public final void goToPreviousWaypoint() {
		SharedPreferences mapPrefs = this.getApplicationContext().getSharedPreferences("GotoMapPref", MODE_PRIVATE);
		String currentWptName = mapPrefs.getString("TargetWaypoint", "");
		Waypoint wpt = WaypointUtils.findWaypointByName(this.getApplicationContext(), currentWptName);
		if (wpt == null) return;
		String prev = wpt.routeLabel;
		
		if (prev.length() > 0) {
			Toast.makeText(this, "Switching to previous waypoint in route", Toast.LENGTH_SHORT).show();
			// update GotoMapPref and CurrentWaypoint prefs with new target as long as we can find it
			int idx = WaypointUtils.indexOfWaypoint(this.getApplicationContext(), prev);
			if (idx >= 0) {
				Waypoint wpt3 = WaypointUtils.findWaypointByName(this.getApplicationContext(), prev);
				SharedPreferences.Editor mapEditor = mapPrefs.edit();
				mapEditor.putInt("TargetWaypointIndex", idx);
				mapEditor.putString("TargetWaypoint", prev);
				if (wpt3 != null) {
					// we found the previous waypoint in the route, so update the target lat/lon values too
					mapEditor.putFloat("TargetWaypointLat", (float) wpt3.latitude);
					mapEditor.putFloat("TargetWaypointLon", (float) wpt3.longitude);
				}
				mapEditor.commit();
				SharedPreferences locPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
				SharedPreferences.Editor locEditor = locPref.edit();
				locEditor.putString("CurrentWaypoint", prev);
				locEditor.commit();
			}
		} else {
			Toast.makeText(this, "Start of route reached", Toast.LENGTH_LONG).show();
		}
	}
	
	
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// The preferences are read before the view is built because the sensor mode, compass style
		// and window flags below depend on them.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());      
		boolean useClassicStyle = prefs.getBoolean("UseClassicCompassStyle", false);
		hybridGotoMode = prefs.getBoolean("HybridGotoPage", true);
		magDeclination = prefs.getFloat("MagDeclination", 0);
		nightMode = prefs.getBoolean("NightMode", false);
		blackBackground = prefs.getBoolean("GotoBlackBackground", true);
		useMagneticBearings = prefs.getBoolean("GotoUseMag", true);
		useGpsDirection = prefs.getBoolean("GotoUseGPSDir", true);
		prefs.getInt("TextSize", 25);
		lastBearing = 0;
		hasFix = false;
		SharedPreferences tempPref = this.getApplicationContext().getSharedPreferences("GotoMapPref", MODE_PRIVATE);
		int wptIdx = tempPref.getInt("TargetWaypointIndex2", -1);
		// A missing entry returns -1, which leaves hasTargetWaypoint false.
		hasTargetWaypoint = wptIdx >= 0;
		ActionBar actionBar = this.getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(getDrawable(R.drawable.searchresults_bar_bg));
		}
		
		activity = this;
       
		boolean useProximityAlert = prefs.getBoolean("UseProxAlert", false);
		boolean useSpokenDirections = prefs.getBoolean("UseSpokenDirections", false);
		// With either audio feature on, the hardware volume keys control the music stream while
		// this page is shown.
		if (useProximityAlert || useSpokenDirections) {
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		        
    	// Keep screen on if requested
        boolean keepScreenOn = prefs.getBoolean("KeepScreenOn", false);
		// The flag is cleared outright when the setting is off, so the window never keeps a flag
		// left over from an earlier state.
		if (keepScreenOn) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
        gotoView = new RouteOverlayView(this, this, 2);
        setContentView(gotoView);
        
        TypedValue tv = new TypedValue();
    	int actionBarHeight = 0;
    	// If the theme does not resolve an action bar size, actionBarHeight stays 0 and only the
    	// density amount below is taken off.
    	if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
    		actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics() );
    	}
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        // For example, a 1280 pixel display with a 96 pixel action bar gives 1184 before the
        // density step.
        screenHeight = display.getHeight() - actionBarHeight;
        compassSize = screenWidth * 9 / 10;
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // reduce the usable screen height further depending on the screen density
        switch (metrics.densityDpi) {
	        // Only high, medium and low density take off a further 72, 48 or 36 pixels; any other
	        // density keeps the value. In the example above, high density gives 1184 - 72 = 1112.
	        case DisplayMetrics.DENSITY_HIGH:
	        	screenHeight -= 72;
	        	break;
	        case DisplayMetrics.DENSITY_LOW:
	        	screenHeight -= 36;
	        	break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	        	screenHeight -= 48;
	        	break;
        }
        // Load compass face images, scaled to the compass size
        AssetManager assetManager = getAssets();
        // Both faces are loaded in one try block, so if opening the first asset throws, the second
        // is not tried and both bitmaps stay null.
        try {
        	InputStream open;
        	if (useClassicStyle) open = assetManager.open("CompassFaceClassic.png");
        	else open = assetManager.open("CompassFaceModern.png");
        	Bitmap bitmap = BitmapFactory.decodeStream(open);
        	if (bitmap != null) {
        		// Scaled to a compassSize square with filtering, whatever the shape of the source
        		// image.
        		compassFace = Bitmap.createScaledBitmap(bitmap, compassSize, compassSize, true);
        	}
        	if (useClassicStyle) open = assetManager.open("CompassFaceClassicBW.png");
        	else open = assetManager.open("CompassFaceModernBW.png");
        	bitmap = BitmapFactory.decodeStream(open);
        	if (bitmap != null) {
        		compassFaceBW = Bitmap.createScaledBitmap(bitmap, compassSize, compassSize, true);
        	}
		} catch (IOException e) {
			e.printStackTrace();
            Toast toast = Toast.makeText(this, "Couldn't load bitmap", Toast.LENGTH_LONG);
            toast.show();
		}
		
        // Force this page to be displayed in Portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Taken from the same Display object that gave the width and height.
        displayRotation = display.getRotation();
        
        if (hybridGotoMode) {
	        // Look up the accelerometer and magnetic field sensors
	    	sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    	accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    	magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	    	// If either sensor is missing, hybrid mode is turned off and "HybridGotoPage" is
	    	// stored as false, so later launches skip the sensor lookup until the preference is
	    	// set again.
	    	if (accelerometer == null || magnetometer == null) {
	    		Toast toast = Toast.makeText(this, "Compass sensor not found. Switching to GPS direction only mode.", Toast.LENGTH_LONG);
	    		toast.show();
	    		hybridGotoMode = false;
    			SharedPreferences.Editor editor = prefs.edit();
    			editor.putBoolean("HybridGotoPage", false);
    			editor.commit();
    		}
        } else {
        	// Clearing these keeps onResume and onPause from touching sensors, since both check
        	// hybridGotoMode first.
        	sensorManager = null; accelerometer = null; magnetometer = null;
        }

        // Schedule the periodic refresh task, first run after one second
        handler = new Handler();
        refreshTask = new TaskRunnable(7, this);
        // Removing any pending copy before posting leaves at most one refreshTask queued on this
        // handler.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000);
 }

    
    @Override
    public final void onResume() {
    	gotoView.invalidate();
        // Resume listening for accelerometer and magnetic field sensors
    	if (hybridGotoMode) {
    		// The sample count, matrix and last readings are reset before registering, so a
    		// resumed page starts fresh instead of mixing in readings from before the pause.
    		orientationSamples = 0;
    		for (int n = 0; n < 16; n++) rotationMatrix[n] = 0;
    		gravity = null;
    		geomagnetic = null;
    		// SENSOR_DELAY_GAME asks for a fast update rate; each sensor is registered only if it
    		// was found.
    		if (accelerometer != null) sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    		if (magnetometer != null) sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    	}
        super.onResume();
    }

    @Override
    public final void onPause() {
    	// Unregistering the listener without naming a sensor stops it for every sensor it was
    	// registered with. sensorManager is only used when hybrid mode is on, because it is null
    	// otherwise.
    	if (hybridGotoMode && (accelerometer != null || magnetometer != null)) {
    		// Stop listening for the accelerometer and magnetic field sensors
    		sensorManager.unregisterListener(sensorListener);
    	}
    	super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the periodic refresh from running after the activity is gone.
        handler.removeCallbacks(refreshTask);
        super.onDestroy();
    }
    
    
    /**
     * Inflates the goto menu; the GPS direction option is hidden when
     * the compass sensors are not used.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gotomenu, menu);
        // Without the compass sensors, choosing between GPS and compass direction has no effect,
        // so the item is hidden.
        if (!hybridGotoMode) {
        	menu.findItem(R.id.gotoOptionsUseGPSDir).setVisible(false);
        }
        return true;
    }

    
    /**
     * Stops the periodic refresh when the back key is pressed.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent fme) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key removes the pending refresh task before the page closes; onDestroy
            // removes it when the page goes any other way.
            handler.removeCallbacks(refreshTask);
        }
        return super.onKeyDown(keyCode, fme);
    }
    
    
    /**
     * Handles the options menu items of the goto page.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
    	// gotoView is passed to the toggles in place of a tapped view, so their toasts and dialogs
    	// use its context.
    	final View view = gotoView;
        switch (item.getItemId()) {
        case R.id.goto_showcompass:  
	        {
	    	    Intent startIntent = new Intent(view.getContext(), CompassActivity.class);
	    	    // Opens the separate compass page with request code 0.
	    	    startActivityForResult(startIntent, 0);
	        	return true;
	        }
        case R.id.goto_stepforward:  
        	goToNextWaypoint();
        	return true;
        case R.id.goto_stepbackward:  
        	goToPreviousWaypoint();
        	return true;
        case R.id.goto_theme:  
        	ToggleNightMode(view);
        	return true;
        case R.id.goto_routedir:
        	ToggleRouteDirection(view);
            return true;
        case R.id.goto_guidance:
            ToggleTrueMag(view);
            return true;
        case R.id.gotoOptionsUseGPSDir:  
        	ToggleUseGPSDirectionWhenMoving(view);
        	return true;
        case R.id.goto_enterdec:  
        	EnterMagDeclination(view);
        	return true;
        }

        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }
    
}
