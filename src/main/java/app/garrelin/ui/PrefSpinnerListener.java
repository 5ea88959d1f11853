/*
 * Stores the item chosen in a preferences spinner. Each instance is bound to one spinner through
 * selectorId. onItemSelected reads the value string of choices[pos], turns it into a string, an
 * int, a colour constant or a text size, and writes it under a single key, committing each edit at
 * once. Cases 0, 1 and 11 upward get their editor from UiHelper.prefsEditor; cases 2 to 10 edit
 * the application's default shared preferences directly. pos indexes choices directly, so the
 * array must follow the spinner's item order.
 */
package app.garrelin.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import norvolin.garrelin.GarreLinPrefsActivity;

import com.google.android.gms.internal.ads.SpinnerOption;

public final class PrefSpinnerListener implements AdapterView.OnItemSelectedListener {
   /**
    * Options in the same order as the spinner's items; only each option's value string is read.
    */
   public final SpinnerOption[] choices;
   /**
    * Supplies the context for both ways of obtaining an editor used below.
    */
   public final GarreLinPrefsActivity prefsActivity;
   // 0=output file type, 1=proximity distance, 2=tracklog colour, 3=reference set tracklog colour,
   // 4=scalebar colour, 5=tracklog thickness, 6=grid size, 7=min location update time, 8=background brightness,
   // 9=button transparency, 10=text size, 11-15=digits for EN, altitude, dec deg, DM, DMS
   public final int selectorId;

   public PrefSpinnerListener(final GarreLinPrefsActivity prefsActivity, final SpinnerOption[] choices, final int selectorId) {
      this.selectorId = selectorId;
      this.prefsActivity = prefsActivity;
      this.choices = choices;
   }

