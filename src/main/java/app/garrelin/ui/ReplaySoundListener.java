/*
 * Replays a sound asset each time a MediaPlayer finishes. It opens the named asset through the
 * activity held in mapActivity.target and starts a fresh player on it.
 */
package app.garrelin.ui;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.PowerManager;

import app.tasks.TaskRunnable;

import norvolin.garrelin.GarreLinGotoActivity;

import java.io.IOException;

public final class ReplaySoundListener implements MediaPlayer.OnCompletionListener {
    public final TaskRunnable mapActivity;
    public final String assetName;
    public final PowerManager.WakeLock wakeLock;

    public ReplaySoundListener(final TaskRunnable mapActivity, final String assetName, final PowerManager.WakeLock wakeLock) {
        this.mapActivity = mapActivity;
        this.assetName = assetName;
        this.wakeLock = wakeLock;
    }

    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer) {
        try {
            MediaPlayer m;
            AssetFileDescriptor afd;
            // mapActivity.target must be a GarreLinGotoActivity. Any other type throws
            // ClassCastException, which the IOException catch does not cover.
            afd = ((GarreLinGotoActivity) mapActivity.target).getAssets().openFd(assetName);
            m = new MediaPlayer();
            m.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            m.prepare();
            m.start();
            // A new player is built for each replay rather than rewinding the finished one, and it
            // gets a ReleaseOnCompletionListener given this listener.
            m.setOnCompletionListener(new ReleaseOnCompletionListener(0, this));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
