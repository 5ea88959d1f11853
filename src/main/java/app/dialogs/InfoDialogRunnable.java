/*
 * Shows one alert dialog with the stored message, titled Error or Info, built through the shared
 * AppHelper held by AppComponents.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import app.garrelin.web.AppComponents;

import java.util.Objects;

public final class InfoDialogRunnable implements Runnable {

    public final boolean showNeutralOnly;
    public final Context context;
    public final boolean isError;
    public final String message;

    /**
     * handler must be non-null, or construction throws NullPointerException; it is checked but not
     * stored.
     */
    public InfoDialogRunnable(ResultDialogs handler, Context context, String message, boolean isError, boolean showNeutralOnly) {
        this.context = context;
        this.message = message;
        this.isError = isError;
        this.showNeutralOnly = showNeutralOnly;
        Objects.requireNonNull(handler);
    }

    @Override
    public final void run() {
        AppHelper helper = AppComponents.instance.helper;
        Context context = this.context;
        AlertDialog.Builder builder = helper.createDialogBuilder(context);
        builder.setMessage(message);
        if (isError) {
            builder.setTitle("Error");
        } else {
            builder.setTitle("Info");
        }
        // showNeutralOnly gives a single neutral Dismiss button; otherwise a Learn More button
        // passes this runnable and the context to ActivityClickListener, beside a negative
        // Dismiss.
        if (showNeutralOnly) {
            builder.setNeutralButton("Dismiss", null);
        } else {
            builder.setPositiveButton("Learn More", new ActivityClickListener(this, context));
            builder.setNegativeButton("Dismiss", null);
        }
        builder.create().show();
    }
}
