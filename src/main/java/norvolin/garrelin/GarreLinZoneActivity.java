/*
 * Converts between UTM zone numbers and their central meridians, using two edit fields. Zones are
 * 6 degrees wide, start at -180 and are numbered 1 to 60. onCreate fills both fields from the last
 * stored longitude. One button derives the meridian from the zone field and another derives the
 * zone from the longitude field; each replaces empty, unparseable or out-of-range input and writes
 * the corrected value back into the field.
 */
package norvolin.garrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class GarreLinZoneActivity extends Activity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_utm_zone);
       	ActionBar actionBar = getActionBar();
		if(actionBar != null)
			actionBar.setBackgroundDrawable(getDrawable(R.drawable.action_bar_background));

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean keepScreenOn = sharedPref.getBoolean("KeepScreenOn", false);
        if(keepScreenOn)
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

        EditText longitudeText = (EditText)findViewById(R.id.editText1);
        TextView zoneText = (EditText)findViewById(R.id.editText2);

        // Get zone from last known position
    	SharedPreferences prefs = getApplicationContext().getSharedPreferences("GotoMapPref", MODE_PRIVATE);
    	// A missing LastLon reads as 0, which gives zone 31 with meridian 3.0.
    	double lon = prefs.getFloat("LastLon", 0);
    	
    	// The cast truncates to a zero-based zone. Example: lon 10.5 gives 190.5 / 6 = 31.75,
    	// truncated to 31, so the meridian is -180 + 186 + 3 = 9.0 and the displayed zone is 32.
    	int zone = (int) ((lon + 180.0) / 6.0);

    	// Central meridian of the zone
    	double meridian = -180.0 + (double)zone * 6.0 + 3.0;
    	zone = zone + 1;
    	zoneText.setText(Integer.toString(zone));
    	longitudeText.setText(Double.toString(meridian));
    }
	
	public void onbuttonDone(View view) {
		finish();
	}
	
	public void onbuttonToLongitude(View view) {
        EditText longitudeText = (EditText)findViewById(R.id.editText1);
    	EditText zoneText = (EditText)findViewById(R.id.editText2);
    	
    	// Limit parse data
    	String textStr = zoneText.getText().toString();
    	if(textStr.isEmpty()) {
    		zoneText.setText("1");
    		textStr = "1";
    	}
    	
    	// Convert
    	int zone = 0;
    	// Unparseable text leaves zone at 0, which the range check below turns into 1 and reports
    	// with a toast.
    	try {
    		zone = Integer.parseInt(textStr);
    	} catch(Exception e) {}
    	
    	// Limit within 1..60
    	if(zone < 1) {
    		Toast.makeText(getCurrentFocus().getContext(), "Zone must be in the range 1..60", Toast.LENGTH_LONG).show();
    		zoneText.setText("1");
    		zone = 1;
    	} else if(zone > 60) {
    		Toast.makeText(getCurrentFocus().getContext(), "Zone must be in the range 1..60", Toast.LENGTH_LONG).show();
    		zoneText.setText("60");
    		zone = 60;
    	}
    	
    	// Update longitude
    	double meridian = -180.0 + (double)(zone - 1) * 6.0 + 3.0;
    	// Zone 1 maps to -177.0 and zone 60 maps to 177.0.
    	longitudeText.setText(Double.toString(meridian));
	}

	public void onbuttonToZone(View view) {
        EditText longitudeText = (EditText)findViewById(R.id.editText1);
    	EditText zoneText = (EditText)findViewById(R.id.editText2);
    	
    	// Limit parse data
    	String textStr = longitudeText.getText().toString();
    	if(textStr.isEmpty()) {
    		longitudeText.setText("0");
    		textStr = "0";
    	}
    	
    	// Convert
    	double longitude = 360;
    	// Unparseable text leaves the value at 360, which the clamp below turns into 180 and
    	// reports with a toast.
    	try {
    		longitude = Double.parseDouble(textStr);
    	} catch(Exception e) {}
    	
    	// Limit within -180..180
    	if(longitude < -180) {
    		Toast.makeText(getCurrentFocus().getContext(), "Longitude must be in the range -180..180", Toast.LENGTH_LONG).show();
    		longitudeText.setText("-180");
    		longitude = -180;
    	} else if(longitude > 180) {
    		Toast.makeText(getCurrentFocus().getContext(), "Longitude must be in the range -180..180", Toast.LENGTH_LONG).show();
    		longitudeText.setText("180");
    		longitude = 180;
    	}
    	
    	// Update zone
    	int zone = (int) ((longitude + 180.0) / 6.0);
    	// Longitude 180 gives 360 / 6 = 60, so this step makes 61, which the clamp below brings
    	// back to 60. Longitude -180 gives zone 1.
    	zone = zone + 1;
    	if(zone < 1)
    		zone = 1;
    	if(zone > 60)
    		zone = 60;
    	zoneText.setText(Integer.toString(zone));
	}
}