   @Override
   public final void onItemSelected(final AdapterView<?> parent, final View v, final int pos, final long id) {
      SharedPreferences.Editor editor;
      switch (selectorId) {
         case 0 -> {
            editor = UiHelper.prefsEditor(this.prefsActivity);
            // Stored as the raw string with no parsing, so any value text is accepted as the
            // output file type.
            final String selected = choices[pos].value;
            editor.putString("OutputFileType", selected);
            editor.commit();
         }
         case 1 -> {
            editor = UiHelper.prefsEditor(this.prefsActivity);
            // A negative pos stores 0 instead of indexing the array; otherwise, for example, pos 2
            // whose value is "50" stores 50.
            final int value = (pos >= 0) ? Integer.parseInt(choices[pos].value) : 0;
            editor.putInt("ProximityDistance", value);
            editor.commit();
         }
         case 2 -> {
            // The value text must be a decimal integer; anything else throws NumberFormatException
            // out of this callback, as in every parsing case below.
            int DatumIndex = Integer.parseInt(choices[pos].value);
            int tl_colour;
            // For example, value "3" stores Color.YELLOW and "9" falls back to Color.RED; the
            // stored int is the ARGB colour, not the index.
            switch (DatumIndex) {
               case 0  -> tl_colour = Color.RED;
               case 1  -> tl_colour = Color.GREEN;
               case 2  -> tl_colour = Color.BLUE;
               case 3  -> tl_colour = Color.YELLOW;
               case 4  -> tl_colour = Color.BLACK;
               case 5  -> tl_colour = Color.WHITE;
               default -> tl_colour = Color.RED;
            }
            SharedPreferences tl_prefs = PreferenceManager.getDefaultSharedPreferences(prefsActivity.getApplicationContext());
            editor = tl_prefs.edit();
            editor.putInt("TracklogColour", tl_colour);
            editor.commit();
         }
         case 3 -> {
            int DatumIndex2 = Integer.parseInt(choices[pos].value);
            int tl_colour2;
            switch (DatumIndex2) {
               case 0  -> tl_colour2 = Color.RED;
               case 1  -> tl_colour2 = Color.GREEN;
               case 2  -> tl_colour2 = Color.BLUE;
               case 3  -> tl_colour2 = Color.YELLOW;
               case 4  -> tl_colour2 = Color.BLACK;
               case 5  -> tl_colour2 = Color.WHITE;
               default -> tl_colour2 = Color.RED;
            }
            SharedPreferences tl_prefs2 = PreferenceManager.getDefaultSharedPreferences(prefsActivity.getApplicationContext());
            editor = tl_prefs2.edit();
            editor.putInt("RefSetTracklogColour", tl_colour2);
            editor.commit();
         }
         case 4 -> {
            int DatumIndex3 = Integer.parseInt(choices[pos].value);
            int tl_colour3;
            // Same table as the two tracklog colours, but an unknown index defaults to blue here
            // instead of red.
            switch (DatumIndex3) {
               case 0  -> tl_colour3 = Color.RED;
               case 1  -> tl_colour3 = Color.GREEN;
               case 2  -> tl_colour3 = Color.BLUE;
               case 3  -> tl_colour3 = Color.YELLOW;
               case 4  -> tl_colour3 = Color.BLACK;
               case 5  -> tl_colour3 = Color.WHITE;
               default -> tl_colour3 = Color.BLUE;
            }
            SharedPreferences tl_prefs3 = PreferenceManager.getDefaultSharedPreferences(prefsActivity.getApplicationContext());
            editor = tl_prefs3.edit();
            editor.putInt("ScalebarColour", tl_colour3);
            editor.commit();
         }
         case 5 -> {
            // Cases 5 to 9 store the parsed number as it is, with no scaling or range check; for
            // example, value "3" stores 3 under TracklogThickness.
            int thickness = Integer.parseInt(choices[pos].value);
            SharedPreferences tl_prefs4 = PreferenceManager.getDefaultSharedPreferences(prefsActivity.getApplicationContext());
            editor = tl_prefs4.edit();
            editor.putInt("TracklogThickness", thickness);
            editor.commit();
         }
         case 6 -> {
            int GridSize = Integer.parseInt(choices[pos].value);
            SharedPreferences tl_prefs5 = PreferenceManager.getDefaultSharedPreferences(prefsActivity.getApplicationContext());
            editor = tl_prefs5.edit();
            editor.putInt("GridSize", GridSize);
            editor.commit();
         }
         case 7 -> {
            int MinTimeSec = Integer.parseInt(choices[pos].value);
            SharedPreferences tl_prefs6 = PreferenceManager.getDefaultSharedPreferences(prefsActivity.getApplicationContext());
            editor = tl_prefs6.edit();
            editor.putInt("MinLocationUpdateTimeSec", MinTimeSec);
            editor.commit();
         }
         case 8 -> {
            int Brightness = Integer.parseInt(choices[pos].value);
            SharedPreferences tl_prefs7 = PreferenceManager.getDefaultSharedPreferences(prefsActivity.getApplicationContext());
            editor = tl_prefs7.edit();
            editor.putInt("BackgroundImageBrightness", Brightness);
            editor.commit();
         }
         case 9 -> {
            int Transparency = Integer.parseInt(choices[pos].value);
            SharedPreferences tl_prefs8 = PreferenceManager.getDefaultSharedPreferences(prefsActivity.getApplicationContext());
            editor = tl_prefs8.edit();
            editor.putInt("MainPageButtonTransparency", Transparency);
            editor.commit();
         }
         case 10 -> {
            String txtSize = choices[pos].value;
            int nTextSize;
            // Maps the label to a size through exact, case-sensitive matches; for example,
            // "medium" stores 25, while any unmatched label, including another spelling, stores
            // 65.
            if (txtSize.equals("very small")) {
               nTextSize = 8;
            } else if (txtSize.equals("small")) {
               nTextSize = 15;
            } else if (txtSize.equals("medium")) {
               nTextSize = 25;
            } else if (txtSize.equals("large")) {
               nTextSize = 35;
            } else if (txtSize.equals("very large")) {
               nTextSize = 45;
            } else if (txtSize.equals("extra large")) {
               nTextSize = 55;
            } else {
               nTextSize = 65;
            }

            SharedPreferences tl_prefs9 = PreferenceManager.getDefaultSharedPreferences(prefsActivity.getApplicationContext());
            editor = tl_prefs9.edit();
            editor.putInt("TextSize", nTextSize);
            editor.commit();
         }
         case 11 -> {
            // Cases 11 to 14 and the default each store a digit count parsed from the value; for
            // example, "3" stores 3 under ENDigits.
            editor = UiHelper.prefsEditor(this.prefsActivity);
            final int value = Integer.parseInt(choices[pos].value);
            editor.putInt("ENDigits", value);
            editor.commit();
         }
         case 12 -> {
            editor = UiHelper.prefsEditor(this.prefsActivity);
            final int value = Integer.parseInt(choices[pos].value);
            editor.putInt("AltDigits", value);
            editor.commit();
         }
         case 13 -> {
            editor = UiHelper.prefsEditor(this.prefsActivity);
            final int value = Integer.parseInt(choices[pos].value);
            editor.putInt("DecDegDigits", value);
            editor.commit();
         }
         case 14 -> {
            editor = UiHelper.prefsEditor(this.prefsActivity);
            final int value = Integer.parseInt(choices[pos].value);
            editor.putInt("DMDigits", value);
            editor.commit();
         }
         default -> {
            // Reached by selectorId 15 and by any id not listed above, so an id outside 0 to 14
            // writes DMSDigits.
            editor = UiHelper.prefsEditor(this.prefsActivity);
            final int value = Integer.parseInt(choices[pos].value);
            editor.putInt("DMSDigits", value);
            editor.commit();
         }
      }
   }

   @Override
   public final void onNothingSelected(final AdapterView<?> parent) {
      final int n = selectorId;
   }
}
