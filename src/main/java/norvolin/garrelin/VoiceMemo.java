/*
 * Records a voice memo from the microphone into a fixed temporary file in the external cache,
 * plays it back, and offers to save it under a chosen name. recorder and player are created by
 * setRecording or setPlayback with true and released by the false call or by onStop.
 * audioFilePath, set in onCreate, is the file both use. onSave picks a target folder from the
 * session preferences and opens a name dialog whose OK handler receives the folder and the name
 * field.
 */
package norvolin.garrelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.internal.ads.StringHelper;

import java.io.File;
import java.io.IOException;

import app.garrelin.ui.ActionClickListener2;
import app.garrelin.ui.WaypointUtils;

public class VoiceMemo extends Activity {
    /**
     * Non-null only between the call that creates it and the matching false call or onStop.
     */
    public MediaRecorder recorder = null;
    public MediaPlayer   player = null;
    /**
     * Set just before setRecording, so it tracks which of the Start and Stop buttons is showing.
     */
    public boolean recording = false;
    /**
     * Static, so every instance shares it; each new recording writes to this same file.
     */
    public static String audioFilePath;

    /**
     * With true, a new player is pointed at audioFilePath, prepared and started at once; an
     * IOException from setting the source or preparing is only logged.
     */
    public final void setPlayback(boolean state) {
        if (state) {
            player = new MediaPlayer();
            try {
                player.setDataSource(audioFilePath);
                player.prepare();
                player.start();
            } catch (IOException e) {
                Log.e("AudioRecordTest", "prepare() failed");
            }
        } else {
            if(player != null) {
                player.release();
                player = null;
            }
        }
    }

    /**
     * MediaRecorder needs this setter order: audio source, then output format, then output file
     * and encoder, then prepare and start.
     */
    public final void setRecording(boolean state) {
        if (state) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setOutputFile(audioFilePath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                recorder.prepare();
            } catch (IOException e) {
                Log.e("AudioRecordTest", "prepare() failed");
                recorder.release();
                recorder = null;
                return;
            }

            recorder.start();
        } else {
            if(recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * The buttons are swapped before recording starts, so Stop shows even if prepare fails.
     */
    public void onStartRecording(View view) {
        recording = true;

        Button startButton = (Button) findViewById(R.id.buttonStartRecording);
        Button stopButton = (Button) findViewById(R.id.buttonStopRecording);
        startButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);

        setRecording(recording);
    }

    public void onStopRecording(View view) {
        recording = false;

        Button startButton = (Button) findViewById(R.id.buttonStartRecording);
        Button stopButton = (Button) findViewById(R.id.buttonStopRecording);
        startButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);

        setRecording(recording);
    }

    public void onStartPlaying(View view) {
        setPlayback(true);
    }

    public void onStopPlaying(View view) {
        setPlayback(false);
    }

    /**
     * Chooses the save folder, then shows a name dialog; the saving itself is left to the
     * ActionClickListener2 that receives the folder and the name field.
     */
    public void onSave(View view) {
        // Ask for a file name to save the recorded voice memo under
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean dataInSortableFormat = settings.getBoolean("SortableDateFormat", false);
        String sessionName = settings.getString("SessionName", "");
        String sessionDate = settings.getString("SessionDate", "");
        boolean allFilesInSessionFolder = settings.getBoolean("AllFilesInSessionFolder", true);

        Time now = new Time();
        now.setToNow();

        String folder;
        if(allFilesInSessionFolder) {
            folder = WaypointUtils.createSessionFolder(this, "/Audio");
            // An empty path from createSessionFolder ends the save without showing a dialog.
            if(folder.isEmpty())
                return;
        }
        else {
            // Save audio in GPS folder
            folder = StringHelper.join(getExternalFilesDir(null).getAbsolutePath(), "/Audio");
            // Save in session specific subfolder if session name provided
            if(!sessionName.isEmpty()) {
                // With a session name, the folder gets a suffix of the name, an underscore, then
                // the stored session date, or today as %Y-%m-%d when SortableDateFormat is set and
                // as %d%b%Y otherwise; session Trip with stored date D gives Audio/Trip_D.
                folder += "/" + sessionName + "_";
                String extraPart = "";
                if(sessionDate.length() > 0)
                    extraPart = sessionDate;
                else {
                    if (dataInSortableFormat)
                        extraPart = now.format("%Y-%m-%d");
                    else
                        extraPart = now.format("%d%b%Y");
                }
                folder += extraPart;
            }
            File fldr = new File(folder);
            // mkdirs also creates any missing parent folders.
            if(!fldr.exists())
                fldr.mkdirs();
        }

        // Ask for filename to save audio against
        String name = "Audio_" + now.format("%Y%m%d_%H%M%S") + ".3gp";
        // The name is prefilled as Audio_ plus a %Y%m%d_%H%M%S timestamp and .3gp; the dialog's
        // photo, video and audio options are hidden because only a name is asked for.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View nameDialog = LayoutInflater.from(this).inflate(R.layout.dialog_ask_name, null);
        EditText edit = (EditText)nameDialog.findViewById(R.id.lblFileName);
        CheckBox savePhotos = (CheckBox)nameDialog.findViewById(R.id.saveAllPhotos);
        CheckBox saveVideos = (CheckBox)nameDialog.findViewById(R.id.saveAllVideos);
        CheckBox saveAudio = (CheckBox)nameDialog.findViewById(R.id.saveAllAudio);
        TextView savePhotosLabel = (TextView)nameDialog.findViewById(R.id.savePhotos);
        TextView saveVideosLabel = (TextView)nameDialog.findViewById(R.id.saveVideos);
        savePhotos.setVisibility(View.GONE);
        saveVideos.setVisibility(View.GONE);
        saveAudio.setVisibility(View.GONE);
        savePhotosLabel.setVisibility(View.GONE);
        saveVideosLabel.setVisibility(View.GONE);

        edit.setText(name);

        alert.setTitle("Enter file name").setView(nameDialog).setPositiveButton("OK",
                new ActionClickListener2(this, edit, folder, this,4))
                .setNegativeButton("Cancel", null).create().show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_memo);

        // The working recording file is /audiorecordtest.3gp inside the external cache dir.
        String fileName = getExternalCacheDir().getAbsolutePath();
        fileName = StringHelper.append(new StringBuilder(), fileName, "/audiorecordtest.3gp");
        audioFilePath = fileName;

        android.app.ActionBar actionBar = getActionBar();
        if(actionBar != null)
            actionBar.setBackgroundDrawable(getDrawable(R.drawable.ab_solid_garrelin_brown));

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Sensor-driven rotation when AutoRotate is set, otherwise locked to portrait.
        boolean autoRotate = settings.getBoolean("AutoRotate", false);
        if(autoRotate) {
            this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else {
            this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Releases both objects whenever the activity stops, freeing the microphone and player; stop()
     * can throw a RuntimeException, for example when called right after start, and catching it
     * lets release still run.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Log.e("AudioRecordTest", "stop() failed");
            }
            recorder.release();
            recorder = null;
        }

        if (player != null) {
            player.release();
            player = null;
        }
    }

}
