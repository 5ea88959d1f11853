/*
 * Handles the confirm button of two coordinate dialogs, and the constructor used picks which one.
 * Mode 0 reads degrees, minutes and optional seconds from text fields, folds them into one signed
 * decimal-degree value and writes it into a target field. Mode 1 parses an MGRS string, converts
 * the resulting latitude and longitude using the host activity's format settings, and fills the
 * zone field, two text fields and a spinner. Parse failures fall back to zero or show a toast.
 */
package app.garrelin.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

import app.dialogs.CoordResult;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class CoordinateConfirmListener implements DialogInterface.OnClickListener {
    /**
     * 0 or 1, set by the constructor; onClick switches on it to pick the conversion.
     */
    public final int mode;

    /**
     * Mode 0 setup: containerView is where minutes are read from when the seconds field is shown,
     * fieldView holds the minutes otherwise, and activity is the EditText that receives the
     * result.
     */
    public CoordinateConfirmListener(EditText degreesInput, EditText minutesInput, EditText secondsContainer, Context context, EditText valueInput, EditText targetField) {
        this.mode = 0;
        this.degreesInput = degreesInput;
        this.minutesInput = minutesInput;

        this.containerView = secondsContainer;


        this.context = context;
        this.fieldView = valueInput;
        this.activity = targetField;
    }

    public final EditText degreesInput;
    public final EditText minutesInput;
    public final View containerView;
    public final Context context;
    /**
     * Holds an EditText in mode 0 and a Spinner in mode 1, so it is kept as a plain View.
     */
    public final View fieldView;
    /**
     * Typed as KeyEvent.Callback because both an EditText (mode 0) and an Activity (mode 1)
     * implement it; onClick casts it back for each mode.
     */
    public final KeyEvent.Callback activity;


    /**
     * Mode 1 setup: containerView must contain the editTextName field with the MGRS text, and
     * fieldView is the spinner whose selection follows the sign of the latitude.
     */
    public CoordinateConfirmListener(GarreLinFreeActivity activity, View containerView, Context context, EditText degreesInput, EditText minutesInput, Spinner parentSpinner) {
        this.mode = 1;
        this.activity = activity;
        this.containerView = containerView;
        this.context = context;
        this.degreesInput =degreesInput;
        this.minutesInput = minutesInput;
        this.fieldView = parentSpinner;
    }

  @Override
  public final void onClick(DialogInterface dialog, int itemIndex) {
      switch (this.mode) {
          case 0:
              String errorMsg = "Could not convert number";
              EditText minutesInput = this.minutesInput;
              Context ctx = this.context;
              double min = 0.0;
              boolean negate;
              boolean hasSeconds;
              int degrees;
              double seconds;
              try {
                  String degreesText = degreesInput.getText().toString().trim();
                  // The sign is taken from the text as well as from the number because "-0" parses
                  // to 0; degrees "-0" with 30 minutes still gives -0.5.
                  negate = degreesText.startsWith("-");
                  degrees = 0;
                  try {
                      // Empty or unparsable degrees stay 0, so only minutes and seconds
                      // contribute.
                      degrees = Integer.parseInt(degreesText);
                  } catch (Exception ignored) {
                  }
                  if (degrees < 0) {
                      negate = true;
                  }
                  // Degrees are kept non-negative and the sign is applied once at the end, so
                  // minutes and seconds add to the magnitude instead of cancelling it.
                  degrees = Math.abs(degrees);

                  // A visible seconds field means degrees, minutes and seconds input
                  hasSeconds = minutesInput.getVisibility() == View.VISIBLE;
                  min = 0.0;
                  seconds = 0.0;


                  if (hasSeconds) {
                      min = 0;
                      try {
                          // Here minutes must be a whole number; text with a decimal point fails
                          // the parse and leaves minutes at 0.
                          min = Integer.parseInt(((EditText) containerView).getText().toString());
                          // Only values above 60 are clamped; the toast has its own guard, so a
                          // toast failure still keeps the clamped 60.
                          if (min > 60) {
                              min = 60;
                              try {
                                  Toast.makeText(ctx, "The minutes value must be between 0 and 60", Toast.LENGTH_LONG).show();
                              } catch (Exception ignored) {
                              }
                          }
                      } catch (Exception ignored) {
                      }
                      try {
                          // Seconds accept a comma as the decimal separator; a parse failure
                          // leaves 0.
                          seconds = Double.parseDouble(minutesInput.getText().toString().replaceAll(",", "."));
                          if (seconds > 60) {
                              seconds = 60;
                              Toast.makeText(ctx, "The seconds value must be between 0 and 60", Toast.LENGTH_LONG).show();
                          }
                      } catch (Exception e) {
                      }
                  } else {
                      try {
                          // Without seconds, decimal minutes come from fieldView, again accepting
                          // a comma.
                          double fraction = Double.parseDouble(((EditText) fieldView).getText().toString().replaceAll(",", "."));
                          if (fraction > 60) {
                              min = 60;
                              Toast.makeText(ctx, "The minutes value must be between 0 and 60", Toast.LENGTH_LONG).show();
                          } else {
                              min = fraction;
                          }
                      } catch (Exception ignored) {
                      }
                      seconds = 0.0;
                  }
                  // Example: 12 degrees, 30 minutes and 36 seconds give 0.01 + 0.5 + 12 = 12.51.
                  double value = seconds / 3600.0d + ((min / 60.0d) + ((double) degrees));
                  if (negate) {
                      value *= -1.0d;
                  }
                  // Up to seven decimals with trailing zeros dropped, using the default locale's
                  // symbols.
                  NumberFormat formatter = new DecimalFormat("###.#######");
                  ((EditText) activity).setText(formatter.format(value));
              } catch (Exception e) {
                  Toast.makeText(ctx, errorMsg, Toast.LENGTH_LONG).show();
              }
              
              
              return;
          case 1:

              String mgrs;
              // The MGRS text sits in the editTextName child of containerView.
              EditText mgrsInput = ((EditText) containerView.findViewById(R.id.editTextName));

              mgrs = mgrsInput.getText().toString();

              double[] latlon = null;
              Context currentContext = context;

              // Parse the MGRS text into latitude and longitude
              try {
                  latlon = WaypointUtils.parseCoordinates(mgrs);
              }
              catch (Exception e) {
                  Toast.makeText(currentContext, "Invalid MGRS coordinate", Toast.LENGTH_LONG).show();
              }
              catch (ExceptionInInitializerError ex) {
                  Toast.makeText(currentContext, "Invalid MGRS coordinate", Toast.LENGTH_LONG).show();
              }

              // A null result skips every update, so no field changes.
              if (latlon != null && latlon.length >= 1) {

                  double lat = latlon[0];
                  double lon = latlon[1];

                  GarreLinFreeActivity hostActivity = (GarreLinFreeActivity) this.activity;
                  EditText utmEditText = (EditText) hostActivity.findViewById(R.id.CoordTypeSpinner);
                  String primaryCoordFormat = hostActivity.datum;
                  boolean useUtm = hostActivity.latLong;
                  String secondaryCoordFormat = hostActivity.degFormat;
                  int datumIndex = hostActivity.coordinateType;
                  int gridIndex = hostActivity.gridProjection;
                  int precision = hostActivity.gridOffsetEast;
                  int unitsIndex = hostActivity.gridOffsetNorth;


                  // Conversion uses the host activity's datum, format and grid values as they are
                  // at click time; result.first and result.second fill the two text fields below.
                  CoordResult result = WaypointUtils.convertCoordinates(lat, lon, context, true, primaryCoordFormat, useUtm, secondaryCoordFormat, utmEditText, datumIndex, gridIndex, precision, unitsIndex);

                  // UTM zone from longitude, limited to 1..60
                  int zoneNumber = (int) ((lon + 180.0) / 6.0) + 1;

                  if (zoneNumber <= 0) {
                      zoneNumber = 1;
                  }
                  else if (zoneNumber > 60) {
                      zoneNumber = 60;
                  }

                  // The zone goes into the view with id CoordTypeSpinner, cast to EditText.
                  utmEditText.setText(Integer.toString(zoneNumber));
                  degreesInput.setText(result.first);
                  this.minutesInput.setText(result.second);


                  // A latitude of zero or more selects index 1, a negative one index 0.
                  int selectedIndex = !(lat < 0.0D) ? 1 : 0;
                  Spinner parentSpinner = (Spinner) fieldView;
                  parentSpinner.setSelection(selectedIndex);

              }

              return;
      }
  }

}
