/*
 * Copies a coordinate string built from the dialog's values to the clipboard when its button is
 * tapped. The format follows the activity: latitude/longitude mode joins the two values with a
 * comma, while grid mode adds a parenthesised zone with N or S. For AGD66 and AGD84 the datum name
 * is included in both formats. suffix always ends the text after a comma, and a toast shows
 * exactly what was copied.
 */
package app.garrelin.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.widget.Toast;

import norvolin.garrelin.GarreLinFreeActivity;

import com.google.android.gms.internal.ads.StringHelper;

import datum.DatumIndex;

/**
 * A click listener which copies coordinates to the clipboard when invoked.
 * This class also knows how to format the coordinates.
 */
public final class CopyCoordinatesListener implements android.content.DialogInterface.OnClickListener {
    public final GarreLinFreeActivity activity;
    public final String first;
    public final String second;
    public final String zone;
    public final double latitude;
    public final String suffix;
    public final Context context;

    public CopyCoordinatesListener(GarreLinFreeActivity activity, String first, String second, String zone, double latitude,
            String suffix, Context context) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.zone = zone;
        this.latitude = latitude;
        this.suffix = suffix;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GarreLinFreeActivity owner = this.activity;
        // The clipboard service of the android.text API; when it is null, the failure toast is
        // shown and nothing is copied.
        ClipboardManager clipboard = (ClipboardManager) owner.getSystemService("clipboard");
        Context toastContext = context;

        if (clipboard != null) {
            String text;
            if (owner.latLong) {
                text = StringHelper.join(first, ", ", second);
                // The datum is compared case-insensitively, so agd66 matches as well.
                if (owner.datum.equalsIgnoreCase("AGD66") || owner.datum.equalsIgnoreCase("AGD84")) {
                    text = StringHelper.append(UiHelper.concatStrings(text, " ("), owner.datum, ")");
                }
            } else {
                String prefix = first + ", " + second + " (";
                // Example: first 512345, second 6123456, zone 55, a negative latitude and another
                // datum give 512345, 6123456 (Zone 55 S) before the suffix. Latitude only picks
                // the hemisphere letter, and zero counts as north.
                text = UiHelper.concatStrings(
                        owner.datum.equalsIgnoreCase("AGD66") || owner.datum.equalsIgnoreCase("AGD84")
                                ? StringHelper.append(DatumIndex.newBuilder(prefix), owner.datum, " ")
                                : prefix,
                        "Zone ").append(zone).append(latitude < 0.0 ? " S)" : " N)").toString();
            }

            String clipText = UiHelper.concatStrings(text, ", ").append(suffix).toString();
            clipboard.setText(clipText);
            Toast.makeText(toastContext, '\"' + clipText + '\"' + ' ' + "copied to clipboard", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(toastContext, "Could not access clipboard", Toast.LENGTH_LONG).show();
        }
    }
}
