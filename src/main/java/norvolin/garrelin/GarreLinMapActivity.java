/*
 * Runs the map screen. The screen is a RouteOverlayView, and the pan, origin, span, scale and goto
 * fields it works from are public fields on this activity. This activity object is also passed to
 * the view, to a MapTouchListener and to a timed TaskRunnable. loadPoints gathers the waypoints,
 * an optional reference set and optional breadcrumbs. From their combined bounding box it puts the
 * origin at the south-west corner and sets the span to three times the box's longer side. Menu
 * items either reload the points and recentre on the stored last position, or flip a boolean
 * display preference and report the new state in a toast. onResume schedules a refresh five
 * seconds later, and onPause drops the handler and task references.
 */
package norvolin.garrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.internal.ads.StringHelper;

import java.util.ArrayList;

import app.widget.MapTouchListener;

import app.tasks.TaskRunnable;

import app.garrelin.ui.WaypointUtils;
import app.garrelin.ui.PositionFix;
import app.garrelin.ui.Waypoint;
import app.garrelin.ui.RouteOverlayView;

public class GarreLinMapActivity extends Activity {
	public RouteOverlayView mapView;
	
	/**
	 * Both matrices are final, so anything holding this activity always sees the same two Matrix
	 * instances.
	 */
	public final Matrix drawMatrix = new Matrix();
	public final Matrix tempMatrix = new Matrix();
	
	public int touchMode = 0;
	public float lastX = 0;
	public float lastY = 0;
	public float startDistance = 0;
	public float startScale = 0;
	public float startAngle = 0;
	
	/**
	 * originX/originY are the minimum longitude/latitude that loadPoints found, in degrees.
	 * panX/panY are changed here only by the reload_points recentring.
	 */
	public double panX;
	public double panY;
	public double originX;
	public double originY;
    /**
     * viewSpan is three times the wider side of the data extent, and maxViewSpan is ten times
     * viewSpan.
     */
    public double viewSpan;
	public double maxViewSpan;
	public double zoomStep;
	/**
	 * onCreate sets scale to 1, and the loadPoints call that follows sets it back to 0. The
	 * recentring in onOptionsItemSelected divides pixel positions by this value.
	 */
	public double scale;
	public double touchStartX;
	public double touchStartY;
	/**
	 * Only loadPoints sets hasGoto to true, and only when a nonzero last position is stored.
	 * loadPoints never clears it, so only onCreate resets it to false.
	 */
	public boolean hasGoto;
	public double gotoLongitude;
	public double gotoLatitude;
	
    /**
     * loadPoints replaces both lists on each call. waypoints may end with a "***" entry that
     * stands for the stored last position. referenceSet stays empty when ShowReferenceSet is off.
     */
    public ArrayList<Waypoint> waypoints;
    public ArrayList<Waypoint> referenceSet;
    
    /**
     * onResume creates both objects and onPause sets them to null.
     */
    public TaskRunnable refreshTask;
    public Handler refreshHandler;	
	
	// Distance between the first two touch pointers, 0 if fewer than two
	public static float pinchDistance(GarreLinMapActivity activity, MotionEvent event) {
		
        // Only pointers 0 and 1 are used; any further pointers are ignored. For example, pointers
        // at (0,0) and (3,4) give sqrt(9 + 16) = 5.
        if(event.getPointerCount() >= 2) {
            final float x = event.getX(0) - event.getX(1);
            final float y = event.getY(0) - event.getY(1);

            return (float)  Math.sqrt(x * x + y * y);
        }

        return 0;
	}
	
	/**
	 * Flips ShowBreadcrumbs, which defaults to true, and commits the change synchronously before
	 * the toast appears. The message is chosen from the old value, so a stored true produces
	 * "Hiding". Nothing is redrawn here; loadPoints reads this key the next time it runs.
	 */
	public void ShowHideBreadcrumbs(View view) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean showBreadcrumbs = sharedPref.getBoolean("ShowBreadcrumbs", true);
        
        // Store preference
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("ShowBreadcrumbs", !showBreadcrumbs);
        editor.commit();		
        
