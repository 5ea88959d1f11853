/*
 * Ends a playback by releasing the MediaPlayer and then a wake lock, found through target
 * according to kind.
 */
package app.garrelin.ui;

import android.media.MediaPlayer;
import android.os.PowerManager;

/**
 * When a clip finishes, releases its player and the wake lock held while it played. kind 0 takes
 * the lock from a ReplaySoundListener; any other kind is given the lock itself.
 */
public final class ReleaseOnCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final Object target;

    public ReleaseOnCompletionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // The player is released first, so it is freed even if the cast below throws
        // ClassCastException.
        mediaPlayer.release();
        switch (kind) {
            case 0:
                ((ReplaySoundListener) target).wakeLock.release();
                return;
            default:
                ((PowerManager.WakeLock) target).release();
        }
    }
}
