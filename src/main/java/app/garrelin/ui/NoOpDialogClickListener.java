/*
 * Dialog click listener whose onClick does nothing, so a button using it only closes the dialog.
 */
package app.garrelin.ui;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    public final int code;

    public NoOpDialogClickListener(int code) { this.code = code; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }

}