        // Notify user
        String msg;
        if(showBreadcrumbs)
        	msg = "Hiding track logs";
        else
        	msg = "Showing track logs";
        Toast.makeText(view.getContext(), msg, Toast.LENGTH_LONG).show(); 
	}
	
	/**
	 * Same toggle pattern as ShowHideBreadcrumbs, applied to ShowWaypoints, which also defaults to
	 * true.
	 */
	public void ShowHideWaypoints(View view) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean showWaypoints = sharedPref.getBoolean("ShowWaypoints", true);
        
        // Store preference
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("ShowWaypoints", !showWaypoints);
        editor.commit();		
        
        // Notify user
        String msg;
        if(showWaypoints)
        	msg = "Hiding waypoints";
        else
        	msg = "Showing waypoints";
        Toast.makeText(view.getContext(), msg, Toast.LENGTH_LONG).show(); 
	}

    /**
     * Rebuilds both point lists and recomputes the frame fields. The last position is stored as
     * floats, so it comes back with only float precision.
     */
    public final void loadPoints() {
    	double lat = 0;
    	double lon = 0;
    	float bearing = 0;

    	// Get current position
        waypoints = new ArrayList();
        int nofTargetPointsFiles = WaypointUtils.getWaypointCount(getApplicationContext(), true);
        if(nofTargetPointsFiles > 0)        
            waypoints = WaypointUtils.loadWaypoints(getApplicationContext(), true); 
        
        // Add position to the waypoint list
    	SharedPreferences prefs = getApplicationContext().getSharedPreferences("GotoMapPref", MODE_PRIVATE);
    	// Missing keys read as 0, which the check further down treats as no stored position.
    	lat = prefs.getFloat("LastLat", 0);
    	lon = prefs.getFloat("LastLon", 0);
    	bearing = prefs.getFloat("LastBearing", 0);

    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean showReferenceSet = sharedPref.getBoolean("ShowReferenceSet", true);
        boolean showBreadcrumbs = sharedPref.getBoolean("ShowBreadcrumbs", true);
        
        referenceSet = new ArrayList();
        if(showReferenceSet) {
	        int nofTargetPointsFiles2 = WaypointUtils.getWaypointCount(getApplicationContext(), false);
	        if(nofTargetPointsFiles2 > 0)        
	            referenceSet = WaypointUtils.loadWaypoints(getApplicationContext(), false); 
        }        
                	
    	// Both coordinates must be nonzero, so a stored position lying exactly on the equator or
    	// the prime meridian is not added. When the point is added, it is part of waypoints, so it
    	// widens the extent computed below.
    	if(lon != 0 && lat != 0) {
    		Waypoint anotherPoint = new Waypoint();
        	anotherPoint.name = "***";
    		anotherPoint.latitude = lat;
    		anotherPoint.longitude = lon;
    		anotherPoint.altitude = 0;
    		anotherPoint.time = 0;
    		waypoints.add(anotherPoint);
    		
    		hasGoto = true;
    		gotoLongitude = lon;
    		gotoLatitude = lat;
    	}

    	// Determine extent
    	double minLongitude = 1000000;
    	double maxLongitude = -1000000;
    	double minLatitude = 1000000;
    	double maxLatitude = -1000000;
    	for(int i=0; i<waypoints.size(); i++) {
    		double lon1 = waypoints.get(i).longitude;
    		double lat1 = waypoints.get(i).latitude;

            // track extremes
            if(lon1 < minLongitude) 
           	 	minLongitude = lon1;
            if(lon1 > maxLongitude) 
           	 	maxLongitude = lon1;
            if(lat1 < minLatitude) 
           	 	minLatitude = lat1;
            if(lat1 > maxLatitude) 
           	 	maxLatitude = lat1;
    	}

        // Reference points widen the extent only when ShowReferenceSet is on.
        if(showReferenceSet) {        
	    	for(int i=0; i<referenceSet.size(); i++) {
	    		double lon1 = referenceSet.get(i).longitude;
	    		double lat1 = referenceSet.get(i).latitude;
	
	            // track extremes
	            if(lon1 < minLongitude) 
	           	 	minLongitude = lon1;
	            if(lon1 > maxLongitude) 
	           	 	maxLongitude = lon1;
	            if(lat1 < minLatitude) 
	           	 	minLatitude = lat1;
	            if(lat1 > maxLatitude) 
	           	 	maxLatitude = lat1;
	    	}
        }

       	// Breadcrumbs only widen the extent and are not kept in a field. Reference-set breadcrumbs
       	// count only when both ShowBreadcrumbs and ShowReferenceSet are on.
       	if(showBreadcrumbs) {
	    	// Get breadcrumb list size
	    	int nofBreadcrumbs = WaypointUtils.getBreadcrumbCount(getApplicationContext(), true);
	
	    	// Load fixed breadcrumbs
	        ArrayList breadcrumbs = WaypointUtils.loadBreadcrumbs(getApplicationContext(), true);
	        
	        // Determine extent
	    	for(int i=0; i<nofBreadcrumbs; i++) {
	            PositionFix nextPosFix = (PositionFix) breadcrumbs.get(i);
	            
	            double lon1 = nextPosFix.longitude;
	            double lat1 = nextPosFix.latitude;

	            // track extremes
	            if(lon1 < minLongitude) 
	           	 	minLongitude = lon1;
	            if(lon1 > maxLongitude) 
	           	 	maxLongitude = lon1;
	            if(lat1 < minLatitude) 
	           	 	minLatitude = lat1;
	            if(lat1 > maxLatitude) 
	           	 	maxLatitude = lat1;
	    	}        

	        if(showReferenceSet) {
		    	// Get breadcrumb list size
		    	int nofBreadcrumbsRef = WaypointUtils.getBreadcrumbCount(getApplicationContext(), false);
		
		    	// Load fixed breadcrumbs
		        ArrayList breadcrumbsRef = WaypointUtils.loadBreadcrumbs(getApplicationContext(), false);
		        
		        // Determine extent
		    	for(int i=0; i<nofBreadcrumbsRef; i++) {
		            PositionFix nextPosFix = (PositionFix) breadcrumbsRef.get(i);
		            
		            double lon1 = nextPosFix.longitude;
		            double lat1 = nextPosFix.latitude;
	
		            // track extremes
		            if(lon1 < minLongitude) 
		           	 	minLongitude = lon1;
		            if(lon1 > maxLongitude) 
		           	 	maxLongitude = lon1;
		            if(lat1 < minLatitude) 
		           	 	minLatitude = lat1;
		            if(lat1 > maxLatitude) 
		           	 	maxLatitude = lat1;
		    	}        
	        }        
       	}
       		
        // With nothing to show, the extent collapses to a single point at 0,0.
        if(minLongitude > maxLongitude || minLatitude > maxLatitude) {
        	minLongitude = 0;
        	maxLongitude = 0;
        	minLatitude = 0;
        	maxLatitude = 0;
        }

        // Example: longitudes 10..12 and latitudes 50..51 give ranges 2 and 1. The wider range, 2,
        // makes viewSpan 6 and maxViewSpan 60, and the origin becomes (10, 50).
        double lonRange = maxLongitude - minLongitude;
        double latRange = maxLatitude - minLatitude;

        // A single point, or no data at all, gives 0.1 on both axes. Since 0.1 is not greater than
        // 0.1, the latitude branch runs and viewSpan becomes 0.3. A line of points along one
        // meridian keeps its zero longitude range and is sized by its latitude range instead.
        if(lonRange == 0 && latRange == 0) {
        	lonRange = 0.1;
        	latRange = 0.1;
        }

    	// Fill MapView object
        if(lonRange > latRange)
        	viewSpan = lonRange * 3; // degrees
        else
        	viewSpan = latRange * 3; // degrees
        maxViewSpan = viewSpan * 10; // 1000 percent
        zoomStep = 0.000005;
        originX = minLongitude;
        originY = minLatitude;
        scale = 0;
    }

    @Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       	ActionBar actionBar = getActionBar();
		if(actionBar != null)
			actionBar.setBackgroundDrawable(getDrawable(R.drawable.action_bar_background));

       	mapView = new RouteOverlayView(this, this, 3);
        setContentView(mapView);
        
        // These resets must come before loadPoints, which overwrites the origin, span, zoomStep
        // and scale and may set the goto fields. panX/panY stay at 0.
        panX = 0;
        panY = 0;
        originX = 0;
        originY = 0;
        viewSpan = 0;
        maxViewSpan = 0;
        zoomStep = 0;
        scale = 1;
        touchStartX = 0;
        touchStartY = 0;
        hasGoto = false;
        gotoLongitude = 0;
        gotoLatitude = 0;

        loadPoints();        

        // The screen-on flag is either added or explicitly cleared on every creation, so a changed
        // KeepScreenOn value takes effect the next time the activity is created.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean keepScreenOn = sharedPref.getBoolean("KeepScreenOn", false);
        if(keepScreenOn)
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

	    // The screen follows the sensor when AutoRotate is on and is locked to portrait otherwise.
	    boolean autoRotate = sharedPref.getBoolean("AutoRotate", false);            
	    if(autoRotate)
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    else
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);        
	    
	    // The touch listener is attached last, after loadPoints has filled the frame fields.
	    mapView.setOnTouchListener(new MapTouchListener(1, this));
    }
    
    @Override
	public final boolean onCreateOptionsMenu(Menu menu) {
    	// ActionBar menu inflation 
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_memu, menu);
        
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Reloads the points, then sets the pan to centre / scale - point + origin for the
            // "***" entry. If no such entry is found, the pan is left as it was, but the view is
            // still redrawn.
            case R.id.reload_points:
            	loadPoints();
                
                // Now auto-center map on position fix
        		int width = mapView.getWidth();
        		int height = mapView.getHeight();
            	double centreX = (double)(width) / 2;
        		double centreY = (double)(height) / 2;

        		double refX = centreX / scale;
        		double refY = centreY / scale;

        		for(int i=0; i<waypoints.size(); i++) {
        			if(waypoints.get(i).name == "***") {
        				panX = refX - waypoints.get(i).longitude + originX;
    	        		panY = refY - waypoints.get(i).latitude + originY;
    	        		break;
        			}
        		}
        		mapView.invalidate();
                return true;
                
            // Returns as soon as the dialog is shown, without waiting for the user's choice.
            case R.id.delete_points:
            	WaypointUtils.showDeleteOptions(this, this);
            	return true;
            
            case R.id.share_waypoints:
            	WaypointUtils.showExportDialog(this, this, null, "");
            	break;
            	
            case R.id.show_breadcrumbs:
            	ShowHideBreadcrumbs((View)mapView);
            	return true;

            case R.id.show_waypoints:
            	ShowHideWaypoints((View)mapView);
            	return true;

            // The toggles below pass the negated old value to StringHelper.commitBoolean and pick
            // the toast text from the old value. The defaults differ: ShowReferenceSet defaults to
            // true, while ShowRoute, ShowGotoLine and AutoCentreMap default to false. So on fresh
            // preferences the first tap hides the reference set but shows the route.
            case R.id.show_reference_set:
				// The map extent reflects this change only after loadPoints runs again, for
				// example through reload_points.
				SharedPreferences sharedPref3 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                boolean showReferenceSet = sharedPref3.getBoolean("ShowReferenceSet", true);
                
                // Store preference
                StringHelper.commitBoolean(sharedPref3, "ShowReferenceSet", !showReferenceSet);

                // Notify user
                String msg2;
                if(showReferenceSet)
                	msg2 = "Hiding reference set";
                else
                	msg2 = "Showing reference set";
                Toast.makeText(this, msg2, Toast.LENGTH_LONG).show(); 
            	break;
            	
            case R.id.show_route:
				SharedPreferences sharedPref2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                boolean showRoute = sharedPref2.getBoolean("ShowRoute", false);
                
                // Store preference
                StringHelper.commitBoolean(sharedPref2, "ShowRoute", !showRoute);

                // Notify user
                String msg;
                if(showRoute)
                	msg = "Hiding route";
                else
                	msg = "Showing route";
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show(); 
            	break;

            case R.id.show_goto_line:
				SharedPreferences sharedPref4 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                boolean showGotoLine = sharedPref4.getBoolean("ShowGotoLine", false);
                
                // Store preference
                StringHelper.commitBoolean(sharedPref4, "ShowGotoLine", !showGotoLine);

                // Notify user
                String msg4;
                if(showGotoLine)
                	msg4 = "Hiding goto line";
                else
                	msg4 = "Showing goto line";
                Toast.makeText(this, msg4, Toast.LENGTH_LONG).show(); 
            	break;
 
             case R.id.auto_center:
 				 SharedPreferences sharedPrefAC = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                 boolean autoCenter = sharedPrefAC.getBoolean("AutoCentreMap", false);
                 
                 // Store preference
                 StringHelper.commitBoolean(sharedPrefAC, "AutoCentreMap", !autoCenter);

                 // Notify user
                 String msgAC;
                 if(autoCenter)
                 	msgAC = "Auto-centre is off";
                 else
                 	msgAC = "Auto-centre is on";
                 Toast.makeText(this, msgAC, Toast.LENGTH_LONG).show(); 
             	break;

            // This message describes the new state. An old value of false means the arrow is now
            // on; an old value of true means the human figure is shown.
            case R.id.show_arrow:
				SharedPreferences sharedPref5 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    	SharedPreferences.Editor edit3 = sharedPref5.edit();
               boolean showArrow = sharedPref5.getBoolean("ShowDirectionArrow", false);
               edit3.putBoolean("ShowDirectionArrow", !showArrow);
               edit3.commit();
               String showAsString = "Showing human figure";
               if(!showArrow)
                   showAsString = "Showing direction arrow";
               Toast.makeText(getApplicationContext(), showAsString, Toast.LENGTH_LONG).show();
               return true;

            default:
                return super.onOptionsItemSelected(item);
        }

        // Reached by the cases that break instead of returning; each of them reports the item as
        // handled.
        return true;
    }

	/**
	 * Only nulls the two references, so onResume always builds a new handler and task pair.
	 */
	@Override
	public final void onPause() {
		super.onPause();
		
		// Clear refresh timer references
		refreshHandler = null;
        refreshTask = null;		
	}
	
	@Override
	public final void onResume() {
	    super.onResume();
	    
	    mapView.invalidate();
	    
    	// needed before task launch
    	refreshHandler = new Handler(); 
        
    	// Launch timed refresh after 5 seconds 
    	refreshTask = new TaskRunnable(8, this);
        // Every resume schedules the task to run 5000 ms later.
        refreshHandler.removeCallbacks(refreshTask);
        refreshHandler.postDelayed(refreshTask, 5000);		
	}
}
