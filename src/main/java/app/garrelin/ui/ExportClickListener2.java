/*
 * Runs when the export dialog's button is pressed. It takes the file name from the dialog view,
 * adds the default extension unless the name already ends in .kml or .gpx, and saves the name as
 * "OutputFilename". If a file of that name exists in the directory, it asks before replacing it
 * and leaves the write to ExportConfirmListener; otherwise it writes at once. A successful write
 * records "LastExportTime", and sets "AllDataExported" when waypoints and all data were both
 * checked. The checkbox and option fields are public so the confirm listener can read them when
 * the user answers.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

import java.io.File;

public final class ExportClickListener2 implements DialogInterface.OnClickListener
{
	public final View view;
      public final String defaultExtension;
        public final Context context;
        public final String directory;
       final public CheckBox waypointsCheck;
       final public CheckBox allDataCheck;
       final public CheckBox routesCheck;
    	public final GarreLinFreeActivity exportFormat;
    	public final String projection;
    	public final boolean showProgress;
    
    public ExportClickListener2(View view, String defaultExtension, Context context, String directory, CheckBox waypointsCheck, CheckBox allDataCheck, CheckBox routesCheck,
	    GarreLinFreeActivity exportFormat, String projection, boolean showProgress)
    {
        this.view=view;
        this.defaultExtension = defaultExtension;
        this.context=context;
        this.directory=directory;
       this.waypointsCheck=waypointsCheck;
       this.allDataCheck=allDataCheck;
       this.routesCheck=routesCheck;
    	this.exportFormat=exportFormat;
    	this.projection=projection;
    	this.showProgress=showProgress;
    }

    @Override
    public void onClick(DialogInterface d, int i)
    {
    
    String filename;
    
    EditText et = (EditText)view.findViewById(R.id.editTextName);
    filename = et.getText().toString();	

    int ll = filename.length();

    String suffix = "";

    // Names of four characters or fewer skip the suffix test, so ".kml" alone becomes ".kml.kml".
    // "trip" with defaultExtension "kml" becomes "trip.kml", and "trip.gpx" is kept as it is.
    if (ll > 4) suffix = filename.substring(ll-4,ll);

    if (suffix.equalsIgnoreCase(".kml") || suffix.equalsIgnoreCase(".gpx")) {
    
    } else {
	filename = filename + "."+defaultExtension;
    }

    // Applied after the extension is settled, so "my trip" becomes "my_trip.kml". The replaced
    // name is the one stored and written.
    filename = filename.replace(' ','_');
    final String filename_cur = filename;
    final Context context = this.context;
    SharedPreferences prefs = PreferenceManager
			        .getDefaultSharedPreferences(context);
    SharedPreferences.Editor prefsE = prefs.edit();

    // Saved before any write, so it persists even if the user declines to replace the file or the
    // write fails.
    prefsE.putString("OutputFilename", filename_cur);
    prefsE.commit();

    final SharedPreferences prefs2 = PreferenceManager
				        .getDefaultSharedPreferences(context);

    final String sessionName = prefs2.getString("SessionName", "");
    final String sessionDate = prefs2.getString("SessionDate", "");

    final File directory = new File(this.directory);
    final File file = new File(directory, filename_cur);

    // No write happens on this branch. Yes hands the file and captured session values to
    // ExportConfirmListener, and No does nothing.
    if (file.exists()) {
    	AlertDialog.Builder dlg = new AlertDialog.Builder(context);

    	dlg.setIcon(android.R.drawable.ic_dialog_alert);
    	dlg.setTitle("Warning");
    	dlg.setMessage(filename_cur + " already exists. Do you want to replace it ?");
    	dlg.setPositiveButton("Yes", new ExportConfirmListener(this,file,filename_cur,sessionName,sessionDate));
    	dlg.setNegativeButton("No", null);
    	dlg.show();

    } else {

    final CheckBox cb1=waypointsCheck;
        boolean exportWaypoints = cb1.isChecked();
        final CheckBox cb2=allDataCheck;
        boolean exportAllData = cb2.isChecked();
        final CheckBox cb3=routesCheck;
        boolean exportRoutes = cb3.isChecked();
        
    boolean written;
    // The writer follows defaultExtension, not the typed suffix. "gpx" in any letter case selects
    // exportGpx; anything else selects exportKml, which alone takes the routes flag.
    if (defaultExtension.equalsIgnoreCase("gpx"))
        written = WaypointUtils.exportGpx(context, file, filename_cur, sessionName,
    	    sessionDate, exportWaypoints, exportAllData, exportFormat, projection, false, showProgress);
    else
        written = WaypointUtils.exportKml(context, file, filename_cur, sessionName,
    	    sessionDate, exportWaypoints, exportAllData, exportRoutes, exportFormat, projection, false, showProgress);
    // A failed write leaves both preferences below unchanged.
    if (!written)
        return;

    Time today = new Time();
    today.setToNow();
    // Day, abbreviated month and year, then two spaces and the 12-hour time with AM/PM.
    String todayS = today.format("%d %b %Y  %r");

    final SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();

    prefEdit.putString("LastExportTime",todayS);

    // This flag is only ever set to true here, never cleared.
    if (exportWaypoints && exportAllData) {
        prefEdit.putBoolean("AllDataExported", true);
    }
    prefEdit.commit();

    }
    
    }
}
