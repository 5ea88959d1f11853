package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api). The
 * stand-in services finish their work when called, so the result is known at once: await returns
 * it, and setResultCallback hands it to the callback on the main thread, as the real one does.
 */
public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    /** As with the real result, waiting is refused on the main thread. */
    public R await() {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("await must not be called on the UI thread");
        return mResult;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        // Repeatable here; the real result throws once it has been consumed by await or a
        // callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
