/*
 * Saves spinner selections to the default shared preferences as soon as they are made. In mode 0
 * only the chosen index is stored, under TileServerIndex. In any other mode, the chosen
 * CoordResult's second value becomes the activity's degFormat and latLong is set from it. Those
 * values and the index are committed, the coordinate result fields are blanked and two labels
 * switch wording. activity must be a DownloadMapTiles in mode 0 and a GarreLinFreeActivity
 * otherwise.
 */
package app.garrelin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.dialogs.CoordResult;

import norvolin.garrelin.DownloadMapTiles;
import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

import com.google.android.gms.internal.ads.SpinnerOption;

/**
 * Handles two spinners. Mode 0 selects the tile server, and any other mode selects the coordinate
 * format. options must be SpinnerOption[] or CoordResult[] to match, or the cast fails.
 */
public final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {

    public final int mode;
    public final Activity activity;
    /**
     * Indexed by the selected position, so it must be in the same order as the spinner's adapter.
     */
    public final Object[] options;

    public SpinnerSelectionListener2(Activity activity, Object[] options, int mode) {
        this.mode = mode; this.activity = activity; this.options = options;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int pos, long id) {
        switch (mode) {
            case 0:
                // Tile server selection
                SpinnerOption temp = ((SpinnerOption[])options)[pos];
                // Save settings straight away
                Context appContext = ((DownloadMapTiles)activity).getApplicationContext();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                SharedPreferences.Editor editor = prefs.edit();
                String tileServerIndexKey = "TileServerIndex";
                // Only the position is saved, not the option's value, so reordering the options
                // changes what a saved index refers to.
                editor.putInt(tileServerIndexKey, pos);
                editor.commit();
                break;

            default:
                // Coordinate format selection
                CoordResult coordResult = ((CoordResult[])options)[pos];
                String degFmt = coordResult.second;
                GarreLinFreeActivity activity1 = (GarreLinFreeActivity)activity;
                activity1.degFormat = degFmt;
                // Exact, case-sensitive match: only "UTM" gives latLong false, and every other
                // format gives true.
                if (activity1.degFormat.equals("UTM")) activity1.latLong = false; else activity1.latLong = true;
                // Save value in preferences for subsequent use
                Context appContext1 = activity1.getApplicationContext();
                SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(appContext1);
                SharedPreferences.Editor editor1 = prefs1.edit();
                String UTMLLIndexKey = "UTMLLIndex";
                // UTMLLIndex, DegFormat and LatLong are written in one commit, so they are saved
                // together.
                editor1.putInt(UTMLLIndexKey, pos);
                String DegFormatKey = "DegFormat";
                editor1.putString(DegFormatKey, activity1.degFormat);
                String LatLongKey = "LatLong";
                editor1.putBoolean(LatLongKey, activity1.latLong);
                editor1.commit();
                // Blank coordinate results
                EditText r = (EditText) activity1.findViewById(R.id.CoordTypeSpinner);
                EditText s = (EditText) activity1.findViewById(R.id.UTMEastingTextBox);
                EditText t = (EditText) activity1.findViewById(R.id.UTMNorthingTextBox);
                EditText u = (EditText) activity1.findViewById(R.id.GPSAltitudeTextBox);
                EditText v = (EditText) activity1.findViewById(R.id.timeorfaTextBox);
                EditText w = (EditText) activity1.findViewById(R.id.SpeedTextBox);
                r.setText("");
                s.setText("");
                t.setText("");
                u.setText("");
                String noGpsFix = "No GPS fix";
                String gpsFixText = v.getText().toString();
                // The time field keeps a "No GPS fix" message, in any case, across a format
                // change; any other text is cleared.
                if (!gpsFixText.equalsIgnoreCase(noGpsFix)) {
                    v.setText("");
                }
                w.setText("");
                // Change labels
                String easting = "Northing";
                // Labels changed after dropdown selected
                TextView v2 = (TextView) activity1.findViewById(R.id.sublabel_3);
                // In lat/long mode sublabel_3 reads "Latitude" and custlabel5 "Longitude";
                // otherwise they read "Easting" and "Northing", the latter held in the variable
                // easting.
                String latitudeValue = "Latitude";
                String eastingLabel = "Easting";
                String eastingValue = activity1.latLong ? latitudeValue : eastingLabel;
                v2.setText(eastingValue);
                TextView v3 = (TextView) activity1.findViewById(R.id.custlabel5);
                String longitudeValue = "Longitude";
                String northingValue = activity1.latLong ? longitudeValue : easting;
                v3.setText(northingValue);
                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        // Do nothing
    }

}
