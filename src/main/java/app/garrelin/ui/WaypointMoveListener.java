/*
 * Moves the waypoint at a given index when the dialog is confirmed. Easting and northing offsets
 * and an altitude, typed in display units, are divided by distanceFactor. The offsets become a
 * position via WaypointUtils.fromUtmOffset around the reference point, and the altitude is added
 * to baseAltitude. The waypoint is updated in the activity's list and saved at the same index.
 */
package app.garrelin.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.GarreLinFreeActivity;

import java.util.ArrayList;

public final class WaypointMoveListener implements DialogInterface.OnClickListener
{
    public final GarreLinFreeActivity activity;

    public final EditText eastingEdit;
  public final EditText northingEdit;
   public final EditText altitudeEdit;
    public final Context context;
    public final double referenceLat;
      public final double referenceLon;
     public final int index;
      public final double baseAltitude;

    public WaypointMoveListener(GarreLinFreeActivity activity, EditText eastingEdit, EditText northingEdit, EditText altitudeEdit,
            Context context,
            double referenceLat, double referenceLon, int index, double baseAltitude)
    {
    	this.activity=activity;
    	
    	this.eastingEdit=eastingEdit;
    	this.northingEdit=northingEdit;
    	this.altitudeEdit=altitudeEdit;

    	this.context=context;
    	
    	this.referenceLat=referenceLat;
    	this.referenceLon=referenceLon;
    	this.index=index;
    	this.baseAltitude=baseAltitude;
    }

    @Override
    public void onClick(DialogInterface d, int i)
    {
        double northing=0;
            double easting=0;
            double altitude=0;
            
            try {
        	// The entries are divided by distanceFactor, e.g. 328.084 with a factor of 3.28084
        	// gives 100.
        	easting = Double.parseDouble(eastingEdit.getText().toString()) / activity.distanceFactor;
        	northing = Double.parseDouble(northingEdit.getText().toString()) / activity.distanceFactor;
        	altitude = Double.parseDouble(altitudeEdit.getText().toString()) / activity.distanceFactor;
            } catch (Exception ex) {
        	Toast.makeText(context, "Could not convert number",
    		Toast.LENGTH_LONG).show();
        	return;
            }
            
    	// The result carries longitude in x and latitude in y, as assigned below.
    	Vec2 pos = WaypointUtils.fromUtmOffset(referenceLat, referenceLon, easting, northing);

    	final ArrayList<Waypoint> waypoints=activity.waypoints;
        // index must be a valid position in the activity's list; it is used without a range check.
        Waypoint selected = waypoints.get(index);

        selected.latitude=pos.y;
        selected.longitude=pos.x;
        // An entry of 328.084 with factor 3.28084 gives 100, and with baseAltitude 50 the stored
        // altitude is 150.
        selected.altitude=altitude + baseAltitude;

        // The list already holds this same object. saveWaypoint, which follows, is the step that
        // stores the change.
        waypoints.set(index,selected);
        
        WaypointUtils.saveWaypoint(activity.getApplicationContext(), index, selected);

        Toast.makeText(context, selected.name + " moved",
    		Toast.LENGTH_SHORT).show();
    }
}
