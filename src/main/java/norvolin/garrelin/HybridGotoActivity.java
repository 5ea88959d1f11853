/*
 * Shows a full-screen "go to" display: a custom view draws the target waypoint name, its distance,
 * a rotating compass card, a heading or speed-and-ETA line and an arrow pointing toward the
 * target. The target distance, target direction, speed and direction of travel are read from the
 * "GotoMapPref" preferences on every draw. The activity itself computes only a device compass
 * heading, from low-pass-filtered accelerometer and magnetometer readings averaged over 15
 * rotation matrices, and stores it in m_dMagDirectionOfTravel for the view. A handler task repeats
 * every second; it redraws the view and runs a proximity alarm. Sensors are registered on resume
 * and unregistered on pause, and the repeating task is stopped on pause and on the Back key.
 */
package norvolin.garrelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class HybridGotoActivity extends Activity
{

	/**
	 * Created only when both sensors exist; otherwise it stays null, which is why onResume and
	 * onPause check it before use.
	 */
	Handler m_handler;
	Runnable m_rUpdateTimeTask;
    private static SensorManager sensorService;

    private Sensor AccSensor;
    private Sensor MagSensor;

    /**
     * Number of rotation matrices averaged into one heading; it is also the divisor each matrix is
     * scaled by as it is added to RA.
     */
    private final int m_nNofSamples = 15;
    private int m_nSampleCount;
    /**
     * Display rotation read once in onCreate and used to remap the rotation matrix so the heading
     * follows the screen's orientation.
     */
    private int m_nRotation;
    /**
     * Running sum of rotation matrices, each divided by m_nNofSamples, in 4x4 layout; cleared
     * after each heading is extracted and on resume.
     */
    private float[] RA = new float[16];
    /**
     * Filter state for each sensor; null means no reading since resume, so the next reading seeds
     * the filter directly.
     */
    private float[] AccValues;
    private float[] MagValues;

    int m_nImageWidth;
    
    // Compass reading
    double m_dMagDirectionOfTravel; 	
    /**
     * Declination in degrees, used to convert between magnetic and true bearings when drawing.
     */
    double m_dMagDeclination;
	/**
	 * Set once the calibration dialog has appeared, so it shows at most once per activity
	 * instance.
	 */
	public boolean m_bCompassWarningShown;
	boolean m_bGotoBlackBackground;
	boolean m_bNightMode;
	boolean m_bGotoUseMag;

    /**
     * Square bitmap scaled to m_nImageWidth; stays null if decoding fails, and onDraw checks for
     * that before drawing.
     */
    Bitmap m_bitmapCompass;
    Bitmap m_bitmapCompassBW;
    
	int m_nDisplayWidth;
	int m_nDisplayHeight;
	Activity m_context;
	
	ArrayList<Waypoint> m_waypoints;

	Panel m_panel;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

        m_context = this;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        m_dMagDeclination = prefs.getFloat("MagDeclination", 0);
        m_bGotoBlackBackground = prefs.getBoolean("GotoBlackBackground", true);
        m_bNightMode = prefs.getBoolean("NightMode", false);
        m_bGotoUseMag = prefs.getBoolean("GotoUseMag", true);
        prefs.getInt("TextSize", 15);
        m_dMagDirectionOfTravel = 0;
		
        this.m_bCompassWarningShown = false;

        // The title feature must be requested before setContentView, so this call precedes
        // creating the panel.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		m_panel  = new Panel(this);
        setContentView(m_panel);

        Display display = getWindowManager().getDefaultDisplay();
        m_nDisplayWidth = display.getWidth ();
        m_nDisplayHeight = display.getHeight();
        // The compass is drawn at x = width/3 with a width of width/3, which centres it
        // horizontally.
        m_nImageWidth = m_nDisplayWidth/3;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Only these three densities reduce the usable height; any other density leaves the
		// display height unchanged.
		switch(metrics.densityDpi)
		{
			case DisplayMetrics.DENSITY_HIGH:
				m_nDisplayHeight -= (75-3);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				m_nDisplayHeight -= (50-2);
				break;
			case DisplayMetrics.DENSITY_LOW:
				m_nDisplayHeight -= (38-2);
				break;
		}
		
        AssetManager assetManager = getAssets();
        		
        // Read in the compass card bitmap
		InputStream istr = null;
	    Bitmap bitmap;
	    
	    try 
	    {
			// Both images load inside one try, so if the first open throws, the second is skipped
			// and both bitmaps stay null.
			istr = assetManager.open("CompassFaceForGoto.png");
		    bitmap = BitmapFactory.decodeStream(istr);
		    if (bitmap != null)
		    {
		    	m_bitmapCompass = Bitmap.createScaledBitmap(bitmap, m_nImageWidth, m_nImageWidth, true);
	    	}
		    
			istr = assetManager.open("CompassFaceBWForGoto.png");
		    bitmap = BitmapFactory.decodeStream(istr);
		    if (bitmap != null)
		    {
		    	m_bitmapCompassBW = Bitmap.createScaledBitmap(bitmap, m_nImageWidth, m_nImageWidth, true);
	    	}
		} 
	    catch (IOException e) 
		{
			e.printStackTrace();
			Toast.makeText(this, "Couldn't load bitmap", Toast.LENGTH_LONG).show();
		}
		
        m_nRotation = display.getRotation();

		try
		{
	        // Any failure here is swallowed, leaving the sensor fields null so the check below
	        // finishes the activity.
	        sensorService = (SensorManager) getSystemService(SENSOR_SERVICE);
	    	AccSensor = sensorService.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    	Sensor sensor_acc = AccSensor;
	    	MagSensor = sensorService.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	    	Sensor sensor_mag = MagSensor;
		}
		catch (Exception e)
		{
			
		}
		
        // Without both sensors the activity finishes and no handler or task is created.
        if (AccSensor == null || MagSensor == null)
        {
        	finish();
        }
        else
        {
        	m_handler=new Handler();
        	// Each run redraws the panel, so new preference values and headings appear within
        	// about a second, then checks the proximity alarm.
        	m_rUpdateTimeTask =  new Runnable() {
                public void run()
                {                         
                	m_panel.invalidate();

            		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
                	double dTargetDistance = sharedPref.getFloat("TargetDistance", 0);
                	
                	// Prox alarm handling
                	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                	boolean bUseProxAlert = prefs.getBoolean("UseProxAlert", false);
                	// The persisted ProxAlertSounded flag gives hysteresis: the alarm fires once
                	// below 50 m and re-arms only beyond 100 m. Example: moving from 120 m to 40 m
                	// fires it, then 40 m to 80 m does nothing, and 80 m to 110 m re-arms it.
                	if (bUseProxAlert)
                	{
                    	boolean bAlertSounded = prefs.getBoolean("ProxAlertSounded", false);
                    	if (!bAlertSounded)
                    	{
                    		if (dTargetDistance < 50)
                    		{
                            	SharedPreferences.Editor settingsEditor = prefs.edit();
                            		
                            	// We have gotten within 50m of target, activate the prox alarm
                            	settingsEditor.putBoolean("ProxAlertSounded", true);
                            	settingsEditor.commit();
                            	
                            	PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
								// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is
								// taken, so the alarm is noticed with the screen off.
								PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GarreLin:ProximityAlarm");

                            	wl.acquire();
                            	
                            	Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            	// The first value is the start delay, then on and off times
                            	// alternate in milliseconds: three groups of three 200 ms pulses,
                            	// separated by 1000 ms pauses. The -1 below plays it once.
                            	long[] pattern = {0, 200, 250, 200, 250, 200, 1000, 200, 250, 200, 250, 200, 1000, 200, 250, 200, 250, 200};
                            	
                            	v.vibrate(pattern, -1);
                            	wl.release();
                    		}
                    	}
                    	else
                    	{
                    		// The proximity alarm has sounded
                    		if (dTargetDistance > 100)
                    		{
	                        	SharedPreferences.Editor settingsEditor = prefs.edit();
	                            		
	                        	// We have moved more than 100m away from the target, re-arm the prox alarm
	                        	settingsEditor.putBoolean("ProxAlertSounded", false);
	                        	settingsEditor.commit();
                    		}
                    	}
                	}
                    
                	// The task reschedules itself every second. The chain stops only when the
                	// callbacks are removed, which happens on pause and on the Back key.
                	m_handler.postDelayed(this, 1000);
                }
            };
            
            // Start the timer for 1 second intervals
            m_handler.removeCallbacks(m_rUpdateTimeTask);
            // The first run comes one second after creation; after that the task reposts itself.
            m_handler.postDelayed(m_rUpdateTimeTask, 1000);
        }
        
    }    	

    
    /**
     * Back removes the pending task before default handling ends the activity, so no further
     * redraw or alarm check runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		switch (keyCode)
		{
	    	case KeyEvent.KEYCODE_BACK:
	    		m_handler.removeCallbacks(m_rUpdateTimeTask);
	    		break;
		}
  	 
		return super.onKeyDown(keyCode, event);
    }

    
	/**
	 * Negates the stored value, not the field, so the toggle follows the persisted setting. The
	 * panel shows the change on its next redraw.
	 */
	public void ToggleNightMode(View view) 
    {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	
    	m_bNightMode = !prefs.getBoolean("NightMode", false);			

    	SharedPreferences.Editor editor = prefs.edit();
    	
    	editor.putBoolean("NightMode", m_bNightMode);
    	editor.commit();
    	
    	// Show a message to the user
		Toast.makeText(view.getContext(), m_bNightMode ? "Night mode" : "Day mode", Toast.LENGTH_SHORT).show();
    }

	/**
	 * Switches between magnetic and true headings in the same way, and the next redraw uses the
	 * new value.
	 */
	public void ToggleTrueMag(View view) 
    {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	
    	m_bGotoUseMag = !prefs.getBoolean("GotoUseMag", true);			

    	SharedPreferences.Editor editor = prefs.edit();
    	
    	editor.putBoolean("GotoUseMag", m_bGotoUseMag);
    	editor.commit();
    	
    	// Show a message to the user
		Toast.makeText(view.getContext(), m_bGotoUseMag ? "Goto using magnetic bearings" : "Goto using true bearings", Toast.LENGTH_SHORT).show();
    }

    
	/**
	 * Restarts the one-second task and clears the averaging sum and filter state, so readings from
	 * before the pause don't mix with new ones.
	 */
	@Override
	public void onResume() 
	{
		
		// Do our rendering
        m_panel.invalidate();

        if (m_handler != null)
        {
            m_handler.removeCallbacks(m_rUpdateTimeTask);
            m_handler.postDelayed(m_rUpdateTimeTask, 1000);
        }
        
        m_nSampleCount = 0;
        for (int i=0; i<16; i++)
        {
			RA[i] = 0;	        	
        }
			
		AccValues = null;
		MagValues = null;
			
		if (AccSensor != null)
		{
			// One listener serves both sensors and tells them apart by sensor type.
			sensorService.registerListener(mySensorEventListener, AccSensor, SensorManager.SENSOR_DELAY_GAME);
		}
		
		if (MagSensor != null)
		{
			sensorService.registerListener(mySensorEventListener, MagSensor, SensorManager.SENSOR_DELAY_GAME);
		}
		
		super.onResume();
	}
	
	
	@Override
	public void onPause() 
	{
		// Unregistering by listener alone removes it from every sensor it was registered for.
		if (AccSensor != null || MagSensor != null)
		{
			sensorService.unregisterListener(mySensorEventListener);
		}

		if (m_handler != null)
		{
			m_handler.removeCallbacks(m_rUpdateTimeTask);
		}

		super.onPause();
	}

	
    private  SensorEventListener mySensorEventListener = new SensorEventListener() 
    {
    	
    	// Only magnetometer accuracy is checked. Any level below HIGH shows the calibration
    	// dialog, at most once, if the ShowCompassWarning preference is on; its OK button only
    	// dismisses it.
    	@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) 
    	{
    		// handle the change in the accuracy.
	    	switch (sensor.getType())
	    	{
	    		case Sensor.TYPE_MAGNETIC_FIELD:
			    	switch (accuracy)
			    	{
			    		case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
			    			break;
			    		default:
			    			boolean bShowCompassWarning = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ShowCompassWarning", true);
							if (!m_bCompassWarningShown && bShowCompassWarning)
							{
					    		new AlertDialog.Builder(m_context)
				        		.setIcon(android.R.drawable.ic_dialog_alert)
				        		.setTitle("Calibration required")
				        		.setMessage("Your magnetic field sensor may need calibration.\n\nMove the phone in a figure-eight pattern and/or rotate it on each 3D axis in turn.")
				        		.setPositiveButton("OK", new DialogInterface.OnClickListener()
									{ 
								    	public void onClick(DialogInterface dialog, int whichButton)
								    	{             
								        }
									}
								)
				        		.show();

					    		m_bCompassWarningShown = true;
							}
			    			break;
			    	}			    		
	    			break;
	    	}	    	
    	}

    	
		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				// The values are copied so the filter state never shares the event's array.
				AccValues = lowPass(event.values.clone(), AccValues);					
			}
			else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			{
				MagValues = lowPass(event.values.clone(), MagValues);
			}
			else
			{
				return;
			}
			
			// No heading can be formed until both sensors have reported since resume.
			if (AccValues == null || MagValues == null)
			return;

			// Calculate rotation matrix
			float[] R = new float[16];
			// The inclination matrix isn't needed, so null is passed; the 16-element R gets the
			// 4x4 layout.
			float[] I = null;
			float[] values = new float[3];
			
			//Ask the rotation matrix
			SensorManager.getRotationMatrix( R, I, AccValues, MagValues );

			//Transform rotation matrix in respect to the real world
            switch(m_nRotation)
            {
					// With ROTATION_0 no case matches and R is used unchanged.
					case Surface.ROTATION_90: SensorManager.remapCoordinateSystem( R, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, R ); break;
					case Surface.ROTATION_180: SensorManager.remapCoordinateSystem( R, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, R ); break;
					case Surface.ROTATION_270: SensorManager.remapCoordinateSystem( R, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, R ); break;
            }

			//Smooth the sensors a bit
			for (int i=0; i<RA.length; i++)
			{
				// Adding R/15 fifteen times gives the mean matrix. For example, an entry of 0.6 in
				// every sample adds up to 15 × 0.04 = 0.6.
				RA[i] = RA[i]+R[i]/m_nNofSamples;			
			}
				
		    m_nSampleCount++;
			// The heading updates once every 15 sensor events that arrive after both sensors have
			// reported.
			if (m_nSampleCount < m_nNofSamples)
			return;
			
			//Extract the Euler-Angle
			SensorManager.getOrientation( RA, values );
			
			m_nSampleCount = 0;
			for (int i=0; i<RA.length; i++)
			{
				RA[i] = 0;			
			}
	
            // The azimuth comes back in radians and becomes degrees, from -180 to 180, for the
            // view.
            values[0]= (float)Math.toDegrees(values[0]);	//Convert to degrees from -180 to 180
            m_dMagDirectionOfTravel = values[0];
		}
    };

    
    // Filter the sensor data
    static final float ALPHA = 0.03f; 
    
    /**
     * Exponential smoothing that changes output in place; a null output returns input, which
     * becomes the state. Example: state 10, new reading 20 gives 10 + 0.03 × 10 = 10.3.
     */
    protected float[] lowPass( float[] input, float[] output ) 
    {
    	if (output == null)
    		return input;

    	for (int i=0; i<input.length; i++) 
    	{
    		output[i] = output[i]+ALPHA*(input[i]-output[i]);
    	}
    	
    	return output;
    }

    
	/**
	 * Custom view that onDraw paints completely; it keeps no state of its own and reads the
	 * activity's fields and preferences.
	 */
	class Panel extends View
	{
		public Panel(Context context) 
		{
			super(context);
		}
		
		// Convert a distance in metres to a string in metres/km/ft.
		String DistanceString(double distance, boolean bMetric, boolean bNauticalUnits, boolean bAccurateOdometer)
		{
			// The caller passes metres when bMetric is set and feet otherwise, including for
			// nautical miles (6076.12 ft each). Example: 7000 ft with the accurate odometer gives
			// "1 mile, 1720 ft"; 2345 m gives "2.345 km", or "2.3 km" without it.
			String str = "";

			if (bMetric)
			{
				if (distance < 1000)
				{
					// Adding 0.5 before truncating rounds non-negative distances to the nearest
					// unit.
					str = Integer.toString((int)(distance+0.5))+" m";
				}
				else
				{
					double dKm = distance/1000.0;
					
					if (bAccurateOdometer)
						str = new DecimalFormat("###.###").format(dKm)+" km";
					else
						str = new DecimalFormat("###.#").format(dKm)+" km";
				}					
			}
			else
			{
				if (bNauticalUnits)
				{
					str = new DecimalFormat("###.#").format(distance/6076.12) + " nm";
				}
				else if (distance < 5280)
				{
					str = Integer.toString((int)(distance+0.5))+" ft";
				}
				else
				{
					if (bAccurateOdometer)
					{
						int dMiles = (int)(distance/5280.0);
						int dFeet = (int)(distance - dMiles*5280.0 + 0.5);
						
						str = Integer.toString(dMiles)+(dMiles==1 ? " mile, " : " miles, ")+Integer.toString(dFeet)+" ft";
					}
					else
					{
						str = new DecimalFormat("###.#").format(distance/5280.0)+" miles";
					}
				}
			}	
			
			return str;
		}

		/**
		 * Distance and speed must use matching units (the caller passes metres and m/s), and a
		 * zero in either gives "?". Example: 4000 m at 5 m/s is 800 s, giving "13 mins"; 90 s
		 * gives "1 min, 30 secs", because seconds appear only when exactly one minute is left;
		 * 7500 s gives "2 hours, 5 mins".
		 */
		public String ComputeETA(double dDistance, double dSpeed)
		{
			String strETA = "?";
			
			if (dDistance != 0.0 && dSpeed != 0.0)
			{
				double dSeconds = dDistance/dSpeed;
				int nHours = (int)(dSeconds/3600.0);
				dSeconds -= nHours*3600.0;
				int nMins = (int)(dSeconds/60.0);
				dSeconds -= nMins*60.0;
				dSeconds += 0.5;
				int nSeconds = (int)dSeconds;
				strETA = nHours > 0 ?
					(nMins == 0 ? Integer.toString(nHours)+" hour"+(nHours==1 ? "" : "s") :
								   Integer.toString(nHours)+" hour"+(nHours==1 ? "" : "s")+", "+Integer.toString(nMins)+" min"+(nMins==1 ? "" : "s")) :
					nMins > 0 ?
					      (nMins == 1 && nSeconds > 0 ? Integer.toString(nMins)+" min"+(nMins==1 ? "" : "s")+", "+Integer.toString(nSeconds)+" sec"+(nSeconds==1 ? "" : "s") :
					    										Integer.toString(nMins)+" min"+(nMins==1 ? "" : "s")) :
						Integer.toString(nSeconds)+" sec"+(nSeconds==1 ? "" : "s");
			}
			
			return strETA;
		}

		// The main drawing routine
		@Override
		public void onDraw(Canvas c)
		{
			// Preferences are read again on every draw, so changes made elsewhere appear on the
			// next redraw.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        	boolean bMetric = prefs.getBoolean("Metric", true);
        	boolean bNauticalUnits = prefs.getBoolean("Nautical", false);
        	int nTextSize = prefs.getInt("TextSize", 15);
        	boolean bRoundWatch = prefs.getBoolean("RoundWatch", false);

        	SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);

    		double dSpeedInUnits = 1.0;
    		// Factors that convert stored km/h into knots or mph for display.
    		dSpeedInUnits = bMetric ? 1.0 : bNauticalUnits ? 0.539956803 : 0.621371192;
    		
    		double dDirectionOfTravel, dSpeedOfTravel, dTargetDistance, dTargetDirection;
    		dDirectionOfTravel = (sharedPref.getFloat("DirectionOfTravel", 0));
    		dSpeedOfTravel = (sharedPref.getFloat("SpeedOfTravel", 0));
        	dTargetDistance = (sharedPref.getFloat("TargetDistance", 0));
        	dTargetDirection = (sharedPref.getFloat("TargetDirection", 0));
        	String strTargetWaypoint = (sharedPref.getString("TargetWaypoint", ""));
        	
			// Get the bounds of the view
			Rect rc = c.getClipBounds();
			float width = rc.width();

			Paint whitePaint = new Paint();
		    whitePaint.setColor(Color.rgb(227, 239, 255));
			whitePaint.setStyle(Paint.Style.FILL);

		    Paint blackPaint = new Paint();
			blackPaint.setColor(Color.BLACK);
			blackPaint.setStyle(Paint.Style.FILL);

			Paint backgroundPaint = (m_bNightMode || m_bGotoBlackBackground) ? blackPaint : whitePaint;
			c.drawPaint(backgroundPaint);

		    Paint textPaint = new Paint();
		    textPaint.setColor(m_bNightMode ? Color.GRAY : m_bGotoBlackBackground ? Color.WHITE : Color.BLACK);
		    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		    textPaint.setTextSize((float)(nTextSize + (bRoundWatch ? 12 : 14)));
		    textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		    
		    // Paint used for the direction arrow
			Paint redfgPaint = new Paint();
		    redfgPaint.setColor(Color.BLACK);
		    redfgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		    redfgPaint.setStrokeWidth(5.0F);
		    redfgPaint.setStrokeCap(Paint.Cap.ROUND);

    		boolean bAccurateOdometer = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ShowAccurateOdometer", true);
    		// Converts metres to feet for the non-metric formats, which DistanceString expects.
    		String strDistanceToTarget = DistanceString(dTargetDistance * (bMetric ? 1.0 : 3.2808333333464565), bMetric, bNauticalUnits, bAccurateOdometer);
        	// At 3 km/h or less the screen shows a heading to follow rather than speed and ETA.
        	boolean bHeadMode = dSpeedOfTravel <= 3.0;
        	
        	double dMagOffset = m_bGotoUseMag ? m_dMagDeclination : 0.0;
        	
        	String strMode = "";
        	String strETA = "";
        	if (bHeadMode)
        	{
                // The target direction is adjusted by the declination when magnetic bearings are
                // on, rounded, and wrapped once if negative. Example: target 10 with declination
                // 15 gives (int)(-4.5) = -4, shown as 356.
                int DestHeading = (int)(dTargetDirection-dMagOffset+0.5);
                if (DestHeading < 0)
                {
                	DestHeading += 360;
                }
                
                strMode = "Head "+Integer.toString(DestHeading)+"\u00B0";
                
            	// "(mag)" is shown only when magnetic mode is on and a declination is set.
            	strMode += (m_bGotoUseMag && m_dMagDeclination != 0.0) ? " (mag)" : " (true)";
    		}
    		else
    		{
                strMode = "Speed: " + Integer.toString((int)(dSpeedOfTravel*dSpeedInUnits+0.5));
                strMode += bMetric ? " km/h" : (bNauticalUnits ? " knots" : " mph");
            	
            	// Calculate an ETA (speed converted from km/h to m/s)
            	strETA = ComputeETA(dTargetDistance, dSpeedOfTravel/3.6);
            	strETA = "ETA: " + strETA;
        	}
        	
        	
			// Write out the distance and direction at the top
			Rect r = new Rect();
			// The height of "WAYPOINT" serves as the line unit for vertical placement, so the
			// layout scales with the text size, not the text shown.
			textPaint.getTextBounds("WAYPOINT", 0, 8, r);
			int textheight = r.height();
			
			Rect rcText = new Rect();
			textPaint.getTextBounds(strTargetWaypoint, 0, strTargetWaypoint.length(), rcText);
			// Lines are centred on the display width; the round-watch layout pushes them down a
			// line.
			c.drawText(strTargetWaypoint, (m_nDisplayWidth-rcText.width())/2, bRoundWatch ? 3*textheight : 2*textheight, textPaint);

			textPaint.getTextBounds(strDistanceToTarget, 0, strDistanceToTarget.length(), rcText);
			c.drawText(strDistanceToTarget, (m_nDisplayWidth-rcText.width())/2, bRoundWatch ? 4*textheight+textheight/2 : 4*textheight, textPaint);

			
			// Try to give the user an impression of 'heading' or 'steering' help
        	int X = m_nDisplayWidth/3;
        	int Y = m_nDisplayHeight/3;
        	float cx = (X + m_nImageWidth/2);
        	float cy = (Y + m_nImageWidth/2);

        	Matrix mx = new Matrix();
			mx.reset();
			// postRotate applies after the translation, so the card turns about its on-screen
			// centre.
			mx.setTranslate(X, Y);

			dMagOffset = m_bGotoUseMag ? m_dMagDeclination : 0.0;
        	
        	if (bHeadMode)
        	{
        		// In head mode the card turns against the live compass heading, with the
        		// declination added in true mode; otherwise it turns against the stored direction
        		// of travel, offset by the declination.
        		mx.postRotate((float)(-(m_dMagDirectionOfTravel + (m_bGotoUseMag ? 0 : m_dMagDeclination))), cx, cy);
        	}
        	else
        	{
        		mx.postRotate((float)(-(dDirectionOfTravel-dMagOffset)), cx, cy);
        	}
        	
        	if (m_bitmapCompass != null)
       		{
				c.drawBitmap(m_bitmapCompass, mx, null);
       		}
        	
			textPaint.getTextBounds(strMode, 0, strMode.length(), rcText);
			textheight = rcText.height();
			// Placed just below the compass card; the ETA line goes one further line down.
			c.drawText(strMode, (m_nDisplayWidth-rcText.width())/2, m_nImageWidth+Y+textheight+(bRoundWatch?0:textheight/2), textPaint);

			if (strETA.length() > 0)
			{
				textPaint.getTextBounds(strETA, 0, strETA.length(), rcText);
				c.drawText(strETA, (m_nDisplayWidth-rcText.width())/2, Y+m_nImageWidth + (bRoundWatch ? (2*textheight+textheight/2) : 3*textheight), textPaint);
			}
			
			// Arrow length is an eighth of the view width
			float dx = -width*0.5f / 4.0F;
			// dx is negative, so the tip lies above the centre; dy is the arrowhead's base, 9 px
			// back toward the centre, and the barbs sit 9 px to each side. Example: width 480
			// gives dx = -60 and dy = -51.
			float dy = dx+9.0F;
			
			double theta;			

 			if (bHeadMode)
			{
				// The arrow's angle from screen-up, in radians. Example: target 90° and heading
				// 60° with zero declination gives 30°, so the arrow tilts clockwise.
				theta = (dTargetDirection-m_dMagDirectionOfTravel-m_dMagDeclination)*Math.PI/180.0;
			}
			else
			{
				theta = (dTargetDirection-dDirectionOfTravel)*Math.PI/180.0;
			}

 			// Original coordinates represent an arrow pointing directly upwards
 			double ox = 0.0;
 			double oy = dx;
 			// Standard 2D rotation of (ox, oy) by theta, then shifted to the card centre; with
 			// screen y pointing down, a positive theta turns the arrow clockwise.
 			float startX = (float)(ox*Math.cos(theta)-oy*Math.sin(theta))+cx;
 			float startY = (float)(ox*Math.sin(theta)+oy*Math.cos(theta))+cy;
 			
 			ox = -9.0F;
 			float arrowX = (float)(ox*Math.cos(theta)-dy*Math.sin(theta))+cx;
 			float arrowY = (float)(ox*Math.sin(theta)+dy*Math.cos(theta))+cy;
 			float arrowX2 = (float)(9.0F*Math.cos(theta)-dy*Math.sin(theta))+cx;
 			float arrowY2 = (float)(9.0F*Math.sin(theta)+dy*Math.cos(theta))+cy;

			// A small hub dot, a shaft from the centre to the tip, and two barb lines form the
			// arrow.
			c.drawCircle(cx, cy, 2.0F, redfgPaint);
			c.drawLine(cx, cy, startX, startY, redfgPaint);
			c.drawLine(startX, startY, arrowX, arrowY, redfgPaint);
			c.drawLine(startX, startY, arrowX2, arrowY2, redfgPaint);
		}
	}

}
