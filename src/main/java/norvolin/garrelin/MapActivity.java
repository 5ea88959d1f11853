/*
 * Shows a pannable, zoomable map on a wearable screen. It plots the stored waypoints, the last
 * known position and a breadcrumb track, and adds a distance scale bar and a north arrow. Points
 * are read from shared preferences. DetermineDataExtents sets the world origin and range from
 * their bounding box and zeroes the scale, and the next onDraw sees that zero and fits the range
 * to the screen width and centres the view. Longitude and latitude become pixels through a shared
 * origin, an offset and one pixels-per-degree scale, which the touch listener changes through
 * PanMap and ZoomMap before invalidating the panel. A handler redraws every five seconds while the
 * activity is resumed, and a long press brings up the dismiss overlay.
 */
package norvolin.garrelin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.wearable.view.DismissOverlayView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * View state lives in plain fields shared by the touch listener, the panel's onDraw and the zoom
 * and pan helpers; all of these run on the UI thread.
 */
public class MapActivity extends Activity
{

    Panel m_panel;
    // Create an overlay that fades in when needed
    private DismissOverlayView mDismissOverlay;
    // Create a container to add the overlay and other views
    private RelativeLayout mViewGroup;
    private GestureDetector mDetector;
    /**
     * Rebuilt from preferences both by DetermineDataExtents and on every draw; when a last
     * location is stored, its entry is appended last under the name "***".
     */
    ArrayList<Waypoint> m_waypoints;
    boolean m_bClicked;
    /**
     * World-degree shifts added to a point's longitude and latitude before scaling; panning
     * changes only these, while ZoomMap moves the origin instead.
     */
    double m_dXOffset, m_dYOffset;
    /**
     * The origin starts at the minimum longitude and latitude of the data, range X is the
     * longitude span across the screen width, and world-to-screen is pixels per degree on both
     * axes; a zero scale tells onDraw to fit the range to the screen on its next pass, and the min
     * and max ranges bound ZoomMap.
     */
    double m_dMapOriginX, m_dMapOriginY, m_dMapWorldRangeX, m_dMaxWorldRangeX, m_dMinWorldRangeX, m_dMapWorldToScreen, m_dScreenWidthPixels, m_dScreenHeightPixels;
    /**
     * Set once a last location is found and never cleared in this class; m_dCurrentX holds its
     * longitude and m_dCurrentY its latitude.
     */
    boolean m_bHaveCurrentXY;
    double m_dCurrentX, m_dCurrentY;
    /**
     * The five-second redraw loop keeps running only while m_handler is non-null.
     */
    Handler m_handler;
    Runnable m_rUpdateTimeTask;


