/*
 * Runs the export once a format is picked from the list built by ExportOptionsListener, passing
 * the owner's view and the two checkbox states captured there. List positions 0 to 4 map to KML,
 * GPX, CSV, TXT and geojson, matching that list's order; any other position does nothing.
 */
package app.garrelin.ui;

import android.content.DialogInterface;

public final class ExportFormatListener implements DialogInterface.OnClickListener {
    public final boolean nameChecked;
    public final boolean routeChecked;
    public final ExportOptionsListener owner;

    public ExportFormatListener(ExportOptionsListener owner, boolean nameChecked, boolean routeChecked) {
        this.owner = owner;
        this.nameChecked = nameChecked;
        this.routeChecked = routeChecked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        switch (item) {
            case 0:
                owner.activity.exportData(owner.view, "KML", nameChecked, routeChecked);
                break;
            case 1:
                owner.activity.exportData(owner.view, "GPX", nameChecked, routeChecked);
                break;
            case 2:
                owner.activity.exportData(owner.view, "CSV", nameChecked, routeChecked);
                break;
            case 3:
                owner.activity.exportData(owner.view, "TXT", nameChecked, routeChecked);
                break;
            case 4:
                // The format string passed is lowercase "geojson", while the list shows "GeoJSON".
                owner.activity.exportData(owner.view, "geojson", nameChecked, routeChecked);
                break;
        }
    }
}
