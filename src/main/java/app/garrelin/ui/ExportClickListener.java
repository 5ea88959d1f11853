/*
 * Starts exporting the custom datum. On click it copies the text of every parameter field, and
 * both check boxes as "true"/"false" strings, into a new SaveOptions, then asks for a file name in
 * a dialog. The name field is pre-filled with the datum name plus ".hgd". The OK button gets an
 * ActionClickListener2 built from the snapshot, the inflated dialog view and the number 2. No file
 * work happens in this class; OK is left to that listener.
 */
package app.garrelin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;

public final class ExportClickListener implements View.OnClickListener {
    public final GarreLinFreeActivity activity;
    public final EditText datumNameField;
    public final EditText astrField;
    public final EditText invFlatteningField;
    public final EditText dxField;
    public final EditText dyField;
    public final EditText dzField;
    public final EditText rxField;
    public final EditText ryField;
    public final EditText rzField;
    public final EditText scaleField;
    public final EditText falseEastingField;
    public final EditText falseNorthingField;
    public final EditText k0Field;
    public final EditText latOriginField;
    public final EditText lonOriginField;
    public final CheckBox useLonOriginBox;
    public final EditText enToMetresField;
    public final CheckBox useAffineBox;
    public final EditText affineAField;
    public final EditText affineBField;
    public final EditText affineCField;
    public final EditText affineDField;
    public final EditText affineEField;
    public final EditText affineFField;
    /**
     * Builds and hosts the file-name dialog, while activity is the one passed on to the OK
     * listener.
     */
    public final GarreLinFreeActivity dialogActivity;
    public final Context context;

    public ExportClickListener(GarreLinFreeActivity activity, EditText datumNameField, EditText astrField, 
            EditText invFlatteningField, EditText dxField, EditText dyField, EditText dzField, 
            EditText rxField, EditText ryField, EditText rzField, EditText scaleField, 
            EditText falseEastingField, EditText falseNorthingField, EditText k0Field, EditText latOriginField, 
            EditText lonOriginField, CheckBox useLonOriginBox, EditText enToMetresField, CheckBox useAffineBox, 
            EditText affineAField, EditText affineBField, EditText affineCField, EditText affineDField, 
            EditText affineEField, EditText affineFField, GarreLinFreeActivity dialogActivity, Context context) {
        super();
        this.activity = activity;
        this.datumNameField = datumNameField;
        this.astrField = astrField;
        this.invFlatteningField = invFlatteningField;
        this.dxField = dxField;
        this.dyField = dyField;
        this.dzField = dzField;
        this.rxField = rxField;
        this.ryField = ryField;
        this.rzField = rzField;
        this.scaleField = scaleField;
        this.falseEastingField = falseEastingField;
        this.falseNorthingField = falseNorthingField;
        this.k0Field = k0Field;
        this.latOriginField = latOriginField;
        this.lonOriginField = lonOriginField;
        this.useLonOriginBox = useLonOriginBox;
        this.enToMetresField = enToMetresField;
        this.useAffineBox = useAffineBox;
        this.affineAField = affineAField;
        this.affineBField = affineBField;
        this.affineCField = affineCField;
        this.affineDField = affineDField;
        this.affineEField = affineEField;
        this.affineFField = affineFField;
        this.dialogActivity = dialogActivity;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // A new SaveOptions is made on each click, so edits made after the dialog opens do not
        // change what OK receives.
        SaveOptions saveOptions = new SaveOptions();
        saveOptions.datumName = this.datumNameField.getText().toString();
        saveOptions.semiMajorAxis = this.astrField.getText().toString();
        saveOptions.inverseFlattening = this.invFlatteningField.getText().toString();
        saveOptions.dx = this.dxField.getText().toString();
        saveOptions.dy = this.dyField.getText().toString();
        saveOptions.dz = this.dzField.getText().toString();
        saveOptions.rx = this.rxField.getText().toString();
        saveOptions.ry = this.ryField.getText().toString();
        saveOptions.rz = this.rzField.getText().toString();
        saveOptions.scale = this.scaleField.getText().toString();
        saveOptions.falseEasting = this.falseEastingField.getText().toString();
        saveOptions.falseNorthing = this.falseNorthingField.getText().toString();
        saveOptions.k0 = this.k0Field.getText().toString();
        saveOptions.latOrigin = this.latOriginField.getText().toString();
        saveOptions.lonOrigin = this.lonOriginField.getText().toString();
        // Booleans travel as the strings "true" and "false" because every SaveOptions value here
        // is a string.
        saveOptions.useLonOrigin = this.useLonOriginBox.isChecked() ? "true" : "false";
        saveOptions.enToMetres = this.enToMetresField.getText().toString();
        saveOptions.useAffine = this.useAffineBox.isChecked() ? "true" : "false";
        saveOptions.affineA = this.affineAField.getText().toString();
        saveOptions.affineB = this.affineBField.getText().toString();
        saveOptions.affineC = this.affineCField.getText().toString();
        saveOptions.affineD = this.affineDField.getText().toString();
        saveOptions.affineE = this.affineEField.getText().toString();
        saveOptions.affineF = this.affineFField.getText().toString();
        
        GarreLinFreeActivity dialogActivity = this.dialogActivity;
        LayoutInflater inflater = LayoutInflater.from(dialogActivity);
        
        GarreLinFreeActivity targetActivity = this.activity;
        // The layout is inflated with no parent because it becomes the dialog's own content view.
        View view2 = inflater.inflate(R.layout.fileselector, null);
        EditText fileNameField = view2.findViewById(R.id.filename);
        // A datum named "Local" suggests "Local.hgd"; an empty name suggests just ".hgd".
        fileNameField.setText(saveOptions.datumName + ".hgd");
        
        // Cancel has no listener, so it only closes the dialog.
        new AlertDialog.Builder(dialogActivity).setTitle("Enter file name").setView(view2)
            .setPositiveButton("OK", new ActionClickListener2(targetActivity, 
                    view2, this.context, saveOptions, 2))
            .setNegativeButton("Cancel", null).create().show();
    }
}
