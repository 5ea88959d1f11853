/*
 * Saves a spinner choice into shared preferences, with the target object and the keys picked by
 * mCaseID. Each non-zero case commits its edits with commit(), which writes synchronously, so the
 * values are stored when the callback returns. Case 2 also updates the activity's datum fields and
 * blanks several of its text boxes.
 */
package app.widget;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import norvolin.garrelin.DownloadMapTiles;
import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.MapLayersActivity;
import norvolin.garrelin.R;

import com.google.android.gms.internal.ads.StringHelper;

/**
 * One listener for several spinners. mCaseID fixes the type mTarget must have: 1 DownloadMapTiles,
 * 2 GarreLinFreeActivity, 3 SharedPreferences, any other but 0 MapLayersActivity. A mismatch
 * throws ClassCastException.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mCaseID;
    public final Object mTarget;

    public SpinnerSelectionListener(int caseID, Object listener) {
        mCaseID = caseID;
        mTarget = listener;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View v, int pos, long id) {
        switch (mCaseID) {
            // Selections are ignored for mCaseID 0.
            case 0: {
                break;
            }
            case 1: {
                // Positions 1 to 9 map to pos / 10, e.g. position 4 stores 0.4. Position 0 and any
                // position above 9 keep 0.0.
                float transparency = 0.0f;
                switch (pos) {
                    case 1: {
                        transparency = 0.1f;
                        break;
                    }
                    case 2: {
                        transparency = 0.2f;
                        break;
                    }
                    case 3: {
                        transparency = 0.3f;
                        break;
                    }
                    case 4: {
                        transparency = 0.4f;
                        break;
                    }
                    case 5: {
                        transparency = 0.5f;
                        break;
                    }
                    case 6: {
                        transparency = 0.6f;
                        break;
                    }
                    case 7: {
                        transparency = 0.7f;
                        break;
                    }
                    case 8: {
                        transparency = 0.8f;
                        break;
                    }
                    case 9: {
                        transparency = 0.9f;
                        break;
                    }
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(((DownloadMapTiles)mTarget).getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putFloat("OfflineMapTransparency", transparency);
                editor.commit();
                break;
            }
            case 2: {
                GarreLinFreeActivity activity = (GarreLinFreeActivity)mTarget;
                // The datum name comes from datums at the spinner position, so pos must be within
                // that array. A WGS84 entry is saved as GDA94.
                activity.datum = activity.datums[pos].second;
                if (activity.datum.equals("WGS84")) {
                    activity.datum = "GDA94";
                }
                // The remap happens after the name is read, so choosing the sixth entry saves
                // DatumIndex 7 while Datum still comes from datums[5].
                if (pos == 5) {
                    pos = 7;
                }
                activity.datumIndex = pos;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("DatumIndex", pos);
                editor.putString("Datum", activity.datum);
                editor.commit();
                EditText etSatLat = (EditText) activity.findViewById(R.id.CoordTypeSpinner);
                EditText etSatLong = (EditText) activity.findViewById(R.id.UTMEastingTextBox);
                EditText etSatZone = (EditText) activity.findViewById(R.id.UTMNorthingTextBox);
                EditText etSatEasting = (EditText) activity.findViewById(R.id.GPSAltitudeTextBox);
                EditText etSatNorthing = (EditText) activity.findViewById(R.id.timeorfaTextBox);
                EditText etSatError = (EditText) activity.findViewById(R.id.SpeedTextBox);

                etSatLat.setText("");
                etSatLong.setText("");
                etSatZone.setText("");
                etSatEasting.setText("");
                // The box with id timeorfaTextBox keeps its text when it reads No GPS fix,
                // compared ignoring case. The other five are always cleared.
                if (etSatNorthing.getText().toString().equalsIgnoreCase("No GPS fix") == false) {
                    etSatNorthing.setText("");
                }
                etSatError.setText("");
                break;
            }
            case 3: {
                // commitBoolean gets true for position 1 and false for every other position, under
                // the key NorthernHemisphere.
                boolean isSouthern = pos == 1;
                StringHelper.commitBoolean((SharedPreferences)mTarget, "NorthernHemisphere", isSouthern);
                break;
            }
            default: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(((MapLayersActivity)mTarget).getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // Position 1 sets only the satellite key and position 2 only the terrain key. Any
                // other position writes both as false, so at most one is true.
                editor.putBoolean("GoogleMapSatImagery", pos == 1);
                editor.putBoolean("GoogleMapTerrainImagery", pos == 2);
                editor.commit();
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
