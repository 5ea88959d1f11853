/*
 * Handles the positive button of several dialogs, with the constructor's mode choosing the branch.
 * Mode 0 adds a map tile server, mode 1 names a track log session, mode 2 exports datum data to an
 * .hgd file and mode 3 saves to a file for a SaveOrCorrectListener. Any other mode saves a
 * recorded voice memo and adds a placemark for it to Audio.kml. The four Object fields carry
 * whatever the chosen mode needs and are cast inside onClick, so callers must pass objects of the
 * types that mode expects or a ClassCastException is thrown. Results go to SharedPreferences, to
 * files in the app's storage, to the activity title, or to the tile server list, which is then
 * refreshed.
 */
package app.garrelin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.dialogs.ActionClickListener;

import norvolin.garrelin.DownloadMapTiles;
import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;
import norvolin.garrelin.VoiceMemo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

public final class ActionClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0, 1, 2 and 3 have their own cases, and every other value
     * saves a voice memo.
     */
    public final int mode;
    /**
     * What these four fields hold depends on mode. In mode 2, prefs is the dialog View, view is a
     * Context and context is a SaveOptions. In mode 3, prefs is a File and view and context are
     * Strings.
     */
    public final Object activity;
    public final Object prefs;
    public final Object view;
    public final Object context;

    /**
     * Takes view before prefs, unlike the other constructor; both only store each argument under
     * the field of the same name.
     */
    public ActionClickListener2(Activity activity, View view, Object prefs, Context context, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.view = view;
        this.prefs = prefs;
        this.context = context;
    }

    public ActionClickListener2(Object activity, Object prefs, Object view, Object context, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.prefs = prefs;
        this.view = view;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                // Mode 0 appends a tile server. With a stored count of 2 it writes TileServerName3
                // and TileServerURL3, raises the count to 3 and sets the index to 2, the
                // zero-based position of the new entry.
                SharedPreferences settings = (SharedPreferences) prefs;
                int mapTileServerCount = settings.getInt("TileServerCount", 0);

                String serverName = ((EditText) view).getText().toString();
                // trim does not strip U+00A0, so non-breaking spaces are removed separately,
                // wherever they occur in the string.
                String serverURL = ((EditText) context).getText().toString().trim().replaceAll("\u00a0", "");

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("TileServerName" + Integer.toString(mapTileServerCount + 1), serverName);
                editor.putString("TileServerURL" + Integer.toString(mapTileServerCount + 1), serverURL);
                editor.putInt("TileServerCount", mapTileServerCount + 1);
                editor.putInt("TileServerIndex", mapTileServerCount);
                editor.commit();

                ((DownloadMapTiles) ((ActionClickListener) activity).payload).refreshTileServers();
                break;
            }
            case 1: {
                final View dialogView = (View) view;

                EditText trackLogFilenameEditText = dialogView.findViewById(R.id.filename);
                EditText trackLogDateTimeEditText = dialogView.findViewById(R.id.trackLogDateTime);
                // Slashes become underscores before trimming, so a name entered as "a/b " is
                // stored as "a_b".
                String sessionName = trackLogFilenameEditText.getText().toString().replace('/', '_').trim();
                String initialDateTime = trackLogDateTimeEditText.getText().toString();
                SharedPreferences.Editor prefsEditor = ((SharedPreferences) prefs).edit();
                prefsEditor.putString("SessionName", sessionName);
                prefsEditor.putString("SessionDate", initialDateTime);
                prefsEditor.commit();
                String generalTitle = ((Context) context).getString(R.string.free_version_name);
                final GarreLinFreeActivity activity = ((GarreLinFreeActivity) this.activity);
                // An empty name leaves only the app name in the title; otherwise the title reads
                // "app name: session".
                if (sessionName.isEmpty()) {
                    activity.setTitle(generalTitle);
                } else {
                    activity.setTitle(generalTitle + ": " + sessionName);
                }
                break;
            }
            case 2: {
                String exportFilename = ((EditText) ((View) prefs).findViewById(R.id.filename)).getText().toString();
                int exportFilenameLength = exportFilename.length();
                // Only names longer than four characters are checked for the extension, and the
                // check ignores case. So "trip.HGD" is kept as is, "trip" becomes "trip.hgd" and a
                // bare ".hgd" becomes ".hgd.hgd".
                String ext = exportFilenameLength > 4 ? exportFilename.substring(exportFilenameLength - 4, exportFilenameLength) : "";
                if (!ext.equalsIgnoreCase(".hgd")) {
                    exportFilename += ".hgd";
                }
                // Spaces are replaced after the extension is added, so "my trip" is saved as
                // "my_trip.hgd".
                exportFilename = exportFilename.replace(' ', '_');

                final GarreLinFreeActivity mainActivity = ((GarreLinFreeActivity) activity);
                // getExternalFilesDir(null) is the app-specific directory on external storage. The
                // export goes in a Datums folder built from it by UiHelper.appendFilePath, which
                // is created if it is absent.
                File sdCard = mainActivity.getExternalFilesDir(null);

                File datumsDirectory = new File(UiHelper.appendFilePath(sdCard, new StringBuilder(), "/Datums"));
                if (!datumsDirectory.exists()) {
                    datumsDirectory.mkdirs();
                }
                final File exportFile = new File(datumsDirectory, exportFilename);

                // An existing file is replaced only after the user confirms. The Yes listener
                // receives the file and its name, and No just closes the dialog.
                if (exportFile.exists()) {
                    new AlertDialog.Builder((Context) view).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Warning").setMessage("" + exportFilename + " already exists. Do you want to replace it ?").setPositiveButton(
                            "Yes", new DialogClickListener(9, this, exportFile, exportFilename)).setNegativeButton("No", null).show();
                } else {
                    GarreLinFreeActivity.saveDatumFile((Context) view, exportFile, exportFilename, (SaveOptions) context);
                }

                break;
            }
            case 3: {
                // Mode 3 forwards the stored File and the two strings to the activity held by the
                // SaveOrCorrectListener.
                SaveOrCorrectListener outerPayload = (SaveOrCorrectListener) activity;
                GarreLinFreeActivity mainActivity = outerPayload.activity;
                String j = (String) view;
                String k = (String) context;
                mainActivity.saveToFile((File) prefs, j, k);
                break;
            }
            default: {
                // Any other mode saves a voice memo. The local context shadows the field and is
                // the same object as voiceMemoActivity; prefs holds the target directory path and
                // view holds the EditText with the chosen name.
                final Context context = (Context) this.context;
                final VoiceMemo voiceMemoActivity = (VoiceMemo) context;
                String audioFilename = ((EditText) view).getText().toString();
                File destAudioFile = new File((String) prefs, audioFilename);
                // The recording is read from VoiceMemo.audioFilePath and copied, which leaves that
                // file in place.
                File tempAudioFile = new File(VoiceMemo.audioFilePath);
                try {
                    InputStream in = new FileInputStream(tempAudioFile);
                    try {
                        OutputStream out = new FileOutputStream(destAudioFile);

                        try {
                            // Transfer bytes from in to out
                            byte[] buf = new byte[1024];
                            int len;
                            // read returns -1 at end of stream, which ends the loop; each pass
                            // writes only the len bytes actually read into the 1024-byte buffer.
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                        } finally {
                            // The nested finally blocks close both streams even when a read or
                            // write throws, and the IOException then goes to the outer handler.
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    Toast.makeText(context, audioFilename + " saved", Toast.LENGTH_LONG).show();

                    // A failed scanner registration is ignored, so the KML update below still
                    // runs.
                    try {
                        // Register the file with the media scanner
                        MediaScannerConnection.scanFile(voiceMemoActivity,
                                new String[]{destAudioFile.getAbsolutePath()}, null, null);
                    } catch (Exception e) {
                    }

                    // Get the last known location
                    SharedPreferences locationPreferences = ((VoiceMemo) activity).getApplicationContext().getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE);
                    // Zero stays as the fallback when a stored value fails to parse, so the
                    // placemark is then written at 0,0.
                    double currentLatitudeRadians = 0.0;
                    double currentLongitudeRadians = 0.0;
                    try {
                        currentLatitudeRadians = Double.parseDouble(locationPreferences.getString("LastLatS", "0"));
                        currentLongitudeRadians = Double.parseDouble(locationPreferences.getString("LastLonS", "0"));
                    } catch (Exception e) {
                        Toast.makeText(context, "Location could not be determined", Toast.LENGTH_LONG).show();
                    }

                    // Write the saved filename to Audio.kml
                    String escapedName = audioFilename.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                    // KML lists coordinates as longitude, latitude, altitude, and altitude is
                    // always 0 here.
                    String tempWaypoint = "<Placemark><name>" + escapedName + "</name><description><![CDATA[<a href=\"" + audioFilename + "\">Audio</a>]]></description><Point><coordinates>"
                            + Double.toString(currentLongitudeRadians) + "," + Double.toString(currentLatitudeRadians) + ","
                            + Double.toString(0.0) + "</coordinates></Point></Placemark>";
                    ArrayList<String> kmlWaypointsList = new ArrayList<String>();

                    // Audio.kml sits in the same directory as the audio files, so each placemark's
                    // href is a link relative to it.
                    File waypointFile = new File((String) prefs, "Audio.kml");
                    if (waypointFile.exists()) {
                        // Read in existing waypoints
                        FileReader fr;
                        try {
                            fr = new FileReader(waypointFile);
                            BufferedReader bufferedReader = new BufferedReader(fr);
                            String currentLine;
                            while ((currentLine = bufferedReader.readLine()) != null) {
                                // Only lines that start with "<Placemark>", in any case, are kept.
                                // Header and footer lines are dropped because the whole file is
                                // rewritten below, with one placemark per line.
                                if (currentLine.length() >= 11 && currentLine.substring(0, 11).equalsIgnoreCase("<Placemark>")) {
                                    kmlWaypointsList.add(currentLine);
                                }
                            }
                            bufferedReader.close();
                        } catch (IOException e) {
                            Toast.makeText(context, "Error reading KML file !", Toast.LENGTH_LONG).show();
                        }
                    }
                    // The new memo goes after the earlier placemarks, so they stay in the order
                    // they were saved.
                    kmlWaypointsList.add(tempWaypoint);
                    try {
                        // Without the append flag, FileOutputStream truncates the file, so earlier
                        // placemarks survive only through kmlWaypointsList.
                        FileOutputStream outFilePath = new FileOutputStream(waypointFile);
                        PrintStream kmlFile = new PrintStream(outFilePath);
                        kmlFile.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                        kmlFile.println("<kml xmlns=\"http://earth.google.com/kml/2.1\"><Document>");
                        kmlFile.println("<!-- Automatically generated file - do not manually edit -->");
                        // write out waypoints
                        final int kmlWaypointsListSize = kmlWaypointsList.size();
                        for (int tI = 0; tI < kmlWaypointsListSize; tI++) {
                            kmlFile.println(kmlWaypointsList.get(tI));
                        }
                        kmlFile.println("</Document></kml>");
                        kmlFile.flush();
                        kmlFile.close();
                    } catch (IOException e2) {
                        Toast.makeText(context, "Error writing KML file !", Toast.LENGTH_LONG).show();
                    }

                    try {
                        // Register the file with the media scanner
                        MediaScannerConnection.scanFile(voiceMemoActivity,
                                new String[]{waypointFile.getAbsolutePath()}, null, null);
                    } catch (Exception e) {
                    }
                    // On success, break leaves the switch, so the error toast below appears only
                    // when copying the audio threw an IOException.
                    break;
                } catch (IOException e) {

                }
                Toast.makeText(context, "An error occurred saving the audio file!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