    /**
     * The overlay is added before the panel and then brought back to the front, so the long-press
     * overlay covers the map. The initial scale of 1.0 is replaced with 0 by DetermineDataExtents
     * below, so the first draw performs the fit-and-centre setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDismissOverlay = new DismissOverlayView(this);
        // Instantiate our GestureDetector.
        mDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent ev) {
                mDismissOverlay.show();
            }
        });
        mViewGroup = new RelativeLayout(this);
        setContentView(mViewGroup);
        mViewGroup.addView(mDismissOverlay, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        m_panel = new Panel(this);
        mViewGroup.addView(m_panel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mViewGroup.bringChildToFront(mDismissOverlay);
        mDismissOverlay.setIntroText("Long press to exit map");
        mDismissOverlay.showIntroIfNecessary();
        m_bClicked = false;
        m_dXOffset = 0.0;
        m_dYOffset = 0.0;
        m_dMapOriginX = 0.0;
        m_dMapOriginY = 0.0;
        m_dMapWorldRangeX = 0.0;
        m_dMaxWorldRangeX = 0.0;
        m_dMinWorldRangeX = 0.0;
        m_dMapWorldToScreen = 1.0;
        m_dScreenWidthPixels = 0.0;
        m_dScreenHeightPixels = 0.0;
        m_bHaveCurrentXY = false;
        m_dCurrentX = 0.0;
        m_dCurrentY = 0.0;
        DetermineDataExtents();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The display stays on while this window is visible, so the map does not dim between the
        // periodic redraws.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_panel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking removes the pointer-index bits, so a second finger going down or up
                // matches the POINTER cases whichever index it has.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Start of a one-finger drag: the touch point is remembered so the first
                        // move can compute a delta from it.
                        savedMatrix.set(matrix);
                        start_x = event.getX();
                        start_y = event.getY();
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_UP:
                    // Lifting any finger ends the gesture. After a pinch, the remaining finger
                    // does not pan until a fresh ACTION_DOWN.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(event);
                        // Zoom starts only when the two fingers are more than 10 pixels apart;
                        // otherwise mode stays DRAG and moves keep panning with the first pointer.
                        if (oldDist > 10f) {
                            savedMatrix.set(matrix);
                            mid_x = (event.getX(0) + event.getX(1)) / 2;
                            mid_y = (event.getY(0) + event.getY(1)) / 2;
                            mode = ZOOM;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            matrix.set(savedMatrix);
                            // The start point is reset after every move, so dx and dy are
                            // per-event deltas. For example, a 100-pixel move right at 1333.33
                            // pixels per degree shifts the view by 0.075 degrees.
                            float dx = event.getX() - start_x;
                            float dy = event.getY() - start_y;
                            matrix.postTranslate(dx, dy);
                            PanMap((double) dx, (double) dy);
                            m_bClicked = true;
                            m_fClickedX = event.getX();
                            m_fClickedY = event.getY();
                            m_panel.invalidate();
                            start_x = event.getX();
                            start_y = event.getY();
                        } else if (mode == ZOOM) {
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                matrix.set(savedMatrix);
                                // This is the ratio since the previous move, not since the pinch
                                // began; 100 to 110 pixels gives 1.1. Because oldDist is replaced
                                // below, successive ratios compound.
                                float scale = (newDist / oldDist);
                                matrix.postScale(scale, scale, mid_x, mid_y);
                                // ZoomMap may refuse a step that would leave the allowed range,
                                // but the listener still adopts the new distance and midpoint.
                                ZoomMap((double) scale, mid_x, mid_y);
                                m_panel.invalidate();
                                mid_x = (event.getX(0) + event.getX(1)) / 2;
                                mid_y = (event.getY(0) + event.getY(1)) / 2;
                                oldDist = newDist;
                            }
                        }
                        break;
                }

                // Every event also goes to the gesture detector so a long press is recognised
                // alongside dragging and zooming; returning true consumes the event so the rest of
                // the gesture keeps arriving.
                mDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Starts a redraw every five seconds so position, waypoint and breadcrumb changes written to
     * preferences appear without touch input. Each run reposts itself only while m_handler is
     * non-null, and onPause nulls it. The chain therefore ends at the first tick after pausing,
     * which still invalidates once.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        m_panel.invalidate();
        m_handler = new Handler();
        m_rUpdateTimeTask = new Runnable()
        {
            @Override
            public void run()
            {
                m_panel.invalidate();
                if (m_handler != null)
                {
                    // Specify time for making next action
                    m_handler.postDelayed(this, 1000*5);
                }
            }
        };
        m_handler.removeCallbacks(m_rUpdateTimeTask);
        m_handler.postDelayed(m_rUpdateTimeTask, 1000*5); // specify time for first action
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Nulling the field is what stops the repost loop; a callback already queued still runs
        // once and then finds it null.
        m_handler = null;
        m_rUpdateTimeTask = null;
    }

    // Zoom/Pan
    // transformation
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * The mode is DRAG after the first finger goes down, ZOOM after a second finger lands more
     * than 10 pixels away, and NONE after any finger lifts.
     */
    int mode = NONE;
    // Remember some things for zooming
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    float oldDist = 0f;
    /**
     * The start point is the previous touch position used for drag deltas; the mid point is the
     * pinch midpoint handed to ZoomMap.
     */
    float start_x = 0, start_y = 0, mid_x = 0, mid_y = 0;
    float m_fClickedX, m_fClickedY;
    // Determine the space between the first two fingers
    private float spacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1; offsets of 3 and 4 pixels give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    // create drawing canvas
    // MapActivity has this custom inner class
    class Panel extends View
    {
        /**
         * Panel re-reads every setting and point from preferences on each invalidate and redraws
         * the whole map, reading and sometimes updating the activity's view fields.
         */
        public Panel(Context context)
        {
            super(context);
        }

        /**
         * Turns a distance into a label. onDraw passes metres when bMetric is true and feet
         * otherwise, and bNautical is only consulted in the non-metric branch.
         */
        String DistanceString(double dDistance, boolean bMetric, boolean bNautical, boolean bDecimals)
        {
            String sModes = "?";
            // Anything beyond 2e9 in either sign gives "?".
            if (Math.abs(dDistance) > 1e10/5) // if dDistance is so big, it's not worth calculating ...
                return (sModes);
            if (bMetric)
            {
                if (dDistance < 1000.0)
                {
                    // Adding 0.5 before truncating rounds a positive value to the nearest unit, so
                    // 999.6 gives "1000 m".
                    sModes = Integer.toString((int) (dDistance + 0.5));
                    sModes += " m";
                } else {
                    // DecimalFormat drops trailing zeros and uses the default locale's separator:
                    // 1234 gives "1.2 km", or "1.234 km" with decimals, and 2000 gives "2 km".
                    if (bDecimals)
                        sModes = new DecimalFormat("###.###").format(dDistance / 1000.0);
                    else
                        sModes = new DecimalFormat("###.#").format(dDistance / 1000.0);
                    sModes += " km";
                }
            } else {
                if (bNautical)
                {
                    // Divides feet by 6076.12 with no small-distance branch, so 12152.24 gives "2
                    // nm" and short distances show as fractions.
                    sModes = new DecimalFormat("###.#").format(dDistance / 6076.12);
                    sModes += " nm";
                } else {
                    if (dDistance < 5280.0)
                    {
                        sModes = Integer.toString((int) (dDistance + 0.5));
                        sModes += " ft";
                    } else {
                        if (bDecimals)
                        {
                            // Splits the distance into whole miles and leftover rounded feet: 7920
                            // gives "1 mile, 2640 ft".
                            int iMiles = (int) (dDistance / 5280.0);
                            sModes = Integer.toString(iMiles);
                            if (iMiles == 1)
                                sModes += " mile";
                            else
                                sModes += " miles";
                            int iFeet = (int) (dDistance - iMiles * 5280.0 + 0.5);
                            sModes += ", " + Integer.toString(iFeet);
                            sModes += " ft";
                        } else {
                            // The unit is always plural here: 7920 gives "1.5 miles".
                            sModes = new DecimalFormat("###.#").format(dDistance / 5280.0);
                            sModes += " miles";
                        }
                    }
                }
            }
            return (sModes);
        }

