/*
 * Provides one-line static wrappers over Android calls for audio focus requests, notification
 * channels and broadcast receiver registration. Each method passes its arguments to a single
 * platform call and holds no state. The channel id is the one link between methods:
 * createOfflineNotificationChannel and getOfflineNotificationChannel must use the same id for the
 * lookup to find the channel.
 */
package app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public abstract class AudioFocusCompat {

    public static void abandonAudioFocus(AudioManager audioManager, AudioFocusRequest audioFocusRequest) {
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
    }

    public static AudioFocusRequest.Builder acceptsDelayedFocusGain(AudioFocusRequest.Builder builder) {
        return builder.setAcceptsDelayedFocusGain(true);
    }

    public static void hideBadge(NotificationChannel notificationChannel) {
        notificationChannel.setShowBadge(false);
    }

    public static Intent registerStickyReceiver(Context myContext, IntentFilter filter) {
        // With a null receiver nothing is registered; the call just returns the current sticky
        // broadcast matching the filter, or null if there is none.
        return myContext.registerReceiver(null, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static AudioFocusRequest.Builder newAudioFocusRequestBuilder() {
        // AUDIOFOCUS_GAIN asks for focus for an open-ended time; callers chain the other builder
        // helpers onto the result.
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
    }

    public static AudioFocusRequest.Builder disallowPauseWhenDucked(AudioFocusRequest.Builder builder) {
        // Declares that the app won't pause when ducked, which lets the platform lower the app's
        // volume itself instead.
        return builder.setWillPauseWhenDucked(false);
    }

    public static void noOp() {
        // Do nothing.
    }

    public static void registerBillingReceiver(Context appContext, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // Only senders holding the named permission can deliver to this receiver; the null
        // scheduler runs onReceive on the main thread, and the flags pass through unchanged.
        appContext.registerReceiver(receiver, filter,
                "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST", null,
                flags);
    }

    public static void registerInternalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; registerJobReceiver,
        // registerLocalReceiver and registerNotExportedReceiver make the same call.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerJobReceiver(Context context, BroadcastReceiver jobHost, IntentFilter notificationAction) {
        context.registerReceiver(jobHost, notificationAction, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerLocalReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static NotificationChannel createOfflineNotificationChannel(int importance) {
        return new NotificationChannel("offline_notification_channel", "AdMob Offline Notifications", importance);
    }

    public static NotificationChannel getOfflineNotificationChannel(NotificationManager notificationManager) {
        // Returns null if no channel with this id has been created yet.
        return notificationManager.getNotificationChannel("offline_notification_channel");
    }

    public static void registerNotExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerReceiverWithFlags(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // Unlike the other registration helpers, this one takes the export flags from the caller.
        context.registerReceiver(receiver, filter, flags);
    }
}
