/*
 * Creates a waypoint projected from an origin point when the dialog is confirmed. The distance
 * field divided by the activity's distanceUnitFactor, plus the offset field times
 * offsetScale/1000, is turned into metres and passed with the bearing to
 * WaypointUtils.destinationPoint. The waypoint is refused if its name is empty, contains &, < or
 * >, or equals an existing name. Otherwise it is added to the activity's list, appended to
 * storage, and made current when no current waypoint is set.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.GarreLinFreeActivity;

import java.util.ArrayList;
import java.util.Date;

public final class WaypointAddListener implements DialogInterface.OnClickListener
{
    public final GarreLinFreeActivity activity;

    public final EditText distanceEdit;
    public final EditText offsetEdit;
    public final EditText nameEdit;
    public final double offsetScale;
    public final EditText bearingEdit;
    public final Context context;
    public final double originLat;
    public final double originLon;
    public final double originAlt;
    
    public WaypointAddListener(GarreLinFreeActivity activity, EditText distanceEdit, EditText offsetEdit, EditText nameEdit, double offsetScale,
            EditText bearingEdit, Context context, double originLat, double originLon, double originAlt)
    {
    	this.activity=activity;
    	
    	this.distanceEdit=distanceEdit;
    	this.offsetEdit=offsetEdit;
    	this.nameEdit=nameEdit;
    	this.offsetScale=offsetScale;
    	this.bearingEdit=bearingEdit;
    	this.context=context;

    	this.originLat=originLat;
    	this.originLon=originLon;
    	this.originAlt=originAlt;
    }

    @Override
    public void onClick(DialogInterface d, int i)
    {
        double distance=0;
            double bearing=0;
            String newname="";
            
            try {
        	// Empty distance and offset fields are written back as "0" so they parse, but an empty
        	// bearing still fails and shows the toast.
        	if (distanceEdit.getText().toString().length() == 0) {
        	        distanceEdit.setText("0");
        	}
    		
        	if (offsetEdit.getText().toString().length() == 0) {
        	        offsetEdit.setText("0");
        	}
    		
        	newname = nameEdit.getText().toString();
        	           
        	// With factor 1, distance 2 and offset 500 at scale 1 give 2 + 0.5 = 2.5, which
        	// becomes 2500 after the conversion below.
        	distance = Double.parseDouble(distanceEdit.getText().toString()) / activity.distanceUnitFactor;
    		
        	distance += Double.parseDouble(offsetEdit.getText().toString()) * offsetScale / 1000;
        	    
        	bearing = Double.parseDouble(bearingEdit.getText().toString());
    		
            } catch (Exception ex) {
        	Toast.makeText(context, "Could not convert number",
    		Toast.LENGTH_LONG).show();
        	return;
            }
                
        // Tests the raw text, so a name made only of spaces is accepted here.
        if (newname.isEmpty()) {
    		AlertDialog.Builder dlg = new AlertDialog.Builder(context);

    		dlg.setIcon(android.R.drawable.ic_dialog_info);
    		dlg.setTitle("Waypoint projection");
    		dlg.setMessage("You did not enter a name");
    		dlg.setPositiveButton("OK", new NoOpDialogClickListener(2));

    		dlg.show();
    	    } else {
    	        
    	        distance *= 1000; // to meters
    	        
                // The result carries longitude in x and latitude in y, as the assignments below
                // use it.
                Vec2 pos = WaypointUtils.destinationPoint(originLat, originLon, distance, bearing);
    	        
            	final ArrayList<Waypoint> waypoints=activity.waypoints;
            	
            	int n=waypoints.size();
    	        
        	final Waypoint waypoint = new Waypoint();	
	
        	waypoint.name = nameEdit.getText().toString();
        	waypoint.longitude = pos.x;
        	waypoint.latitude = pos.y;

                // Altitude is copied from the origin unchanged; only the horizontal position is
                // projected.
                waypoint.altitude = originAlt;

	
                waypoint.time = new Date().getTime();
	        
                boolean matched=false;
                // Exact, case-sensitive comparison against every waypoint present before this one
                // is added.
                for (int j=0;j < n;j++) {

        	    Waypoint wpj = waypoints.get(j);
                    if (wpj.name.equals(waypoint.name)) {
                        matched=true;
                        break;
                    }

                }

                // The character check wins over the duplicate check, so a name that fails both
                // gets only this toast.
                if ((waypoint.name.contains("&")) | (waypoint.name.contains("<")) | (waypoint.name.contains(">"))) {
                    Toast.makeText(context, "The waypoint name includes characters which are not allowed",
    	             Toast.LENGTH_LONG).show();
                } else {
        	    if (matched) {
            		AlertDialog.Builder dlg = new AlertDialog.Builder(context);

			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setTitle("Cannot create waypoint");
			dlg.setMessage("Please choose another name, \"" + waypoint.name + "\" is already in use.");
			dlg.setPositiveButton("OK", null);

			dlg.show();
        	    } else {

    		
        		// The in-memory list is updated first, then the same waypoint is appended to
        		// storage.
        		waypoints.add(waypoint);

    		
        		WaypointUtils.appendWaypoint(activity.getApplicationContext(), waypoint);

        		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        		final String currentWaypoint = prefs.getString("CurrentWaypoint", "");
    		
        		// Becomes current only when no current waypoint was stored; updateCurrentWaypoint
        		// runs after the commit.
        		if (currentWaypoint.isEmpty()) {
        		    final SharedPreferences.Editor ed = prefs.edit();
        		    ed.putString("CurrentWaypoint", waypoint.name);
        		    ed.commit();
        		    activity.updateCurrentWaypoint();
        		}

    		
        		Toast.makeText(context, waypoint.name + " added",
    		        Toast.LENGTH_SHORT).show();
        	    }
                }

        	return;
    	    }
    }
}
