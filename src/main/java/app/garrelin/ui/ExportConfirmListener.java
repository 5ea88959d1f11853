/*
 * Performs the replacing export once the user confirms overwriting an existing file. It takes the
 * file, name and session values captured when the warning was raised. Extension, context, format,
 * projection and progress flag come from the ExportClickListener2 that created it. The checkboxes
 * are read at click time, so changes made while the warning was shown take effect. Its write and
 * preference steps repeat the no-conflict branch of ExportClickListener2, so a change to one needs
 * the same change in the other.
 */
package app.garrelin.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.CompoundButton;

import java.io.File;

public final class ExportConfirmListener implements DialogInterface.OnClickListener
{
	public final ExportClickListener2 exportForm;
	public final File file;
	public final String fileName;
	public final String sessionName;
	public final String sessionDate;
    
    public ExportConfirmListener(ExportClickListener2 exportForm, File file, String fileName, String sessionName, String sessionDate)
    {
    	this.exportForm=exportForm;

    	this.file=file;
    	this.fileName=fileName;
    	this.sessionName=sessionName;
    	this.sessionDate=sessionDate;
    }

    @Override
    public void onClick(DialogInterface d, int i)
    {
        String defaultExtension = exportForm.defaultExtension;
    	final CompoundButton cb1=exportForm.waypointsCheck;
        boolean exportWaypoints = cb1.isChecked();
        final CompoundButton cb2=exportForm.allDataCheck;
        boolean exportAllData = cb2.isChecked();
        final CompoundButton cb3=exportForm.routesCheck;
        boolean exportRoutes = cb3.isChecked();

        final File file=this.file;
        final String fileName=this.fileName;
        final String sessionName=this.sessionName;
        final String sessionDate=this.sessionDate;

        boolean written;
        // As in ExportClickListener2, "gpx" in any letter case selects the GPX writer, and only
        // the KML writer gets the routes flag.
        if (defaultExtension.equalsIgnoreCase("gpx"))
            written = WaypointUtils.exportGpx(exportForm.context, file, fileName, sessionName, sessionDate, exportWaypoints, exportAllData, exportForm.exportFormat, exportForm.projection, false, exportForm.showProgress);
        else
            written = WaypointUtils.exportKml(exportForm.context, file, fileName, sessionName, sessionDate, exportWaypoints, exportAllData, exportRoutes, exportForm.exportFormat, exportForm.projection, false, exportForm.showProgress);
        // On failure, neither the export time nor the all-data flag is recorded.
        if (!written)
            return;

        Time today = new Time();
        today.setToNow();
        String todayS = today.format("%d %b %Y  %r");

        final Context context = exportForm.context;
        final SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEdit.putString("LastExportTime",todayS);
        // Set only when both boxes were checked, and never cleared here.
        if (exportWaypoints && exportAllData) {
            prefEdit.putBoolean("AllDataExported", true);
        }
        prefEdit.commit();
    }
}