        /**
         * Each pass loads the settings and points, recomputes the zoom-out limit, fits or
         * recentres the view when needed, and then draws the background, markers, track, scale bar
         * and north arrow. It finishes by applying any one-shot centre request from MapPref.
         */
        @Override
        public void onDraw(Canvas canvas)
        {
            boolean bMetric, bRoundWatch, bNautical, bShowBreadcrumbs, bThickTrackLog, bShowDirectionArrow;
            float fTextSize;

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // units of measure
            bMetric = sharedPref.getBoolean("Metric", true);
            // Nautical or not ? (only applies if bMetric = false)
            bNautical = sharedPref.getBoolean("Nautical", false);
            // Round Watch
            bRoundWatch = sharedPref.getBoolean("RoundWatch", false);
            // Text size
            fTextSize = (float) sharedPref.getInt("TextSize", 20);
            bShowBreadcrumbs = sharedPref.getBoolean("ShowBreadcrumbs", true);
            bThickTrackLog = sharedPref.getBoolean("ThickTrackLog", false);
            bShowDirectionArrow = sharedPref.getBoolean("ShowDirectionArrow", false);
            Rect rCanvasBounds = canvas.getClipBounds();
            int iCanvasWidth = rCanvasBounds.width();
            int iCanvasHeight = rCanvasBounds.height();
            double dWidth = (double) iCanvasWidth, dHeight = (double) iCanvasHeight;

            // Reloaded on every draw, like DetermineDataExtents, so waypoints added elsewhere
            // appear on the next periodic redraw; keys run WPT1 to WPTn.
            m_waypoints = new ArrayList<Waypoint>();
            // START include waypoints
            SharedPreferences sharedWptPref = getApplicationContext().getSharedPreferences("WaypointPref", Activity.MODE_PRIVATE);
            int iNofWpts = sharedWptPref.getInt("NofWaypoints", 0);
            if (iNofWpts > 0)
            {
                for (int i = 0; i < iNofWpts; i++)
                {
                    Waypoint thisWpt = new Waypoint();

                    thisWpt.sName = sharedWptPref.getString("WPT" + Integer.toString(i+1) + "Name", "Unknown");
                    thisWpt.dLatWGS84 = sharedWptPref.getFloat("WPT" + Integer.toString(i+1) + "Lat", 0);
                    thisWpt.dLonWGS84 = sharedWptPref.getFloat("WPT" + Integer.toString(i+1) + "Lon", 0);
                    thisWpt.dAlt = sharedWptPref.getFloat("WPT" + Integer.toString(i+1) + "Alt", 0.0f);
                    thisWpt.nTime = sharedWptPref.getLong("WPT" + Integer.toString(i+1) + "Time", 0);

                    m_waypoints.add(thisWpt);
                }
            }
            // add the 'last' location (*** waypoint)
            SharedPreferences mapPref = getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
            float fCurrentLatWGS84 = mapPref.getFloat("LastLat", 0.0f);
            float fCurrentLonWGS84 = mapPref.getFloat("LastLon", 0.0f);
            float fDirectionOfTravel = mapPref.getFloat("DirectionOfTravel", 0.0f);
            // A stored zero in either coordinate counts as no location, so a position exactly on
            // the equator or prime meridian is not added.
            if ((fCurrentLonWGS84 != 0.0f) && (fCurrentLatWGS84 != 0.0f))
            {
                Waypoint thisWpt = new Waypoint();
                thisWpt.sName = "***";
                thisWpt.dLatWGS84 = fCurrentLatWGS84;
                thisWpt.dLonWGS84 = fCurrentLonWGS84;
                thisWpt.dAlt = 0.0;
                thisWpt.nTime = 0;
                m_waypoints.add(thisWpt);
                // save as current X/Y so that it does not get 'lost' on the screen
                m_bHaveCurrentXY = true;
                m_dCurrentX = (double) fCurrentLonWGS84;
                m_dCurrentY = (double) fCurrentLatWGS84;
            }
            // END include waypoints
            // determine origin (smallest lat/lon), max lat/lon and deduce range
            double dWSMinX = 1.e6, dWSMaxX = -1.e6, dWSMinY = +1.e6, dWSMaxY = -1.e6;
            for (int i = 0; i < m_waypoints.size(); i++)
            {
                double dX, dY;
                dX = m_waypoints.get(i).dLonWGS84;
                dY = m_waypoints.get(i).dLatWGS84;
                if (dX < dWSMinX)
                    dWSMinX = dX;
                if (dX > dWSMaxX)
                    dWSMaxX = dX;
                if (dY < dWSMinY)
                    dWSMinY = dY;
                if (dY > dWSMaxY)
                    dWSMaxY = dY;
            }
            // Breadcrumbs
            int nBreadcrumbs = 0;
            // One-element placeholders keep the arrays defined when breadcrumbs are off;
            // nBreadcrumbs then stays 0, so they are never read.
            double[] dBCX = new double[0 + 1];
            double[] dBCY = new double[0 + 1];
            boolean[] bBCJoined = new boolean[0 + 1];
            if (bShowBreadcrumbs)
            {
                // retrieve breadcrumbs
                SharedPreferences sharedBreadcrumbPref = getApplicationContext().getSharedPreferences("BreadcrumbPref", Activity.MODE_PRIVATE);
                nBreadcrumbs = sharedBreadcrumbPref.getInt("NofBreadcrumbs", 0);
                dBCX = new double[nBreadcrumbs];
                dBCY = new double[nBreadcrumbs];
                bBCJoined = new boolean[nBreadcrumbs];
                for (int i = 0; i < nBreadcrumbs; i++)
                {
                    String sI = Integer.toString(i + 1);
                    dBCX[i] = (double) sharedBreadcrumbPref.getFloat("BCX" + sI, 0.0f);
                    dBCY[i] = (double) sharedBreadcrumbPref.getFloat("BCY" + sI, 0.0f);
                    // A breadcrumb stored with BCJ false starts a new track segment instead of
                    // joining the previous point.
                    bBCJoined[i] = sharedBreadcrumbPref.getBoolean("BCJ" + sI, true);
                    double dX, dY;
                    dX = dBCX[i];
                    dY = dBCY[i];
                    if (dX < dWSMinX)
                        dWSMinX = dX;
                    if (dX > dWSMaxX)
                        dWSMaxX = dX;
                    if (dY < dWSMinY)
                        dWSMinY = dY;
                    if (dY > dWSMaxY)
                        dWSMaxY = dY;
                }
            }
            // When every point shares one location, both spans become 0.10 degrees; the larger
            // span is used for the width range, so 0.1 by 0.05 becomes 0.1.
            double dRX = dWSMaxX - dWSMinX, dRY = dWSMaxY - dWSMinY;
            if ((dRX == 0.0) && (dRY == 0.0))
            {
                dRX = 0.10; // approx 10 km
                dRY = 0.10;
            }
            if (dRX <= dRY)
                dRX = dRY;
            // allow 3x data range to be displayed
            double dDataRangeX = 3 * dRX;
            // Recomputed from the current data on each draw, so the limit is 30 times the larger
            // span; 0.1 gives 3.0 degrees.
            m_dMaxWorldRangeX = dDataRangeX * 10; // zoom out to at most 10x the displayed data range
            m_dMinWorldRangeX = 0.000005; // smallest range (degrees) that can be zoomed in to
            // Only set up the scale and centre the first time through
            if (m_dMapWorldToScreen == 0.0)
            {
                m_dScreenWidthPixels = dWidth;
                m_dScreenHeightPixels = dHeight;
                // A 400-pixel width over a 0.3-degree range gives 1333.33 pixels per degree.
                m_dMapWorldToScreen = m_dScreenWidthPixels / m_dMapWorldRangeX;
                // centre map on either current X/Y or centre of extent bounds
                double dMapCentreX, dMapCentreY;
                if (m_bHaveCurrentXY)
                {
                    dMapCentreX = m_dCurrentX;
                    dMapCentreY = m_dCurrentY;
                } else {
                    dMapCentreX = m_dMapOriginX + m_dMapWorldRangeX / 2;
                    // The vertical world range is the horizontal range times height over width,
                    // because both axes share one scale.
                    dMapCentreY = m_dMapOriginY + m_dMapWorldRangeX * dHeight / dWidth / 2;
                }
                // adjust map offsets
                m_dXOffset = dWidth / 2 / m_dMapWorldToScreen - dMapCentreX + m_dMapOriginX;
                m_dYOffset = dHeight / 2 / m_dMapWorldToScreen - dMapCentreY + m_dMapOriginY;
            } else {
                // 'auto-centre map'
                if (sharedPref.getBoolean("AutoCentreMap", false))
                {
                    if (m_bHaveCurrentXY)
                    {
                        double dMapCentreX, dMapCentreY;
                        // adjust map offsets to current position
                        dMapCentreX = m_dCurrentX;
                        dMapCentreY = m_dCurrentY;
                        // adjust map offsets
                        m_dXOffset = dWidth / 2 / m_dMapWorldToScreen - dMapCentreX + m_dMapOriginX;
                        m_dYOffset = dHeight / 2 / m_dMapWorldToScreen - dMapCentreY + m_dMapOriginY;
                    }
                }
            }
            Paint paint;
            paint = new Paint();
            paint.setColor(Color.LTGRAY);
            paint.setStyle(Paint.Style.FILL);
            // fill screen with background colour
            canvas.drawPaint(paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(fTextSize);
            Paint paintRed;
            paintRed = new Paint();
            paintRed.setColor(Color.RED);
            paintRed.setStyle(Paint.Style.FILL);
            Paint paintTrack = new Paint();
            paintTrack.setDither(true);
            paintTrack.setColor(Color.RED);
            paintTrack.setStyle(Paint.Style.FILL_AND_STROKE);
            paintTrack.setStrokeJoin(Paint.Join.ROUND);
            paintTrack.setStrokeCap(Paint.Cap.ROUND);
            // The track line is drawn 4 pixels wide when ThickTrackLog is set and 2 pixels wide
            // otherwise.
            paintTrack.setStrokeWidth(bThickTrackLog ? 4.0f : 2.0f);
            Bitmap image;
            // Both bitmaps are decoded on every draw; the arrow is chosen when the direction of
            // travel should be shown.
            if (bShowDirectionArrow)
                image = BitmapFactory.decodeResource(getResources(), R.drawable.location_arrow_blue);
            else
                image = BitmapFactory.decodeResource(getResources(), R.drawable.location_icon);
            float fIconW = image.getWidth(), fIconH = image.getHeight();
            // used for waypoint markers
            Bitmap imageWP = BitmapFactory.decodeResource(getResources(), R.drawable.waypoint_icon);
            float fIconWWP = imageWP.getWidth(), fIconHWP = imageWP.getHeight();
            // With no points at all, the position icon is placed at screen centre as a fallback.
            if (m_waypoints.size() == 0)
            {
                // no waypoint - plot an icon to show current location
                float fXPx = (float) (dWidth/2) - fIconW/2;
                float fYPx = (float) (dHeight/2) - fIconH/2;
                if (bShowDirectionArrow)
                {
                    Matrix matrix = new Matrix();
                    // The rotation runs first so the arrow turns about its own centre, and the
                    // translation then moves the rotated bitmap into place; swapping the two would
                    // rotate it about a point away from the icon.
                    matrix.postRotate(fDirectionOfTravel, image.getWidth()/2, image.getHeight()/2);
                    matrix.postTranslate((int)fXPx, (int)fYPx);
                    canvas.drawBitmap(image, matrix, paint);
                } else
                    canvas.drawBitmap(image, fXPx, fYPx, paint);
            } else {
                for (int i = 0; i < m_waypoints.size(); i++)
                {
                    double dX, dY;
                    dX = m_waypoints.get(i).dLonWGS84;
                    dY = m_waypoints.get(i).dLatWGS84;
                    // work out canvas pixels
                    // longitude => x, latitude => y
                    double dXPx = (dX - m_dMapOriginX + m_dXOffset) * m_dMapWorldToScreen;
                    double dYPx = (dY - m_dMapOriginY + m_dYOffset) * m_dMapWorldToScreen;
                    // Y axis starts at top of canvas so reverse direction
                    dYPx = dHeight - dYPx;
                    // String literals are interned, so this reference test matches the entry
                    // created with the "***" literal above.
                    if (m_waypoints.get(i).sName == "***")
                    {
                        // centre the icon on the current position
                        float fXPxMkr = (float) dXPx - fIconW / 2.0f;
                        float fYPxMkr = (float) dYPx - fIconH / 2.0f;
                        if (bShowDirectionArrow)
                        {
                            // rotate the arrow to the direction of travel, then move it into place
                            Matrix matrix = new Matrix();
                            matrix.postRotate(fDirectionOfTravel, image.getWidth() / 2, image.getHeight() / 2);
                            matrix.postTranslate((int) fXPxMkr, (int) fYPxMkr);
                            canvas.drawBitmap(image, matrix, paint);
                        } else {
                            canvas.drawBitmap(image, fXPxMkr, fYPxMkr, paint);
                        }
                    } else {
                        // The waypoint icon sits above and right of the point, with its
                        // bottom-left corner on it; the name is drawn to the icon's right with its
                        // baseline at mid-icon height.
                        canvas.drawBitmap(imageWP, (float) dXPx, (float) dYPx-fIconHWP, paint);
                        canvas.drawText(m_waypoints.get(i).sName, (float) dXPx+fIconWWP, (float) dYPx-fIconHWP/2.0f, paint);
                    }
                }
            }
            // breadcrumbs
            if ((bShowBreadcrumbs) && (nBreadcrumbs > 0))
            {
                // Stays false until the first breadcrumb has been projected, so the first point
                // never draws a line.
                boolean bFirstBC = false;
                float fLastXPx = 0.0f, fLastYPx = 0.0f;
                for (int i = 0; i < nBreadcrumbs; i++)
                {
                    double dX, dY;
                    boolean bJoined;
                    dX = dBCX[i];
                    dY = dBCY[i];
                    bJoined = bBCJoined[i];
                    // work out canvas pixels
                    // longitude => x, latitude => y
                    double dXPx = (dX - m_dMapOriginX + m_dXOffset) * m_dMapWorldToScreen;
                    double dYPx = (dY - m_dMapOriginY + m_dYOffset) * m_dMapWorldToScreen;
                    // Y axis starts at top of canvas so reverse direction
                    dYPx = dHeight - dYPx;
                    // If i > 0 then this (or last) is considered to be part of track. If bJoined is true
                    // then draw a line, or leave it as a single point otherwise.
                    if ((i > 0) && (bJoined) && (bFirstBC) && ((fLastXPx != 0.0f) || (fLastYPx != 0.0f)))
                    {
                        // draw a line from this point to the last one
                        canvas.drawLine(fLastXPx, fLastYPx, (float) dXPx, (float) dYPx, paintTrack);
                    }
                    fLastXPx = (float) dXPx;
                    fLastYPx = (float) dYPx;
                    bFirstBC = true;
                }
            }

            String sText;

            {
                // width of half the map at its middle latitude, using the reduced latitude
                // to bring the spherical measure towards the ellipsoid
                double dCentreOfMapLat, dFactor;
                // This is the latitude at the vertical middle of the current range, the origin
                // plus half the vertical span.
                dCentreOfMapLat = (m_dMapOriginY + m_dMapWorldRangeX * dHeight / dWidth / 2.0);
                // metres per degree of longitude at this latitude
                dFactor = Math.cos(Math.atan(Math.tan(dCentreOfMapLat * Math.PI / 180.0) * 0.99664719)) * 111319.49079327357;
                // ... which is half of the width
                dFactor *= m_dMapWorldRangeX / 2.0;
                if (bMetric)
                    dFactor *= 1.0;
                else
                    dFactor *= 3.2808333333464565; // metres to feet
                double dDistance = dFactor;
                sText = DistanceString(dDistance, bMetric, bNautical, false);
            }
            float fXPx1, fXPx2, fYPx;
            Rect rect;
            // draw a line to indicate what the length of half of the horizontal map (screen) is
            fXPx1 = (float) (1.0 * dWidth / 4.0);
            fXPx2 = (float) (3.0 * dWidth / 4.0);
            // The bar sits at 0.85 of the height, or 0.82 when RoundWatch is set.
            fYPx = (float) (0.7 * dHeight + (dHeight * 0.3 / 2));
            if (bRoundWatch)
                fYPx = (float) (0.7 * dHeight + (dHeight * 0.3 / 2) * 8.0 / 10.0);
            canvas.drawLine(fXPx1, fYPx, fXPx2, fYPx, paint);
            // draw little 'crossing' lines
            canvas.drawLine(fXPx1, fYPx, fXPx1, fYPx-4, paint);
            canvas.drawLine(fXPx2, fYPx, fXPx2, fYPx-4, paint);
            rect = new Rect();
            paint.getTextBounds(sText, 0, sText.length(), rect);
            // The label is centred under the bar, one and a half text heights below it.
            canvas.drawText(sText, (fXPx1+fXPx2)/2-rect.width()/2, fYPx+3*rect.height()/2, paint);
            // north arrow
            {
                float fArrowYPx1 = 10.0f;
                // The 14-pixel floor sizes only the arrow; the text paint already took the
                // unclamped size.
                if (fTextSize < 14.0f)
                    fTextSize = 14.0f;
                // The triangle's apex is 10 pixels from the top and its base is at the text size,
                // with a half-width of a third of that size.
                float fArrowYPx0 = fTextSize;
                float fArrowXPx, fArrowXSpan;
                fArrowXPx = (fXPx1+fXPx2)/2;
                fArrowXSpan = fTextSize/3.0f;
                canvas.drawLine(fArrowXPx, fArrowYPx1, fArrowXPx-fArrowXSpan, fArrowYPx0, paint);
                canvas.drawLine(fArrowXPx, fArrowYPx1, fArrowXPx+fArrowXSpan, fArrowYPx0, paint);
                canvas.drawLine(fArrowXPx-fArrowXSpan, fArrowYPx0, fArrowXPx+fArrowXSpan, fArrowYPx0, paint);
                Path path = new Path();
                path.moveTo(fArrowXPx, fArrowYPx1);
                path.lineTo(fArrowXPx-fArrowXSpan, fArrowYPx0);
                path.lineTo(fArrowXPx+fArrowXSpan, fArrowYPx0);
                path.lineTo(fArrowXPx, fArrowYPx1);
                // The paint uses FILL style, so this path fills the triangle outlined by the three
                // lines above.
                canvas.drawPath(path, paint);
                rect = new Rect();
                sText = "N";
                paint.getTextBounds(sText, 0, sText.length(), rect);
                canvas.drawText(sText, fArrowXPx-rect.width()/2-2.0f, fArrowYPx0+3*rect.height()/2, paint);
            }
            SharedPreferences mapCfgPref = getApplicationContext().getSharedPreferences("MapPref", Activity.MODE_PRIVATE);
            // A one-shot request to centre on given coordinates: the offsets are set, a redraw is
            // queued, and the flag is cleared with a synchronous commit so later draws do not
            // repeat it.
            if (mapCfgPref.getBoolean("UseMapCentreLocation", false))
            {
                // received coordinates at centre of screen
                float fLat = mapCfgPref.getFloat("MapCentreLat", 0.0f);
                float fLon = mapCfgPref.getFloat("MapCentreLon", 0.0f);
                // adjust map offsets to received position
                m_dXOffset = dWidth / 2 / m_dMapWorldToScreen - (double) fLon + m_dMapOriginX;
                m_dYOffset = dHeight / 2 / m_dMapWorldToScreen - (double) fLat + m_dMapOriginY;
                invalidate(); // draw again with the new offsets
                SharedPreferences.Editor editor = mapCfgPref.edit();
                editor.putBoolean("UseMapCentreLocation", false);
                editor.commit();
            }
        }

    }

