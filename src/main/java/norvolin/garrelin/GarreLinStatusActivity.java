/*
 * Shows a satellite sky view and the GPS fix time. onCreate sizes a SkyView from the display,
 * reduced by a title-bar allowance that depends on screen density, and gives it green, yellow and
 * gray paint tiers plus white grid and text paints. It then subscribes for satellite status,
 * through a SatelliteStatusCallback registered via GnssStatusRegistration on API 24 and later, or
 * through the GpsStatus listener on this activity on earlier versions. Either way it also requests
 * GPS location updates every 500 ms with no distance filter. Location updates set the displayed
 * time, GpsStatus events rebuild the satellite list, and onDestroy undoes whichever registration
 * the API level selected.
 */
package norvolin.garrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.android.gms.internal.ads.GnssStatusRegistration;

import java.util.ArrayList;
import java.util.Iterator;

import app.garrelin.ui.SatelliteStatusCallback;
import app.garrelin.ui.ViewConfig;
import app.garrelin.ui.SkyView;

public class GarreLinStatusActivity extends Activity implements GpsStatus.Listener, LocationListener {
	
	public SkyView skyView;
	public LocationManager locationManager = null;
	/**
	 * Stays null below API 24. onDestroy unregisters it only on API 24 and above, which matches
	 * where onCreate created it.
	 */
	SatelliteStatusCallback statusCallback = null;
	
    @Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       	ActionBar actionBar = getActionBar();
		if(actionBar != null)
			actionBar.setBackgroundDrawable(getDrawable(R.drawable.action_bar_background));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean keepScreenOn = sharedPref.getBoolean("KeepScreenOn", false);
        if(keepScreenOn)
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // The width and height are the full display size in pixels; the switch below subtracts a
        // fixed pixel allowance per density.
        int height = 0;
        int width = 0;
        Display display = getWindowManager().getDefaultDisplay(); 
        width = display.getWidth();
        height = display.getHeight();

    	// Determine dpi
        DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Any density other than these three, such as xhdpi, gets no subtraction. Example: an hdpi
        // display 800 pixels high gives a height of 728.
        switch(metrics.densityDpi){
        	case DisplayMetrics.DENSITY_HIGH: 
        		// Subtract title bar height for this density
        		height = height - 72;
        		break;
        	case DisplayMetrics.DENSITY_MEDIUM: 
        		height = height - 48;
        		break;
        	case DisplayMetrics.DENSITY_LOW: 
        		height = height - 36;
        		break;
        }
        
        // showGpsTime stays false until the first location arrives in onLocationChanged.
        skyView = new SkyView(this);
        skyView.showGpsTime = false;
        skyView.gpsTimeMillis = 0;
        // TextSize defaults to 25. infoPaint uses the size as it is, while textPaint and
        // lowLabelPaint add 10, so 25 becomes 35.
        int textSize = 25;
        SharedPreferences sharedPref2 = PreferenceManager.getDefaultSharedPreferences(this);
        textSize = sharedPref2.getInt("TextSize", 25);
        skyView.labelSize = textSize;

        skyView.width = width;
        skyView.height = height;

        // Each colour tier gets two paints: a filled secondary paint with stroke width 1 and an
        // outlined primary paint with stroke width 2.
        skyView.highPaintSecondary = new Paint();
        skyView.highPaintSecondary.setAntiAlias(true);
        skyView.highPaintSecondary.setStrokeWidth(1.0f);
        skyView.highPaintSecondary.setStyle(Paint.Style.FILL_AND_STROKE);
        skyView.highPaintSecondary.setColor(Color.GREEN); 

        skyView.highPaintPrimary = new Paint();
        skyView.highPaintPrimary.setAntiAlias(true);
        skyView.highPaintPrimary.setStrokeWidth(2.0f);
        skyView.highPaintPrimary.setStyle(Paint.Style.STROKE);
        skyView.highPaintPrimary.setColor(Color.GREEN); 

        skyView.midPaintSecondary = new Paint();
        skyView.midPaintSecondary.setAntiAlias(true);
        skyView.midPaintSecondary.setStrokeWidth(1.0f);
        skyView.midPaintSecondary.setStyle(Paint.Style.FILL_AND_STROKE);
        skyView.midPaintSecondary.setColor(Color.YELLOW); 

        skyView.midPaintPrimary = new Paint();
        skyView.midPaintPrimary.setAntiAlias(true);
        skyView.midPaintPrimary.setStrokeWidth(2.0f);
        skyView.midPaintPrimary.setStyle(Paint.Style.STROKE);
        skyView.midPaintPrimary.setColor(Color.YELLOW); 

        skyView.lowPaintSecondary = new Paint();
        skyView.lowPaintSecondary.setAntiAlias(true);
        skyView.lowPaintSecondary.setStrokeWidth(1.0f);
        skyView.lowPaintSecondary.setStyle(Paint.Style.FILL_AND_STROKE);
        skyView.lowPaintSecondary.setColor(Color.GRAY); 

