/*
 * Handles three kinds of click, picked by the constructor used: opening the datum chooser,
 * submitting a two-field input dialog, and pasting a comma-separated pair from the clipboard into
 * two text fields. The fields dialog, field and context hold different object types in each mode
 * and are cast back in onClick. Each mode therefore only works with the arguments its own
 * constructor supplies.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.dialogs.ActivityClickListener;
import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

// CLASS TO HANDLE BUTTON CLICKS FROM DIALOG

public final class DatumDialogListener  implements View.OnClickListener {
    /**
     * Set only by the constructors: 0 for the datum chooser, 1 for dialog submission, 2 for
     * clipboard paste. onClick treats any value other than 0 or 1 as paste.
     */
    public final int mode;
    public final GarreLinFreeActivity activity;
    /**
     * Typed loosely because it is an AlertDialog in modes 0 and 1 but the second EditText in mode
     * 2.
     */
    public final KeyEvent.Callback dialog;
    /**
     * The first EditText in modes 1 and 2; in mode 0 it holds an activity that onClick never
     * reads.
     */
    public final KeyEvent.Callback field;
    /**
     * A Context in modes 0 and 2, used for toasts and by DatumClickListener. In mode 1 it is the
     * second EditText whose text is submitted.
     */
    public final Object context;

    public DatumDialogListener(GarreLinFreeActivity outer, AlertDialog dialog, EditText field, EditText context) {
        this.mode = 1;
        this.activity = outer;
        this.dialog = dialog;
        this.field = field;
        this.context = context;
    }

    public DatumDialogListener(GarreLinFreeActivity outer, EditText field, EditText dialog, Context context) {
        this.mode = 2;
        this.activity = outer;
        this.field = field;
        this.dialog = dialog;
        this.context = context;
    }

    public DatumDialogListener(GarreLinFreeActivity field, GarreLinFreeActivity activity, Context context, AlertDialog dialog) {
        this.mode = 0;
        this.field = field;
        this.activity = activity;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v0) {
        switch (this.mode) {
            case 0:
                GarreLinFreeActivity activity = this.activity;
                // A fresh view and fresh button listeners are built on every click. Each
                // DatumClickListener gets this object as owner and its button's index, 0 to 8,
                // which must match the case order in DatumClickListener.
                View layout1 = LayoutInflater.from(activity).inflate(R.layout.datum_layout, null);
                Button bogota = (Button) layout1.findViewById(R.id.bogota_button);
                bogota.setOnClickListener(new DatumClickListener(this, 0));
                Button ed50 = (Button) layout1.findViewById(R.id.ed50_button);
                ed50.setOnClickListener(new DatumClickListener(this, 1));
                Button gda2020 = (Button) layout1.findViewById(R.id.gda2020_button);
                gda2020.setOnClickListener(new DatumClickListener(this, 2));
                Button nad83 = (Button) layout1.findViewById(R.id.nad83_button);
                nad83.setOnClickListener(new DatumClickListener(this, 3));
                Button nztm2000 = (Button) layout1.findViewById(R.id.nztm2000_button);
                nztm2000.setOnClickListener(new DatumClickListener(this, 4));
                Button osgb36 = (Button) layout1.findViewById(R.id.osgb36_button);
                osgb36.setOnClickListener(new DatumClickListener(this, 5));
                Button sad69 = (Button) layout1.findViewById(R.id.sad69_button);
                sad69.setOnClickListener(new DatumClickListener(this, 6));
                Button wgs_north = (Button) layout1.findViewById(R.id.wgs_north_button);
                wgs_north.setOnClickListener(new DatumClickListener(this, 7));
                Button wgs_south = (Button) layout1.findViewById(R.id.wgs_south_button);
                wgs_south.setOnClickListener(new DatumClickListener(this, 8));
                AlertDialog.Builder builder4 = new AlertDialog.Builder(activity);
                builder4.setTitle("Choose datum");
                builder4.setView(layout1);
                // The OK button gets an ActivityClickListener built with 9 and this listener; the
                // datum buttons call setDatum themselves when tapped.
                builder4.setPositiveButton("OK", new ActivityClickListener(9, this));
                builder4.show();
                break;
            case 1:
                ((AlertDialog) this.dialog).cancel();
                Context appl = v0.getContext();
                String result1 = ((EditText) this.field).getText().toString();
                String result2 = ((EditText) this.context).getText().toString();
                this.activity.handleDialogInput(appl, -1, result1, result2);
                break;
            default:
                ClipboardManager clipboard1 = (ClipboardManager) this.activity.getSystemService("clipboard");
                Context appl2 = (Context) this.context;
                if (clipboard1 != null) {
                    if (clipboard1.getText() != null) {
                        String clippedText1 = clipboard1.getText().toString();
                        // Null or empty clipboard text ends here with no toast; only a missing
                        // clipboard service produces one.
                        if (clippedText1.length() > 0) {
                            String[] items = clippedText1.split(",");
                            // Only the first two items are used, each trimmed: "51.5, -0.12" puts
                            // 51.5 in field and -0.12 in the other EditText, and "1,2,3" drops the
                            // 3. "1," counts as a single item, because split drops trailing empty
                            // strings, and so shows the toast.
                            if (items.length >= 2) {
                                String latText = items[0].trim();
                                String longText = items[1].trim();
                                ((EditText) this.field).setText(latText);
                                ((EditText) this.dialog).setText(longText);
                            } else {
                                Toast.makeText(appl2, "Expecting two values separated by a comma", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(appl2, "Could not access clipboard", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

}