    /**
     * Reads the same sources as onDraw and fixes the drawing frame: the origin becomes the minimum
     * longitude and latitude, and the width range becomes three times the larger span. For
     * example, longitudes 10.0 to 10.1 and latitudes 50.0 to 50.05 give origin (10.0, 50.0), range
     * 0.3 and a zoom-out limit of 3.0. It zeroes the scale so the next onDraw refits.
     */
    public void DetermineDataExtents()
    {
        m_waypoints = new ArrayList<Waypoint>();
        // START include waypoints
        SharedPreferences sharedWptPref = getApplicationContext().getSharedPreferences("WaypointPref", Activity.MODE_PRIVATE);
        int iNofWpts = sharedWptPref.getInt("NofWaypoints", 0);
        if (iNofWpts > 0)
        {
            for (int i = 0; i < iNofWpts; i++)
            {
                Waypoint thisWpt = new Waypoint();

                thisWpt.sName = sharedWptPref.getString("WPT" + Integer.toString(i+1) + "Name", "Unknown");
                thisWpt.dLatWGS84 = sharedWptPref.getFloat("WPT" + Integer.toString(i+1) + "Lat", 0);
                thisWpt.dLonWGS84 = sharedWptPref.getFloat("WPT" + Integer.toString(i+1) + "Lon", 0);
                thisWpt.dAlt = sharedWptPref.getFloat("WPT" + Integer.toString(i+1) + "Alt", 0.0f);
                thisWpt.nTime = sharedWptPref.getLong("WPT" + Integer.toString(i+1) + "Time", 0);

                m_waypoints.add(thisWpt);
            }
        }
        // add the 'last' location (*** waypoint)
        SharedPreferences mapPref = getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
        float fCurrentLatWGS84 = mapPref.getFloat("LastLat", 0.0f);
        float fCurrentLonWGS84 = mapPref.getFloat("LastLon", 0.0f);
        float fDirectionOfTravel = mapPref.getFloat("DirectionOfTravel", 0.0f);
        // A zero in either stored coordinate is treated as no location, as in onDraw.
        if ((fCurrentLonWGS84 != 0.0f) && (fCurrentLatWGS84 != 0.0f))
        {
            Waypoint thisWpt = new Waypoint();
            thisWpt.sName = "***";
            thisWpt.dLatWGS84 = fCurrentLatWGS84;
            thisWpt.dLonWGS84 = fCurrentLonWGS84;
            thisWpt.dAlt = 0.0;
            thisWpt.nTime = 0;
            m_waypoints.add(thisWpt);
            // save as current X/Y so that it does not get 'lost' on the screen
            m_bHaveCurrentXY = true;
            m_dCurrentX = (double) fCurrentLonWGS84;
            m_dCurrentY = (double) fCurrentLatWGS84;
        }
        // END include waypoints
        // determine origin (smallest lat/lon), max lat/lon and deduce range
        double dWSMinX = 1.e6, dWSMaxX = -1.e6, dWSMinY = +1.e6, dWSMaxY = -1.e6;
        for (int i = 0; i < m_waypoints.size(); i++)
        {
            double dX, dY;
            dX = m_waypoints.get(i).dLonWGS84;
            dY = m_waypoints.get(i).dLatWGS84;
            if (dX < dWSMinX)
                dWSMinX = dX;
            if (dX > dWSMaxX)
                dWSMaxX = dX;
            if (dY < dWSMinY)
                dWSMinY = dY;
            if (dY > dWSMaxY)
                dWSMaxY = dY;
        }
        // Breadcrumbs
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean bShowBreadcrumbs = sharedPref.getBoolean("ShowBreadcrumbs", true);
        // Breadcrumbs count toward the extents only while they are shown, so hiding them can
        // shrink the fitted frame.
        if (bShowBreadcrumbs)
        {
            // retrieve breadcrumbs
            SharedPreferences sharedBreadcrumbPref = getApplicationContext().getSharedPreferences("BreadcrumbPref", Activity.MODE_PRIVATE);
            int nBreadcrumbs = sharedBreadcrumbPref.getInt("NofBreadcrumbs", 0);
            for (int i = 0; i < nBreadcrumbs; i++)
            {
                String sI = Integer.toString(i+1);
                double dX, dY;
                dX = (double) sharedBreadcrumbPref.getFloat("BCX" + sI, 0.0f);
                dY = (double) sharedBreadcrumbPref.getFloat("BCY" + sI, 0.0f);
                if (dX < dWSMinX)
                    dWSMinX = dX;
                if (dX > dWSMaxX)
                    dWSMaxX = dX;
                if (dY < dWSMinY)
                    dWSMinY = dY;
                if (dY > dWSMaxY)
                    dWSMaxY = dY;
            }
        }
        double dRX = dWSMaxX - dWSMinX, dRY = dWSMaxY - dWSMinY;
        // The same 0.10-degree fallback applies when all points share one location.
        if ((dRX == 0.0) && (dRY == 0.0))
        {
            dRX = 0.10; // approx 10 km
            dRY = 0.10;
        }
        if (dRX <= dRY)
            dRX = dRY;
        // adjust to allow 3x data range to be displayed
        m_dMapWorldRangeX = 3 * dRX;
        m_dMaxWorldRangeX = m_dMapWorldRangeX * 10; // zoom out to at most 10x the displayed data range
        m_dMinWorldRangeX = 0.000005; // smallest range (degrees) that can be zoomed in to
        // The origin is the bottom-left corner of the data box; ZoomMap later moves it, and
        // panning leaves it alone.
        m_dMapOriginX = dWSMinX;
        m_dMapOriginY = dWSMinY;
        // scale is set up on the next draw
        m_dMapWorldToScreen = 0.0;
    }



