/*
 * Shows the setup info layout in a dialog with no title bar, by requesting window feature 1
 * (FEATURE_NO_TITLE) before setting the content, as that request must come first.
 */
package app.garrelin.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import norvolin.garrelin.R;

public final class InfoDialog extends Dialog {
    public InfoDialog(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(1);
        this.setContentView(R.layout.setupinfo);
    }
}
