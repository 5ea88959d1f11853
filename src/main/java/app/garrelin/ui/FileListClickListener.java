/*
 * Handles a tap on one entry of a file-list dialog, and mode chooses the action. Mode 0 reads a
 * key:value datum file from the app's Datums folder into default shared preferences as the custom
 * datum. Mode 1 shares a file through an email chooser. Any other mode opens the picked file as
 * input. The dialog's which index is looked up in items, so items must match the order of the
 * shown list. Mode 0 also relabels the activity's datums entry and spinner when the stored name
 * changes, and the default mode shifts the index by one while the activity's extraEntryHidden flag
 * is false.
 */
package app.garrelin.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

import com.google.android.gms.internal.ads.StringHelper;

import app.dialogs.CoordResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public final class FileListClickListener implements DialogInterface.OnClickListener {
   public final GarreLinFreeActivity activity;
   /**
    * Entries are read as String; in mode 0 they are bare file names inside Datums, and in the
    * other modes they are file paths.
    */
   public final ArrayList items;
   public final Context context;
   /**
    * 0 loads a datum, 1 emails a file, and every other value opens an input file.
    */
   public final int mode;

   public FileListClickListener(GarreLinFreeActivity activity, ArrayList items, Context context, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.items = items;
      this.context = context;
   }

   /**
    * Runs once per tap; which is the tapped row's position in the dialog's list.
    */
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      GarreLinFreeActivity activity;
      Context context;
      File inputFile;
      SharedPreferences sPref;
      SharedPreferences.Editor editor;
      switch (mode) {
      case 0:
         String target = (String) items.get(which);
         activity = this.activity;
         File fnext = activity.getExternalFilesDir(null);
         String folderfn = UiHelper.appendFilePath(fnext, new StringBuilder(), "/Datums");
         // The folder is created if absent, so a later missing file only yields the "does not
         // exist" toast.
         File datumsfolder = new File(folderfn);
         if (datumsfolder.exists() == false)
            datumsfolder.mkdirs();

         File inFile = new File(datumsfolder, target);
         context = this.context;
         if (inFile.exists()) {
            String fName = null;
            String str = null;
            // Affine coefficients start at the identity (A and E 1.0, the rest 0.0), so a file
            // without affine keys stores those values, while every other field stays null when its
            // key is absent.
            String fAstr = null,
                   fIFstr = null,
                   fDXstr = null,
                   fDYstr = null,
                   fDZstr = null,
                   fE4str = null,
                   fE5str = null,
                   fE6str = null,
                   fE7str = null,
                   fKstr = null,
                   fFEstr = null,
                   fFNstr = null,
                   fLatOriginstr = null,
                   fLonOriginstr = null,
                   fENToMetresstr = null,
                   fAffineAStr="1.0",
                   fAffineBStr="0.0",
                   fAffineCStr="0.0",
                   fAffineDStr="0.0",
                   fAffineEStr="1.0",
                   fAffineFStr="0.0";
            String useLonOriginStr = null;
            // Starting at "false" rather than null lets the check at 177 run without a null test.
            String useAffineStr = "false";
            try {
               BufferedReader br = new BufferedReader(new FileReader(inFile));
               str = br.readLine();
               while (str != null) {
                  // Only the first two pieces are used: "Name:My:Datum" gives "My". Values are not
                  // trimmed, so "UseLonOrigin: true" yields " true".
                  String[] lineFields = str.split(":");
                  // Lines without a colon are skipped, keys match case-insensitively, and a
                  // repeated key keeps its last value.
                  if (lineFields.length > 1 && lineFields[0] != null) {
                     if (lineFields[0].compareToIgnoreCase("Name") == 0)
                        fName = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("A") == 0)
                  	   fAstr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("InvF") == 0)
                  	   fIFstr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("DX") == 0)
                  	   fDXstr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("DY") == 0)
                  	   fDYstr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("DZ") == 0)
                  	   fDZstr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("RX") == 0)
                  	   fE4str = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("RY") == 0)
                  	   fE5str = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("RZ") == 0)
                  	   fE6str = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("S") == 0)
                  	   fE7str = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("FE") == 0)
                  	   fFEstr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("FN") == 0)
                  	   fFNstr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("K") == 0)
                  	   fKstr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("LatOrigin") == 0)
                  	   fLatOriginstr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("LonOrigin") == 0)
                  	   fLonOriginstr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("UseLonOrigin") == 0)
                  	   useLonOriginStr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("ENToMetres") == 0)
                  	   fENToMetresstr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("UseAffine") == 0)
                  	   useAffineStr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("AffineA") == 0)
                  	   fAffineAStr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("AffineB") == 0)
                  	   fAffineBStr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("AffineC") == 0)
                  	   fAffineCStr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("AffineD") == 0)
                  	   fAffineDStr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("AffineE") == 0)
                  	   fAffineEStr = lineFields[1];
                  	else if (lineFields[0].compareToIgnoreCase("AffineF") == 0)
                  	   fAffineFStr = lineFields[1];
                  }
                  str = br.readLine();
               }
            }
            catch (FileNotFoundException e) {
               // After either toast, execution still falls through and stores whatever fields were
               // read before the failure.
               Toast.makeText(activity.getApplicationContext(), target + " does not exist", Toast.LENGTH_LONG).show();
            }
            catch (IOException e) {
               Toast.makeText(activity.getApplicationContext(), "Could not read " + target + " !", Toast.LENGTH_LONG).show();
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Read before the editor overwrites it, so the name check at 191 can compare the old
            // and new datum names.
            String oldDatumName = prefs.getString("CustomDatumName", "WGS84");
            SharedPreferences.Editor datumEditor = prefs.edit();
            datumEditor.putString("CustomDatumName", fName);
            datumEditor.putString("CustomAstr", fAstr);
            datumEditor.putString("CustomInvFstr", fIFstr);
            datumEditor.putString("CustomDXstr", fDXstr);
            datumEditor.putString("CustomDYstr", fDYstr);
            datumEditor.putString("CustomDZstr", fDZstr);
            datumEditor.putString("CustomRXstr", fE4str);
            datumEditor.putString("CustomRYstr", fE5str);
            datumEditor.putString("CustomRZstr", fE6str);
            datumEditor.putString("CustomSstr", fE7str);
            datumEditor.putString("CustomFEstr", fFEstr);
            datumEditor.putString("CustomFNstr", fFNstr);
            datumEditor.putString("CustomKstr", fKstr);
            datumEditor.putString("CustomLatOriginstr", fLatOriginstr);
            datumEditor.putString("CustomLonOriginstr", fLonOriginstr);
            // Only a value equal to "true", ignoring case, turns the flag on; a missing key, "
            // true" with a space, or anything else stores false.
            if (useLonOriginStr != null && useLonOriginStr.compareToIgnoreCase("true") == 0)
               datumEditor.putBoolean("CustomUseLonOrigin", true);
            else
               datumEditor.putBoolean("CustomUseLonOrigin", false);
            datumEditor.putString("CustomENToMetresStr", fENToMetresstr);

            if (useAffineStr.compareToIgnoreCase("true") == 0)
               datumEditor.putBoolean("CustomUseAffine", true);
            else
               datumEditor.putBoolean("CustomUseAffine", false);
            datumEditor.putString("CustomAffineAStr", fAffineAStr);
            datumEditor.putString("CustomAffineBStr", fAffineBStr);
            datumEditor.putString("CustomAffineCStr", fAffineCStr);
            datumEditor.putString("CustomAffineDStr", fAffineDStr);
            datumEditor.putString("CustomAffineEStr", fAffineEStr);
            datumEditor.putString("CustomAffineFStr", fAffineFStr);

            // commit writes synchronously, so the getString at 195 already sees the new name.
            datumEditor.commit();
            Toast.makeText(context, target + " loaded and set as current custom datum", Toast.LENGTH_LONG).show();

            // When fName is null, equals returns false, so the relabel branch also runs in that
            // case.
            if (oldDatumName.equals(fName) == false) {
               //Name of custom datum changed
               if (activity.datums.length > 5) {
                  // Builds the spinner label: a 25-character name keeps its first 20 characters,
                  // giving "Custom: " plus those 20.
                  String customlistname = "Custom: ";
                  String strSelectedDatum = prefs.getString("CustomDatumName", "WGS84");
                  if (strSelectedDatum.length() > 20)
                     strSelectedDatum = strSelectedDatum.substring(0, 20);

                  customlistname = customlistname + strSelectedDatum;
                  // Slot 5 of datums holds the custom datum entry. The adapter is then told to
                  // redraw so the spinner shows the new label.
                  activity.datums[5] = new CoordResult(4,customlistname, "Custom");

                  // The adapter is cast to ArrayAdapter, so the spinner must have been given one.
                  Spinner datumspinner = (Spinner) activity.findViewById(R.id.datumspinner);
                  ArrayAdapter spinnerArrayAdapter = (ArrayAdapter) datumspinner.getAdapter();
                  spinnerArrayAdapter.notifyDataSetChanged();
               }
            }
         }
         else {
            Toast.makeText(context, target + " does not exist", Toast.LENGTH_LONG).show();
         }
         break;
      case 1:
         // In this mode the entry is used directly as a path, so it must be a full file path.
         target = (String) this.items.get(which);
         File f = new File(target);
         String f_emailname = f.getName();
         boolean f_exists = f.exists();
         context = this.context;
         if (f_exists) {
            // Makes the file readable by all users, not only the owner.
            f.setReadable(true, false);
            // The authority is the package name plus ".provider", and a FileProvider declared with
            // that authority must exist or this call fails.
            Uri u1 = FileProvider.getUriForFile(context, this.context.getApplicationContext().getPackageName() + ".provider", f);
            Intent sendIntent = new Intent("android.intent.action.SEND");
            String to = "";
            // The recipient list holds one empty address, so the user fills it in within the email
            // client.
            sendIntent.putExtra("android.intent.extra.EMAIL", new String[]{to});
            sendIntent.putExtra("android.intent.extra.SUBJECT", "My waypoints and tracklogs");
            String emailText = f_emailname + " attached.\n\nSent from GarreLin\nhttp://www.norvolin.net/GarreLin\n";
            sendIntent.putExtra("android.intent.extra.TEXT", emailText);
            sendIntent.setType("text/plain");
            sendIntent.putExtra("android.intent.extra.STREAM", u1);
            // Flag value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, letting the chosen app read
            // the content URI from 222.
            sendIntent.setFlags(1);
            // The chooser lets the user pick which app receives the attachment.
            Intent email_share = Intent.createChooser(sendIntent, "Choose an Email client:");
            activity = this.activity;
            activity.startActivity(email_share);
         }
         else {
            Toast.makeText(context, "Error: " + target + " does not exist", Toast.LENGTH_LONG).show();
         }
         break;
      default:
         activity = this.activity;
         // The list has an extra first entry while extraEntryHidden is false
         int new_which = which - (!activity.extraEntryHidden?1:0);
         if (which == 0 && !activity.extraEntryHidden) {
            activity.handleFirstEntry(true);
         } else {
            // The stored path comes from the shifted index, so items does not include the extra
            // first entry.
            String inputFilename = (String) items.get(new_which);
            sPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            editor = sPref.edit();
            // The name is saved before the existence check, so a missing file is still recorded as
            // the input file.
            editor.putString("InputFilename", inputFilename);
            editor.commit();
            inputFile = new File(inputFilename);
            boolean bf = inputFile.exists();
            if (bf) {
               // The activity receives both the File and its path string.
               activity.openInputFile(inputFile,inputFilename);
            }
            else {
               // The message is the path followed by " does not exist".
               String message = StringHelper.join(inputFilename, " does not exist");
               Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
            }
         }
      }
   }
}