    /**
     * Recomputes the extents, which zeroes the scale, then searches for the "***" entry to set
     * offsets. The redraw it requests sees the zero scale and reruns the first-pass fit, which
     * centres on the current position when one is stored and otherwise on the box centre.
     */
    public void CentreMap()
    {
        // step 1 - get extents
        DetermineDataExtents();
        // step 2 - get screen dims
        int iCanvasWidth, iCanvasHeight;
        // The panel's laid-out size, which is 0 before the first layout.
        iCanvasWidth = m_panel.getWidth();
        iCanvasHeight = m_panel.getHeight();
        double dWidth = (double) iCanvasWidth, dHeight = (double) iCanvasHeight;
        // step 3 - centre
        for (int i = 0; i < m_waypoints.size(); i++)
        {
            if (m_waypoints.get(i).sName == "***")
            {
                // adjust map offsets to current position
                m_dXOffset = dWidth / 2 / m_dMapWorldToScreen - m_waypoints.get(i).dLonWGS84 + m_dMapOriginX;
                m_dYOffset = dHeight / 2 / m_dMapWorldToScreen - m_waypoints.get(i).dLatWGS84 + m_dMapOriginY;
                break;
            }
        }
        // step 4 - redraw
        m_panel.invalidate();
    }


    /**
     * Flips the ShowBreadcrumbs setting and confirms with a toast. No redraw is requested here, so
     * the change shows on the next draw, at the latest at the next five-second tick.
     */
    public void ShowHideBreadcrumbs(View v)
    {
        boolean bShowBreadcrumbs;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // toggle track log display
        bShowBreadcrumbs = !sharedPref.getBoolean("ShowBreadcrumbs", true);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("ShowBreadcrumbs", bShowBreadcrumbs);
        editor.commit();
        CharSequence text = bShowBreadcrumbs ? "Showing track logs" : "Hiding track logs";
        Toast toast = Toast.makeText(v.getContext(), text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Multiplies the pixels-per-degree scale by alpha and derives the new width range from the
     * screen width stored on the first draw. For example, 400 pixels at 1333.33 with alpha 2 gives
     * 2666.67 and a range of 0.15. An origin of 10.0 with range 0.3 has centre 10.15, so the new
     * origin becomes 10.075. Offsets are left unchanged.
     */
    void ZoomMap(double alpha, float fX, float fY)
    {
        // zoom factor, alpha
        double dMapWorldToScreen;
        double dMapOriginX, dMapOriginY, dMapWorldRangeX, dScreenWidthPixels, dScreenHeightPixels;
        double dNewMapWorldRangeX;
        boolean bCanZoom;

        dMapWorldToScreen = m_dMapWorldToScreen * alpha;
        dMapOriginX = m_dMapOriginX;
        dMapOriginY = m_dMapOriginY;
        dMapWorldRangeX = m_dMapWorldRangeX;

        dScreenWidthPixels = m_dScreenWidthPixels;
        dScreenHeightPixels = m_dScreenHeightPixels;
        dNewMapWorldRangeX = dScreenWidthPixels / dMapWorldToScreen;

        // A step that would go below the minimum or above the maximum range is ignored entirely,
        // leaving the scale, range and origin as they were.
        bCanZoom = (dNewMapWorldRangeX >= m_dMinWorldRangeX) && (dNewMapWorldRangeX <= m_dMaxWorldRangeX);

        if (bCanZoom)
        {
            m_dMapWorldToScreen = dMapWorldToScreen;
            m_dMapWorldRangeX = dNewMapWorldRangeX;
            // keep the centre of the previous range at the centre of the new range
            double dRangeCentreX = dMapOriginX + dMapWorldRangeX / 2.0;
            // The vertical centre uses the width range times the screen aspect ratio, because both
            // axes share the scale.
            double dRangeCentreY = dMapOriginY + dMapWorldRangeX * (dScreenHeightPixels / dScreenWidthPixels) / 2.0;
            m_dMapOriginX = dRangeCentreX - dNewMapWorldRangeX / 2.0;
            m_dMapOriginY = dRangeCentreY - dNewMapWorldRangeX * (dScreenHeightPixels / dScreenWidthPixels) / 2.0;
        }
    }

    /**
     * Converts a pixel drag into degrees of offset: 100 pixels at 1333.33 pixels per degree adds
     * 0.075. The Y delta is subtracted because screen Y grows downward while latitude grows
     * upward, so dragging down moves the map down.
     */
    void PanMap(double dDX, double dDY)
    {
        double dMapWorldToScreen;
        double dXOffset, dYOffset;
        dXOffset = m_dXOffset;
        dYOffset = m_dYOffset;
        dMapWorldToScreen = m_dMapWorldToScreen;

        m_dXOffset = dXOffset + dDX/dMapWorldToScreen;
        m_dYOffset = dYOffset - dDY/dMapWorldToScreen;
    }




};
