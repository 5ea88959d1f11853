/*
 * When the export options dialog is confirmed, reads the two checkboxes and opens a second dialog
 * listing file formats, whose choice ExportFormatListener handles. The checkbox states are read at
 * this click and passed as values, so later changes to the boxes do not affect the export.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import norvolin.garrelin.GarreLinFreeActivity;

public final class ExportOptionsListener implements DialogInterface.OnClickListener {
    public final GarreLinFreeActivity activity;
    public final CheckBox nameCheckBox;
    public final CheckBox routeCheckBox;
    public final boolean kmlOnly;
    public final Context context;
    public final View view;

    public ExportOptionsListener(final GarreLinFreeActivity activity, final CheckBox nameCheckBox, final CheckBox routeCheckBox, final boolean kmlOnly, final Context context, final View view) {
        this.activity = activity;
        this.nameCheckBox = nameCheckBox;
        this.routeCheckBox = routeCheckBox;
        this.kmlOnly = kmlOnly;
        this.context = context;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        final boolean nameChecked = nameCheckBox.isChecked();
        final boolean routeChecked = routeCheckBox.isChecked();

        // With kmlOnly set, the array has two entries, so only KML and GPX are offered; positions
        // 0 and 1 keep the same meaning for ExportFormatListener.
        CharSequence[] items =
                new CharSequence[kmlOnly ? 2 : 5];
        items[0] = "KML";
        items[1] = "GPX";
        if (!kmlOnly) {
            items[2] = "CSV";
            items[3] = "TXT";
            items[4] = "GeoJSON";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose file format");
        builder.setItems(items, new ExportFormatListener(this, nameChecked, routeChecked));
        AlertDialog alert = builder.create();
        alert.show();
    }
}