        skyView.lowPaintPrimary = new Paint();
        skyView.lowPaintPrimary.setAntiAlias(true);
        skyView.lowPaintPrimary.setStrokeWidth(2.0f);
        skyView.lowPaintPrimary.setStyle(Paint.Style.STROKE);
        skyView.lowPaintPrimary.setColor(Color.GRAY); 

        skyView.gridPaint = new Paint();
        skyView.gridPaint.setAntiAlias(true);
        skyView.gridPaint.setStrokeWidth(1.0f);
        skyView.gridPaint.setStyle(Paint.Style.STROKE);
        skyView.gridPaint.setColor(Color.WHITE); 

        skyView.textPaint = new Paint();
        skyView.textPaint.setAntiAlias(true);
        skyView.textPaint.setStrokeWidth(1.0f);
        skyView.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        skyView.textPaint.setColor(Color.WHITE); 
        skyView.textPaint.setTextSize(textSize + 10);
        skyView.textPaint.setTextAlign(Paint.Align.CENTER);

        skyView.infoPaint = new Paint();
        skyView.infoPaint.setAntiAlias(true);
        skyView.infoPaint.setStrokeWidth(1.0f);
        skyView.infoPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        skyView.infoPaint.setColor(Color.WHITE); 
        skyView.infoPaint.setTextSize(textSize);
        skyView.infoPaint.setTextAlign(Paint.Align.CENTER);

        skyView.lowLabelPaint = new Paint();
        skyView.lowLabelPaint.setAntiAlias(true);
        skyView.lowLabelPaint.setStrokeWidth(1.0f);
        skyView.lowLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        skyView.lowLabelPaint.setColor(Color.GRAY); 
        skyView.lowLabelPaint.setTextSize(textSize + 10);
        skyView.lowLabelPaint.setTextAlign(Paint.Align.CENTER);

        setContentView(skyView);
        
        // Service for subscription to GPS status information
    	locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	if(Build.VERSION.SDK_INT >= 24) {    	
    		statusCallback= new SatelliteStatusCallback(this);
	    	GnssStatusRegistration.register(locationManager, statusCallback);
    	} else {
    		locationManager.addGpsStatusListener(this);
    	}
    	// Uses a minimum interval of 500 ms and a minimum distance of 0 m, and sends callbacks to
    	// onLocationChanged.
    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
    	
    }
    
    @Override
	protected void onDestroy() {
		// Uses the same API-level split as onCreate: the status listener is removed below 24, and
		// the GNSS callback is unregistered otherwise.
		if(locationManager != null) {
			locationManager.removeUpdates(this);
			if(Build.VERSION.SDK_INT < 24)
				locationManager.removeGpsStatusListener(this);
			else
				locationManager.unregisterGnssStatusCallback(statusCallback);
		}
		super.onDestroy();
	}

    @Override
	public final boolean onCreateOptionsMenu(Menu menu) {
    	// ActionBar menu inflation 
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.status_memu, menu);
        
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
		Context context = skyView.getContext();
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.compass_page:
            	Intent intent = new Intent(context, CompassActivity.class);
            	// Opens CompassActivity with request code 0.
            	startActivityForResult(intent, 0); // Compass
            	return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
	@Override
	public final void onLocationChanged(Location loc) {
        // Only the fix time is taken from the location; the position itself is not shown on this
        // screen.
        skyView.showGpsTime = true;
        skyView.gpsTimeMillis = loc.getTime();
        skyView.invalidate();
	}

	@Override
	public final void onProviderDisabled(String provider) { }
	@Override
	public final void onProviderEnabled(String provider) { }
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) { }

	/**
	 * Each event builds a fresh list of satellites.
	 */
	@Override
	public final void onGpsStatusChanged(int event) {  	
		ArrayList satsData = new ArrayList();
    	
		// Passing null makes the manager return a new GpsStatus object. If the result is null, the
		// previous satellite list stays on screen.
		GpsStatus status = locationManager.getGpsStatus(null);
		// The view gets a whole new list each time, so satellites that are no longer reported
		// disappear from it.
		if(status != null) {
			Iterable<GpsSatellite>satellites = status.getSatellites();
			Iterator<GpsSatellite>sat = satellites.iterator();  
			while (sat.hasNext()) {
				GpsSatellite sat2 = sat.next();
				ViewConfig config = new ViewConfig();
				config.usedInFix = sat2.usedInFix();
				config.prn = sat2.getPrn(); // PRN number
				// Fixed at 0 on this path, since GpsSatellite supplies no constellation value.
				config.constellation = 0;
				config.snr = sat2.getSnr(); // StoN ratio 
				config.elevation = sat2.getElevation();
				config.azimuth = sat2.getAzimuth();
				satsData.add(config);
			}
			
			// Now update view
			skyView.satellites = satsData;
			skyView.invalidate();
		}
	}
}
