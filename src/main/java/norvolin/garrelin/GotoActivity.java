/*
 * Shows a full-screen goto display that points toward a target waypoint, using the target's
 * distance and bearing and the current direction and speed of travel, all read from a private
 * "GotoMapPref" preference store. onCreate caches display settings and the screen size and loads
 * two scaled compass images. It then sets a Panel as the content view and starts a handler task
 * that every second invalidates the panel and runs a one-shot proximity vibration alert.
 * Panel.onDraw rebuilds the whole screen from preferences on every pass, so new target data
 * appears on the next tick or on resume. The loop stops only through removeCallbacks on Back or in
 * onDestroy.
 */
package norvolin.garrelin;

import android.app.Activity;
import android.content.Context;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class GotoActivity  extends Activity {

    /**
     * Set as the content view; the timer task and onResume invalidate it to force onDraw.
     */
    Panel m_panel;

    /**
     * Display height minus a density-based allowance; onDraw uses one third of it as the top edge
     * of the compass image.
     */
    int  	m_nDisplayHeight;
    int  	m_nDisplayWidth;
    /**
     * Side of the square compass bitmaps, one third of display width, e.g. a 480 px wide display
     * gives 160 px.
     */
    int  	m_nImageWidth;

    boolean m_bGotoUseMag;          // use magnetic bearing for goto pointer rather than true bearing
    /**
     * Read once in onCreate and subtracted from bearings only while m_bGotoUseMag is true.
     */
    double  m_dMagDeclination;      // magnetic declination at current location
    boolean m_bGotoBlackBackground; // show white text on black background

    Bitmap m_bitmapCompass;    // compass image used for Goto screen
    /**
     * onDraw draws this one at or below 2 km/h and the colour one above. Either may stay null if
     * its asset fails to load, and onDraw then skips it.
     */
    Bitmap m_bitmapCompassBW;  // monochrome version

    /**
     * The handler and the self-rescheduling task drive the one-second refresh; the same Runnable
     * object must be passed to removeCallbacks to stop the loop.
     */
    Handler m_handler;
    Runnable m_rUpdateTimeTask;

    /**
     * Read in onCreate and flipped by ToggleNightMode; when set, onDraw uses a black background
     * with gray text.
     */
    boolean  m_bNightMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These four values are cached in fields at creation, whereas onDraw rereads units, text
        // size and watch layout on every pass.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        m_dMagDeclination = prefs.getFloat("MagDeclination", 0);

        m_bGotoBlackBackground = prefs.getBoolean("GotoBlackBackground", true);
        m_bNightMode = prefs.getBoolean("NightMode", false);
        m_bGotoUseMag = prefs.getBoolean("GotoUseMag", true);

        int nTextSize = prefs.getInt("TextSize", 15);

        //
        // Remove title bar
        //
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //
        // Keep screen always on
        //
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The title-bar request above must come before setContentView, which Android requires for
        // window features.
        m_panel = new Panel(this);
        setContentView(m_panel);

        // Full display size in pixels; text is centred on this width, not on the canvas clip
        // width.
        Display display = getWindowManager().getDefaultDisplay();
        m_nDisplayWidth = display.getWidth();
        m_nDisplayHeight = display.getHeight();

        m_nImageWidth = m_nDisplayWidth / 3;

        //
        // Compensate display height for status bar etc based on screen resolution
        //
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Subtracts a fixed allowance per density bucket, e.g. a medium-density 800 px display
        // leaves 752; densities not listed keep the full height.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                m_nDisplayHeight -= 36;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                m_nDisplayHeight -= 48;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                m_nDisplayHeight -= 72;
                break;
        }

        //
        // Load compass image
        //
        AssetManager am = getAssets();

        InputStream is;
        try {
            is = am.open("CompassFaceForGoto.png");
            Bitmap bmTempCompass = BitmapFactory.decodeStream(is);
            if (bmTempCompass != null) {
                m_bitmapCompass = Bitmap.createScaledBitmap(bmTempCompass, m_nImageWidth, m_nImageWidth, true);
            }
            is = am.open("CompassFaceBWForGoto.png");
            Bitmap bmTempCompassBW = BitmapFactory.decodeStream(is);
            if (bmTempCompassBW != null) {
                m_bitmapCompassBW = Bitmap.createScaledBitmap(bmTempCompassBW, m_nImageWidth, m_nImageWidth, true);
            }
        } catch (IOException e) {
        }
        // Created on the main thread in onCreate, so the posted task runs on the UI thread and may
        // invalidate the view directly.
        m_handler = new Handler();

        //
        // Task that updates time every second
        //
        m_rUpdateTimeTask = new Runnable() {

            public void run() {

                // invalidate only schedules onDraw, which then reads fresh preference values
                // itself.
                m_panel.invalidate();

                // Check whether we are in proximity of a goto target
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("GotoMapPref", Activity.MODE_PRIVATE);
                // Distance to the target in meters as stored by other code; a missing key reads as
                // 0, which falls inside the 50 m trigger range.
                double dTargetDistance = prefs.getFloat("TargetDistance", 0);

                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // ProxAlertSounded gives hysteresis: the alert fires once on coming under 50 m and
                // re-arms only beyond 100 m. E.g. 40 m fires, 70 m does nothing, 120 m clears the
                // flag, and 45 m fires again.
                if (prefs.getBoolean("UseProxAlert", false)) {
                    if (prefs.getBoolean("ProxAlertSounded", false)) {
                        if (dTargetDistance > 100) {
                            // We have gone out of prox range - we can sound again
                            SharedPreferences.Editor ed = prefs.edit();
                            ed.putBoolean("ProxAlertSounded", false);
                            // commit writes synchronously, so the next tick sees the updated flag.
                            ed.commit();
                        }
                    } else {  // Not already sounded
                        if (dTargetDistance < 50) {
                            SharedPreferences.Editor ed = prefs.edit();
                            ed.putBoolean("ProxAlertSounded", true);
                            ed.commit();

                            //
                            // Wake the device so that vibration occurs even if the screen is off
                            // We will use three groups of three buzzes to make this unique
                            //
                            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when
                            // acquired; the lock is released once vibrate has been called.
                            PowerManager.WakeLock w = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ProximityAlarm");
                            w.acquire();

                            // Vibrate the mobile phone in a distinctive pattern (see below)
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            // Off and on durations in ms, starting with the off delay: three 200
                            // ms buzzes with 250 ms gaps per group and 1000 ms between groups,
                            // 5300 ms in total.
                            long[] pattern = {
                                    0,      // Start immediately
                                    200, 250,  // Buzz-silence-buzz-silence
                                    200, 250,
                                    200, 1000,

                                    200, 250,  // Buzz-silence-buzz-silence
                                    200, 250,
                                    200, 1000,

                                    200, 250,  // Buzz-silence-buzz-silence
                                    200, 250,
                                    200};

                            // -1 means don't repeat
                            v.vibrate(pattern, -1);

                            w.release();
                        }
                    }
                }

                // The task reschedules itself every 1000 ms. The loop stops only when
                // removeCallbacks is called, which happens on the Back key and in onDestroy.
                m_handler.postDelayed(this, 1000);

            }
        };

        // Removing first keeps a single pending copy of the task; the first tick runs one second
        // after creation.
        m_handler.removeCallbacks(m_rUpdateTimeTask);
        m_handler.postDelayed(m_rUpdateTimeTask, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops the loop so no tick touches the panel or preferences after the activity is gone.
        m_handler.removeCallbacks(m_rUpdateTimeTask);
        super.onDestroy();

    }

    //
    // Handle Back key
    //

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Stops the refresh before default Back handling closes the activity; the second
            // removeCallbacks in onDestroy then finds nothing pending.
            m_handler.removeCallbacks(m_rUpdateTimeTask);

        }

        // Returning the superclass result keeps the default Back behaviour.
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Inverts the stored flag rather than the field, so the field and stored value match
     * afterwards. The change is committed synchronously and announced with a toast.
     */
    public void ToggleNightMode(View view) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        m_bNightMode = !prefs.getBoolean("NightMode", false);  // Note that reading happens in onCreate()

        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("NightMode", m_bNightMode);
        ed.commit();

        Toast.makeText(view.getContext(), m_bNightMode ? "Night mode" : "Day mode",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Switches between magnetic and true bearings. onDraw subtracts m_dMagDeclination from the
     * compass rotation and the heading text only when the new value is true.
     */
    public void ToggleTrueMag(View view) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        m_bGotoUseMag = !prefs.getBoolean("GotoUseMag", true);  // Note that reading happens in onCreate()

        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("GotoUseMag", m_bGotoUseMag);
        ed.commit();

        Toast.makeText(view.getContext(), m_bGotoUseMag ? "Goto using magnetic bearings" : "Goto using true bearings",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {

        m_panel.invalidate();  // Make sure we refresh in case the target has changed

        super.onResume();
    }

    /**
     * Draws the whole goto screen; it keeps no state of its own and reads the outer activity's
     * fields and shared preferences on each draw.
     */
    class Panel extends View {
        public Panel(Context context) {
            super(context);
        }

        /**
         * Takes meters when metric and feet otherwise. Under 1000 m shows rounded meters, e.g.
         * 742.6 gives "743 m"; beyond that shows km with up to three or one decimals, e.g. 2345
         * gives "2.345 km" or "2.3 km". Statute feet under 5280 show as feet; longer distances
         * show whole miles plus feet, e.g. 6000 gives "1 mile, 720 ft", or decimal miles.
         */
        String DistanceString (double dInDistance, boolean bMetric, boolean bNautical, boolean bAccurateOdometer) {

            double dDistance = dInDistance;  // Units in ft or meters

            String strDistance = "";
            String strUnits = "";

            if (bMetric) {
                if (dDistance < 1000) {
                    strDistance = Integer.toString((int) (dDistance + 0.5)) + " m";
                } else {
                    dDistance /= 1000;
                    strUnits = " km";
                    if (bAccurateOdometer) {
                        DecimalFormat df = new DecimalFormat("###.###");
                        strDistance = df.format(dDistance);
                    } else {
                        DecimalFormat df = new DecimalFormat("###.#");
                        strDistance = df.format(dDistance);
                    }
                    strDistance += strUnits;
                }
            } else {  // Imperial units
                if (bNautical) {
                    // Reached only when bMetric is false, and shows one decimal whatever
                    // bAccurateOdometer says.
                    dDistance /= 6076.12;  // Convert from ft to nautical miles
                    strUnits = " nm";
                    DecimalFormat df = new DecimalFormat("###.#");
                    strDistance = df.format(dDistance);
                    strDistance += strUnits;
                } else {
                    // Check whether we should show ft, or miles
                    if (dDistance < 5280) {
                        strUnits = " ft";
                        strDistance = Integer.toString((int) (dDistance + 0.5));
                        strDistance += strUnits;
                    } else {
                        if (bAccurateOdometer) {
                            int nWholeMiles = (int) (dDistance / 5280.0);
                            strUnits = "mile";
                            if (nWholeMiles != 1) strUnits += "s";
                            strUnits += ",";
                            strDistance = Integer.toString(nWholeMiles) + " " + strUnits + " ";
                            // Feet left over after the whole miles, rounded to the nearest foot.
                            double dAddTaskPercentage = dDistance - (nWholeMiles * 5280.0);
                            strDistance += Integer.toString((int) (dAddTaskPercentage + 0.5));
                            strDistance += " ft";
                        } else {
                            dDistance /= 5280.0;
                            strUnits = " miles";
                            DecimalFormat df = new DecimalFormat("###.#");
                            strDistance = df.format(dDistance);
                            strDistance += strUnits;
                        }
                    }
                }
            }
            return strDistance;

        }

        /**
         * Divides meters by meters per second and splits the seconds into hours and minutes by
         * truncation, rounding only the seconds. A zero distance or speed returns "?" rather than
         * dividing by zero.
         */
        public String ComputeETA(double dDistance, double dSpeedTOMetersSec) {
            String strETA = "";
            String strETAUnits = "";

            if ((dDistance == 0) || (dSpeedTOMetersSec == 0)) return "?";

            double dTOSeconds = (dDistance / dSpeedTOMetersSec);  // From now
            int nTOHours = (int) (dTOSeconds / 3600.0);
            int nTOMinutes = (int) ((dTOSeconds - (nTOHours * 3600.0)) / 60.0);
            // E.g. 9000 m at 2 m/s is 4500 s, which gives 1 hour, 15 minutes and 0 seconds, shown
            // as "1 hour, 15 mins".
            int nTOSeconds = (int) (dTOSeconds - (nTOHours * 3600.0) - (nTOMinutes * 60.0) + 0.5);

            // ETA  e.g., 2 hours, 25 mins

            if (nTOHours > 0) {
                strETAUnits = "hour";
                if (nTOHours != 1) strETAUnits += "s";

                if (nTOMinutes == 0) {
                    strETA = Integer.toString(nTOHours) + " " + strETAUnits;
                } else {
                    strETAUnits += ",";
                    strETA = Integer.toString(nTOHours) + " " + strETAUnits + " ";
                    strETAUnits = "min";
                    if (nTOMinutes != 1) strETAUnits += "s";
                    strETA += Integer.toString(nTOMinutes) + " " + strETAUnits;
                }
            } else {
                if (nTOMinutes > 0) {
                    strETAUnits = "min";
                    if (nTOMinutes != 1) strETAUnits += "s";

                    // Seconds are kept only for a one-minute result, e.g. 80 s gives "1 min, 20
                    // secs" but 135 s gives "2 mins".
                    if ((nTOMinutes == 1) && (nTOSeconds > 0)) {
                        strETAUnits += ",";
                        strETA = Integer.toString(nTOMinutes) + " " + strETAUnits + " ";
                        strETAUnits = "sec";
                        if (nTOSeconds != 1) strETAUnits += "s";
                        strETA += Integer.toString(nTOSeconds) + " " + strETAUnits;
                    } else {
                        strETA = Integer.toString(nTOMinutes) + " " + strETAUnits;
                    }
                } else {
                    strETAUnits = "sec";
                    if (nTOSeconds != 1) strETAUnits += "s";
                    strETA = Integer.toString(nTOSeconds) + " " + strETAUnits;
                }
            }
            return strETA;
        }

        @Override
        public void onDraw(Canvas canvas) {

            // Reread on every draw, unlike the fields cached in onCreate.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean bMetric = prefs.getBoolean("Metric", true);    // Metric or Imperial units
            boolean bNautical = prefs.getBoolean("Nautical", false);   // Nautical units
            int nTextSize = prefs.getInt("TextSize", 15);
            boolean bRoundWatch = prefs.getBoolean("RoundWatch", false);

            // Navigation values come from a separate private store; missing keys read as 0 or as
            // an empty waypoint name.
            SharedPreferences prefsMapPref = getApplicationContext().getSharedPreferences("GotoMapPref", Activity.MODE_PRIVATE);
            double dFactor = bMetric ? 1 : 3.2808333333464565;    // Factor to multiply by to convert meters to feet

            double dSpeedFactor = 1;
            if (!bMetric) dSpeedFactor = bNautical ? 0.539956803 : 0.621371192;   // factor to multiply by to convert km/h to knots or mph

            String strDistance = "";
            String strInfo = "";

            double dDirectionOfTravelDegrees = prefsMapPref.getFloat("DirectionOfTravel", 0);
            float fSpeedOfTravel = prefsMapPref.getFloat("SpeedOfTravel", 0);  // km/h

            double dTargetDistance = (double) prefsMapPref.getFloat("TargetDistance", 0);
            double dTargetDirection = (double) prefsMapPref.getFloat("TargetDirection", 0);
            String strTargetWaypoint = prefsMapPref.getString("TargetWaypoint", "");

            // Clip width sets only the arrow length; text placement uses the display width
            // captured in onCreate.
            Rect rectWindow = canvas.getClipBounds();
            int nScreenWidth = rectWindow.width();

            Paint paint = new Paint();  // For rectangles

            int nOffset = 0;

            float fScreenCenterX = nScreenWidth * 0.5f;  // Center from linear dimensions


            //
            // Fill the background
            //
            paint.setColor((m_bNightMode || m_bGotoBlackBackground) ? Color.BLACK : Color.rgb(0xE3, 0xEF, 0xFF));
            paint.setStyle(Paint.Style.FILL);

            // Draw rectangle on whole screen (black unless day mode with light background)
            canvas.drawPaint(paint);

            paint.setColor((m_bNightMode) ? Color.GRAY : (m_bGotoBlackBackground) ? Color.WHITE : Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);

            //
            // Create data fields
            //
            Paint paintText = new Paint();
            // Night mode takes precedence: gray text; otherwise white text on black or black text
            // on the light background.
            paintText.setColor((m_bNightMode) ? Color.GRAY : (m_bGotoBlackBackground) ? Color.WHITE : Color.BLACK);
            paintText.setStyle(Paint.Style.FILL_AND_STROKE);
            // Round watches add 12 px to the stored size instead of 14, so the default 15 gives 27
            // or 29.
            paintText.setTextSize(nTextSize + (bRoundWatch ? 12 : 14));
            Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            paintText.setTypeface(typeface);

            //
            // Create compass pointer
            //
            int nCompassPointerColor = Color.BLACK;

            // The target arrow is drawn in black in every mode, with round caps and 5 px strokes.
            Paint paint3d = new Paint();  // For drawing the target arrow
            paint3d.setColor(nCompassPointerColor);
            paint3d.setStyle(Paint.Style.FILL_AND_STROKE);
            paint3d.setStrokeWidth(5);
            paint3d.setStrokeCap(Paint.Cap.ROUND);

            // Measure text line height
            strInfo = "WAYPOINT";
            Rect bound = new Rect();
            paintText.getTextBounds(strInfo, 0, strInfo.length(), bound);
            // The height of a fixed capital-letter sample serves as the line unit, so row spacing
            // does not depend on the letters in the waypoint name.
            int nInfoHeight = bound.height();

            // Display waypoint
            paintText.getTextBounds(strTargetWaypoint, 0, strTargetWaypoint.length(), bound);
            // Centres horizontally; a name wider than the display gives a negative offset and is
            // clipped at both sides.
            nOffset = (m_nDisplayWidth - bound.width()) / 2;
            canvas.drawText(strTargetWaypoint, nOffset, bRoundWatch ? (3 * nInfoHeight) : (2 * nInfoHeight), paintText);

            // Distance
            strDistance = DistanceString(dTargetDistance * dFactor, bMetric, bNautical, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ShowAccurateOdometer", true));
            // The target distance is stored in meters and becomes feet via dFactor when imperial;
            // the precision flag defaults to true.
            paintText.getTextBounds(strDistance, 0, strDistance.length(), bound);
            canvas.drawText(strDistance, (m_nDisplayWidth - bound.width()) / 2, bRoundWatch ? (nInfoHeight * 4 + nInfoHeight / 2) : (nInfoHeight * 4), paintText);

            // The image's top-left corner sits one third across and one third down the screen.
            int compassX = m_nDisplayWidth / 3;
            int compassY = m_nDisplayHeight / 3;

            // cX, cY is the image centre, the pivot for both the card rotation and the arrow; the
            // halving is integer division, e.g. 161 gives 80.
            float cX = m_nImageWidth / 2 + compassX;
            float cY = m_nImageWidth / 2 + compassY;

            //
            // Rotate compass image to the direction of travel
            //
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.setTranslate(compassX, compassY);
            // setTranslate then postRotate places the image first and then turns it about its
            // centre, opposite to the direction of travel, minus the declination when magnetic
            // bearings are on.
            matrix.postRotate((float) -(dDirectionOfTravelDegrees - (m_bGotoUseMag ? m_dMagDeclination : 0)), cX, cY);

            // At or below 2 km/h the monochrome card and a bearing line are shown; above that, the
            // colour card with speed and ETA.
            if (fSpeedOfTravel <= 2) {
                if (m_bitmapCompassBW != null)
                    canvas.drawBitmap(m_bitmapCompassBW, matrix, null);
            } else if (m_bitmapCompass != null) {
                canvas.drawBitmap(m_bitmapCompass, matrix, null);
            }

            String strETA = "";

            if (fSpeedOfTravel <= 2) {
                double dDeclination = m_bGotoUseMag ? m_dMagDeclination : 0;
                // Removes the declination, rounds and wraps once into range, e.g. target 5.0 with
                // declination 12.6 gives -7, shown as 353.
                int nDegrees = (int) (dTargetDirection - dDeclination + 0.5);
                if (nDegrees < 0) nDegrees += 360;
                String strDegrees = Integer.toString(nDegrees);
                strInfo = "Head " + strDegrees + "\u00b0";
                // "(mag)" appears only with magnetic bearings on and a nonzero declination;
                // otherwise the value equals the true bearing and is labelled "(true)".
                if (m_bGotoUseMag && (m_dMagDeclination != 0))
                    strInfo += " (mag)";
                else
                    strInfo += " (true)";

                //
                // Draw directional information under arrow
                //
                paintText.getTextBounds(strInfo, 0, strInfo.length(), bound);
                nInfoHeight = bound.height();
                // The line sits below the image, half a line lower on non-round screens.
                canvas.drawText(strInfo, (m_nDisplayWidth - bound.width()) / 2, compassY + m_nImageWidth + nInfoHeight + (bRoundWatch ? 0 : nInfoHeight / 2), paintText);

            } else {  // fSpeedOfTravel > 2

                // Show Speed information
                strInfo = "Speed: ";
                // Speed is stored in km/h and scaled to knots or mph before rounding, e.g. 50 km/h
                // imperial gives 31 mph.
                strInfo += Integer.toString((int) (fSpeedOfTravel * dSpeedFactor + 0.5));
                strInfo += (bMetric ? " km/h" : (bNautical ? " knots" : " mph"));

                //
                // Draw directional information under arrow
                //
                paintText.getTextBounds(strInfo, 0, strInfo.length(), bound);
                nInfoHeight = bound.height();
                // nInfoHeight now holds this line's height and sets the spacing of the ETA line.
                canvas.drawText(strInfo, (m_nDisplayWidth - bound.width()) / 2, compassY + m_nImageWidth + nInfoHeight + (bRoundWatch ? 0 : nInfoHeight / 2), paintText);

                // Compute estimated time to destination (speed converted to meters/second)
                strETA = "ETA: " + ComputeETA(dTargetDistance, fSpeedOfTravel / 3.6);

                if (strETA.length() > 0) {
                    //
                    // Draw task estimate below speed line
                    //
                    paintText.getTextBounds(strETA, 0, strETA.length(), bound);
                    // Two and a half line heights below the image on round watches, three
                    // otherwise; ComputeETA received meters and km/h divided by 3.6, i.e. m/s.
                    canvas.drawText(strETA, (m_nDisplayWidth - bound.width()) / 2, compassY + m_nImageWidth + (bRoundWatch ? (2 * nInfoHeight + nInfoHeight / 2) : 3 * nInfoHeight), paintText);
                }
            }

            // Arrow length depends on screen width
            float fArrowTipOffset = -fScreenCenterX / 4.0f;
            // The tip sits above the centre by a quarter of half the clip width, and the wings
            // start 9 px back and 9 px to each side. E.g. a 480 px clip gives the tip at y -60 and
            // the wings at y -51.
            float fArrowWingOffset = fArrowTipOffset + 9;

            int nArrowWidthPixeld = 9;
            // Relative bearing: target direction minus travel direction, e.g. target 90 and travel
            // 30 turn the arrow 60 degrees clockwise; declination cancels out here.
            double dAngle = (dTargetDirection - dDirectionOfTravelDegrees) * Math.PI / 180;  // Degrees to radians

            float dHeadX = 0;
            float dHeadY = fArrowTipOffset;
            // Standard 2D rotation of each offset by dAngle, then a shift to the centre; screen y
            // grows downward, so positive angles turn clockwise.
            float dX = (float) (Math.cos(dAngle) * dHeadX - Math.sin(dAngle) * dHeadY) + cX;
            float dY = (float) (Math.sin(dAngle) * dHeadX + Math.cos(dAngle) * dHeadY) + cY;

            dHeadX = -nArrowWidthPixeld;
            dHeadY = fArrowWingOffset;
            float dXWing1 = (float) (Math.cos(dAngle) * dHeadX - Math.sin(dAngle) * dHeadY) + cX;
            float dYWing1 = (float) (Math.sin(dAngle) * dHeadX + Math.cos(dAngle) * dHeadY) + cY;

            dHeadX = nArrowWidthPixeld;
            float dXWing2 = (float) (Math.cos(dAngle) * dHeadX - Math.sin(dAngle) * dHeadY) + cX;
            float dYWing2 = (float) (Math.sin(dAngle) * dHeadX + Math.cos(dAngle) * dHeadY) + cY;

            // A small dot marks the pivot; the shaft and two wing strokes form an open arrowhead.
            canvas.drawCircle(cX, cY, 2, paint3d);

            canvas.drawLine(cX, cY, dX, dY, paint3d);  // Line to tip

            canvas.drawLine(dX, dY, dXWing1, dYWing1, paint3d);  // Line to start of left wing
            canvas.drawLine(dX, dY, dXWing2, dYWing2, paint3d);  // Line to start of right wing
        }
    }
}
