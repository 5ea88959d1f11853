/*
 * Responds to one datum button in the datum chooser dialog by showing a toast naming the datum and
 * passing a fixed set of arguments to GarreLinFreeActivity.setDatum. DatumDialogListener creates
 * nine instances, one per button, each with its own index and with itself as owner. Only the index
 * decides which argument set is used.
 */
package app.garrelin.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import norvolin.garrelin.GarreLinFreeActivity;

// CLASS TO HANDLE BUTTON CLICKS OF EACH INDIVIDUAL DATUM FROM DIALOG

public final class DatumClickListener implements View.OnClickListener {
    /**
     * Fixed per button at construction. Values 0 to 7 select the named cases below, and 8 or any
     * other value falls to the WGS84 south default.
     */
    public final int index;
    /**
     * Only its context field is read, and it is cast to Context. The owner must therefore have
     * been built with the mode 0 constructor of DatumDialogListener, which stores a Context there.
     */
    public final DatumDialogListener owner;

    public DatumClickListener(DatumDialogListener outer, int start) {
        index = start;
        owner = outer;
    }

    @Override
    public final void onClick(View v0) {
        // The case order must match the indices given to the buttons in DatumDialogListener; for
        // example, the ED50 button is built with 1 and lands in case 1. Renumbering one side
        // without the other makes a button select the wrong datum.
        switch (index) {
            case 0:
                // The toast is shown before setDatum is called, so it appears whatever setDatum
                // then does.
                Toast.makeText((Context) this.owner.context, "Bogota selected", Toast.LENGTH_LONG).show();
                GarreLinFreeActivity.setDatum(
                        (Context) this.owner.context, "Bogota", 6378388, 297, 307, 304, -318, 0, 0, 0,
                        0, 500000.0, 0.0, 0.9996, 0.0, 0.0, false);
                break;
            case 1:
                Toast.makeText((Context) this.owner.context, "ED50 selected", Toast.LENGTH_LONG).show();
                GarreLinFreeActivity.setDatum(
                        (Context) this.owner.context, "ED50", 6378388, 297, -87, -98, -121, 0, 0, 0,
                        0, 500000, 0, 0.9996, 0, 0, false);
                break;
            case 2:
                Toast.makeText((Context) this.owner.context, "GDA2020 selected", Toast.LENGTH_LONG).show();
                GarreLinFreeActivity.setDatum(
                        (Context) this.owner.context, "GDA2020", 6378137, 298.257222101, -0.06155, 0.01087,
                        0.04019, 0.0394924, 0.0327221, 0.0328979, 0.009994, 500000, 10000000,
                        0.9996, 0, 0, false);
                break;
            case 3:
                Toast.makeText((Context) this.owner.context, "NAD83 selected", Toast.LENGTH_LONG).show();
                GarreLinFreeActivity.setDatum(
                        (Context) this.owner.context, "NAD83", 6378137, 298.257222101, 1.004, -1.91, -0.515,
                        0.02672, 0.00034, 0.01099, -0.0015, 500000, 0, 0.9996, 0, 0, false);
                break;
            case 4:
                Toast.makeText((Context) this.owner.context, "NZTM2000 selected", Toast.LENGTH_LONG).show();
                GarreLinFreeActivity.setDatum(
                        (Context) this.owner.context, "NZTM2000", 6378137, 298.257222, 0, 0, 0, 0, 0, 0, 0,
                        1600000, 10000000, 0.9996, 0, 173, true);
                break;
            case 5:
                Toast.makeText((Context) this.owner.context, "OSGB36 selected", Toast.LENGTH_LONG).show();
                GarreLinFreeActivity.setDatum(
                        (Context) this.owner.context, "OSGB36", 6377563.4, 299.325, 375, -111, 431, 0, 0, 0,
                        0, 400000, -100000.0, 0.999601, 49, -2, true);
                break;
            case 6:
                Toast.makeText((Context) this.owner.context, "SAD69 selected", Toast.LENGTH_LONG).show();
                GarreLinFreeActivity.setDatum(
                        (Context) this.owner.context, "SAD69", 6378160.000, 298.250000, -57, 1, -41, 0, 0,
                        0, 0, 500000, 10000000, 0.9996, 0, 0, false);
                break;
            case 7:
                Toast.makeText((Context) this.owner.context, "WGS84 north selected", Toast.LENGTH_LONG).show();
                GarreLinFreeActivity.setDatum(
                        (Context) this.owner.context, "WGS84 north", 6378137, 298.257223563, 0, 0, 0, 0, 0,
                        0, 0, 500000, 0, 0.9996, 0, 0, false);
                break;
            // Reached by index 8 and by any unexpected index. It differs from case 7 only in the
            // name and in one argument, 10000000 in place of 0.
            default:
                Toast.makeText((Context) this.owner.context, "WGS84 south selected", Toast.LENGTH_LONG).show();
                GarreLinFreeActivity.setDatum(
                        (Context) this.owner.context, "WGS84 south", 6378137, 298.257223563, 0, 0, 0, 0, 0,
                        0, 0, 500000, 10000000, 0.9996, 0, 0, false);
                break;

        }
    }
}
