/*
 * Handles a click in one of two ways, fixed by the constructor's mode. In the first, it converts
 * the typed easting, northing and zone into a grid reference and shows it in a dialog whose OK
 * button passes the same fields to a CoordinateConfirmListener. In the other, it refills those
 * fields from the last location stored in the "GotoMapPref" preferences. targetView is cast to a
 * Spinner in the first branch and to an EditText in the second, so the view passed in must match
 * the mode or the cast fails.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.dialogs.CoordResult;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

import com.google.android.gms.internal.ads.ObjectPair;

public final class CoordinateClickListener implements View.OnClickListener
{

    // 0: show the MGRS reference of the entered grid coordinates, otherwise fill in the last known location
     public final int mode;
     public final GarreLinFreeActivity activity;
   public final Context context;
     public final EditText zoneEdit;
    public final EditText eastingEdit;
       public final EditText northingEdit;
     /**
      * Read as a Spinner when mode is 0, where its selection sets a conversion flag, and as an
      * EditText otherwise, where it receives the altitude.
      */
     public final View targetView;

    public CoordinateClickListener(GarreLinFreeActivity activity, Context context, EditText zoneEdit, EditText eastingEdit,
            EditText northingEdit, View targetView, int mode)
    {
    	this.mode=mode;
    	this.activity=activity;
    	this.context=context;
    	this.zoneEdit=zoneEdit;
    	this.eastingEdit=eastingEdit;
    	this.northingEdit=northingEdit;
    	this.targetView=targetView;
    }

    @Override
    public void onClick(View v)
    {

        // Only the value 0 is special; every other mode falls through to the default branch.
        switch (mode) {
        case 0: // MGRS dialog
        	{
                
                LayoutInflater factory = LayoutInflater.from(context);
                // Inflated with no parent because the dialog built below takes it as its view; its
                // name field receives the computed reference.
                final View t = factory.inflate(R.layout.label_pair_dark, null);
    
                ((TextView) t.findViewById(R.id.textView1)).setVisibility(android.view.View.GONE);
    
                final EditText text1 = (EditText) t.findViewById(R.id.editTextName);
    
                final EditText eastingEdit = this.eastingEdit;
                final EditText northingEdit = this.northingEdit;
                
                String strEasting = eastingEdit.getText().toString();
                String strNorthing = northingEdit.getText().toString();
        
                // If either field is empty, nothing is parsed and the dialog still opens with the
                // name field as inflated.
                if (strEasting.length() > 0 && strNorthing.length() > 0) {
                
        		double easting;
        		double northing;
        		int zone;
        
        		// Each failed parse shows its own toast and returns before any dialog is built.
        		// Easting is checked first, so bad easting and bad zone together show only the
        		// easting message.
        		try {
        		    easting = Double.parseDouble(strEasting);
        		} catch (Exception ex) {
        		    Toast.makeText(context, "Easting invalid. Must be a number", Toast.LENGTH_LONG).show();
        		    return;
        		}
        
        		try {
        		    northing = Double.parseDouble(strNorthing);
        		} catch (Exception ex) {
        		    Toast.makeText(context, "Northing invalid. Must be a number", Toast.LENGTH_LONG).show();
        		    return;
        		}
        
        		try {
        		    zone = Integer.parseInt(zoneEdit.getText().toString());
        		} catch (Exception ex) {
        		    Toast.makeText(context, "Zone invalid. Must be a number", Toast.LENGTH_LONG).show();
        		    return;
        		}
        
                    // The datum is fixed to "GDA94". The last argument is true unless the
                    // spinner's second entry (position 1) is selected.
                    ObjectPair l = activity.gridToLatLon(true, "GDA94", zone, easting, northing, !(((Spinner) targetView).getSelectedItemPosition() == 1));
            
                    // Stays "?" when the conversion throws, so the dialog still opens and shows
                    // "?" after the toast.
                    String ref = "?";
        
                    try {
                	ref = WaypointUtils.toGridReference((Double) l.first, (Double) l.second);
                } catch (Exception ex) {
                	Toast.makeText(context, "Invalid lat/lon coordinates", Toast.LENGTH_LONG).show();
                }
            
                text1.setText(ref);
        
        	}
        
                // Reached for both empty and filled input; Cancel just closes the dialog.
                new AlertDialog.Builder(context).setTitle("MGRS coordinates").setView(t).setPositiveButton("OK", new CoordinateConfirmListener(activity,t,context,eastingEdit,northingEdit,(Spinner) targetView)).setNegativeButton("Cancel", null).create().show();
                return;
        	}
        default: // fill in from the last known location
        	{
		 final EditText zoneEdit = this.zoneEdit;
        	
        	final GarreLinFreeActivity activity = this.activity;

                // This branch reads the named "GotoMapPref" file, not the default preferences used
                // by the export and waypoint listeners.
                final SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);

		String easting;
		String northing;

		String alt;

		try {
                
                    // Missing keys default to "0", so with nothing stored the fields fill from
                    // latitude 0, longitude 0 and altitude 0. A stored value that fails to parse
                    // lands in the catch below.
                    final String sLastlats = prefs.getString("LastLatS", "0");
		    double lastlat = Double.parseDouble(sLastlats);

		    final String sLastlons = prefs.getString("LastLonS", "0");
		    double lastlon = Double.parseDouble(sLastlons);

		    final String sLastalts = prefs.getString("LastAltS", "0");
		    double lastalt = Double.parseDouble(sLastalts);
		
		    CoordResult r = WaypointUtils.convertCoordinates(lastlat, lastlon, context,
		    	false,
			activity.datum, activity.latLong, "Deg",
			zoneEdit, activity.coordinateType, activity.gridProjection, activity.gridOffsetEast, activity.gridOffsetNorth);
    
                    // zoneEdit was handed to convertCoordinates just above and is read back here
                    // for trimming.
                    String enzone = zoneEdit.getText().toString();
                    int zz = enzone.length();
                
                //  remove a trailing letter from the zone
                    if (zz > 0) {
                        // Only the last character is tested, and at most one letter is removed:
                        // "55H" becomes "55", while "55" is left as it is.
                        String sub = enzone.substring(zz - 1, zz);
                        if (((sub.charAt(0) >= 'A') && (sub.charAt(0) <= 'Z')) || ((sub.charAt(0) >= 'a') && (sub.charAt(0) <= 'z'))) {
                            zoneEdit.setText(enzone.substring(0, zz - 1));
                        }
                    }
                
		    // With latLong set, the pair comes back in the opposite order, so first goes to
		    // northing.
		    if (activity.latLong) {
			easting = r.second;
			northing = r.first;
		    } else {
			easting = r.first;
			northing = r.second;
		    }
                
		    // The stored value is multiplied by distanceFactor, e.g. 100 with a factor of
		    // 3.28084 gives 328.084, then formatted to altitudeDecimals places.
		    alt = WaypointUtils.formatDecimal(lastalt * activity.distanceFactor, activity.altitudeDecimals);
                
                } catch (Exception ex) {
                	// Easting, northing and altitude are set only after the try, so a failure
                	// leaves those three fields untouched.
                	Toast.makeText(context, "Location could not be determined",
			        Toast.LENGTH_LONG).show();
			return;
                }
                eastingEdit.setText(easting);
                northingEdit.setText(northing);
                ((EditText) targetView).setText(alt);
		}
        }
        
    }
}
