/*
 * Switches a coordinate form between decimal degrees and degrees with decimal minutes, converting
 * the current value while swapping which labels and fields are visible. Mode 0 splits decimal
 * degrees into whole degrees and minutes; mode 1 folds them back together. Unparsable input counts
 * as zero, and the shared formatter formats every decimal that is written.
 */
package app.garrelin.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;

public final class CoordinateToggleListener implements View.OnClickListener {
    public final int mode;

    /**
     * Mode 0 setup: primaryField holds decimal degrees; secondaryField and tertiaryField receive
     * degrees and minutes.
     */
    public CoordinateToggleListener(EditText primaryField, TextView primaryLabel, TextView rightLabel, EditText secondaryField, TextView unitLabel, EditText valueField, DecimalFormat formatter) {
		this.mode = 0;
        this.primaryField = primaryField;
        this.primaryLabel = primaryLabel;
        this.secondaryLabel = rightLabel;
        this.secondaryField = secondaryField;
        this.unitLabel = unitLabel;
        this.tertiaryField = valueField;
        this.formatter = formatter;
    }

    /**
     * Mode 1 setup: primaryField holds degrees, secondaryField minutes, and tertiaryField receives
     * decimal degrees; the argument order differs from the mode 0 constructor.
     */
    public CoordinateToggleListener(EditText primaryField, EditText secondaryField, TextView leftLabel, EditText valueField, TextView rightLabel, TextView unitLabel, DecimalFormat formatter) {
		this.mode = 1;
        this.primaryField = primaryField;
        this.secondaryField = secondaryField;
        this.primaryLabel = leftLabel;
        this.tertiaryField = valueField;
        this.secondaryLabel = rightLabel;
        this.unitLabel = unitLabel;
        this.formatter = formatter;
    }

    public final EditText primaryField;
    public final EditText secondaryField;
    public final EditText tertiaryField;
    public final TextView primaryLabel;
    public final TextView secondaryLabel;
    public final TextView unitLabel;

    public final DecimalFormat formatter;

  @Override
  public final void onClick(View view) {
      switch (this.mode) {
          case 0:
              // Decimal degrees to degrees and decimal minutes
              double d;
              EditText editText = this.primaryField;
              try {
                  d = Double.parseDouble(editText.getText().toString().replaceAll(",", "."));
              } catch (Exception e) {
                  d = 0.0d;
              }
              // 8 is View.GONE and 0 is View.VISIBLE.
              this.primaryLabel.setVisibility(8);
              editText.setVisibility(8);
              this.secondaryLabel.setVisibility(0);
              EditText readOnlyEditText = this.secondaryField;
              readOnlyEditText.setVisibility(0);
              this.unitLabel.setVisibility(0);
              EditText tertiaryEditText = this.tertiaryField;
              tertiaryEditText.setVisibility(0);
              // The cast truncates toward zero: 12.75 gives 12 and 0.75 × 60 = 45 minutes; -12.5
              // gives -12 and -30 minutes.
              int i = (int) d;
              readOnlyEditText.setText(Integer.toString(i));
              tertiaryEditText.setText(this.formatter.format((d - ((double) i)) * 60.0d));
              return;
          case 1:
              // Degrees and decimal minutes to decimal degrees
              int degrees;
              double minutes;
              EditText minutesInput = this.secondaryField;
              EditText degreesInput = this.primaryField;
              try {
                  // Whole degrees only; a decimal or empty entry becomes 0.
                  degrees = Integer.parseInt(degreesInput.getText().toString());
              } catch (Exception e) {
                  degrees = 0;
              }
              try {
                  minutes = Double.parseDouble(minutesInput.getText().toString().replaceAll(",", "."));
              } catch (Exception e) {
                  minutes = 0.0d;
              }
              this.primaryLabel.setVisibility(0);
              EditText resultField = this.tertiaryField;
              resultField.setVisibility(0);
              this.secondaryLabel.setVisibility(8);
              degreesInput.setVisibility(8);
              this.unitLabel.setVisibility(8);
              minutesInput.setVisibility(8);
              // Example: 12 degrees and 45 minutes give 45 / 60 + 12 = 12.75; tertiaryField stays
              // visible in both modes and is the output here.
              resultField.setText(this.formatter.format((minutes / 60.0d) + ((double) degrees)));
              return;
          default:
              return;
      }
  }

}
