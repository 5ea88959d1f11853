package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ResultCallback (com.google.android.gms.common.api): called
 * on the main thread with the result of a PendingResult.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
