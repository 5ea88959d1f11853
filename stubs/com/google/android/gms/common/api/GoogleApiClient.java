package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api), as the
 * watch app calls it. There is no Play services app here: the services (LocationServices,
 * Wearable) live in this process, so connecting always succeeds. As with the real client,
 * onConnected comes later on the main thread, and the services stop delivering to a client once
 * it is disconnected.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            mContext = context;
        }

        /** Every service is in this process, so any api can be used without further set-up. */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /** Connecting cannot fail here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks);
        }
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private boolean mConnected;

    GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mConnected)
            return;
        // Reports connected at once, before onConnected runs, unlike the real client, which is
        // only connecting until then.
        mConnected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!mConnected)
                    return;
                for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks))
                    callbacks.onConnected(null);
            }
        });
    }

    /** As with the real client, this blocking call is refused on the main thread. */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("blockingConnect must not be called on the UI thread");
        connect();
        // Returns success without waiting for onConnected, unlike the real call, which blocks
        // until connected or the timeout passes.
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
