/*
 * Turns a finished result into a message dialog by passing its message and the stored context to
 * ResultDialogs.showMessage.
 */
package app.dialogs;

import callbacks.ResultCallback;
import callbacks.ResultStatus;

import android.content.Context;

import java.util.Objects;

public final class ResultMessageCallback extends ResultCallback {
    public final Context context;
    public final ResultDialogs handler;

    public ResultMessageCallback(ResultDialogs handler, Context context) {
        this.context = context;
        Objects.requireNonNull(handler);
        this.handler = handler;
    }

    @Override
    public final void onResult(ResultStatus result) {
        // A null result shows nothing.
        if (result == null) {
            return;
        } else {
            Context context1 = context;
            String s = result.message;
            // Both flags are passed as true for every non-null result.
            handler.showMessage(context1, s, true, true);
        }
    }
}
