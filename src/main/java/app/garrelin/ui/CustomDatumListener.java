/*
 * Saves the custom datum dialog's inputs when its button is pressed. Every text field and both
 * check boxes are written to default shared preferences through one editor and committed together.
 * The views are held from construction and read only in onClick, so the stored values are whatever
 * is on screen at the moment of the press. If the datum name differs from the one the dialog
 * opened with, the sixth entry of the activity's datums array is rebuilt with the new name and its
 * spinner is told to refresh.
 */
package app.garrelin.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.R;
import app.dialogs.CoordResult;

public final class CustomDatumListener implements DialogInterface.OnClickListener {
    public final GarreLinFreeActivity activity;
    public final Context context;
    /**
     * Holds the name the dialog opened with; the spinner label is rebuilt only when the entered
     * name differs from it.
     */
    public final String originalDatumName;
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

    public CustomDatumListener(GarreLinFreeActivity activity, Context context, EditText datumNameField, EditText astrField, 
            EditText invFlatteningField, EditText dxField, EditText dyField, EditText dzField, EditText rxField, 
            EditText ryField, EditText rzField, EditText scaleField, EditText falseEastingField, 
            EditText falseNorthingField, EditText k0Field, EditText latOriginField, EditText lonOriginField, 
            CheckBox useLonOriginBox, EditText enToMetresField, CheckBox useAffineBox, EditText affineAField, 
            EditText affineBField, EditText affineCField, EditText affineDField, EditText affineEField, 
            EditText affineFField, String originalDatumName) {
        super();
        this.activity = activity;
        this.context = context;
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
        this.originalDatumName = originalDatumName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();
        // The name is read once and used both for storing and for the change check below.
        String datumName = this.datumNameField.getText().toString();
        
        editor.putString("CustomDatumName", datumName);
        // Each field is handed to UiHelper.saveEditText with its own key and the same editor, so
        // the changes are committed together below.
        UiHelper.saveEditText(this.astrField, editor, "CustomAstr");
        UiHelper.saveEditText(this.invFlatteningField, editor, "CustomInvFstr");
        UiHelper.saveEditText(this.dxField, editor, "CustomDXstr");
        UiHelper.saveEditText(this.dyField, editor, "CustomDYstr");
        UiHelper.saveEditText(this.dzField, editor, "CustomDZstr");
        UiHelper.saveEditText(this.rxField, editor, "CustomRXstr");
        UiHelper.saveEditText(this.ryField, editor, "CustomRYstr");
        UiHelper.saveEditText(this.rzField, editor, "CustomRZstr");
        UiHelper.saveEditText(this.scaleField, editor, "CustomSstr");
        UiHelper.saveEditText(this.falseEastingField, editor, "CustomFEstr");
        UiHelper.saveEditText(this.falseNorthingField, editor, "CustomFNstr");
        UiHelper.saveEditText(this.k0Field, editor, "CustomKstr");
        UiHelper.saveEditText(this.latOriginField, editor, "CustomLatOriginstr");
        UiHelper.saveEditText(this.lonOriginField, editor, "CustomLonOriginstr");
        
        // Check boxes are stored as real booleans, unlike the "true"/"false" strings built for
        // export.
        editor.putBoolean("CustomUseLonOrigin", this.useLonOriginBox.isChecked());
        
        UiHelper.saveEditText(this.enToMetresField, editor, "CustomENToMetresStr");
        
        editor.putBoolean("CustomUseAffine", this.useAffineBox.isChecked());
        
        UiHelper.saveEditText(this.affineAField, editor, "CustomAffineAStr");
        UiHelper.saveEditText(this.affineBField, editor, "CustomAffineBStr");
        UiHelper.saveEditText(this.affineCField, editor, "CustomAffineCStr");
        UiHelper.saveEditText(this.affineDField, editor, "CustomAffineDStr");
        UiHelper.saveEditText(this.affineEField, editor, "CustomAffineEStr");
        
        // The last affine coefficient is written directly as the field's text.
        editor.putString("CustomAffineFStr", this.affineFField.getText().toString());
        // commit writes synchronously, so the getString below already sees the name just stored,
        // and the WGS84 default only applies if the key is absent.
        editor.commit();
        
        // Refresh the "Custom" entry of the coordinate system spinner when the datum name changed
        if (!this.originalDatumName.equals(datumName) && this.activity.datums.length > 5) {
            StringBuilder sb = new StringBuilder("Custom: ");
            String customName = prefs.getString("CustomDatumName", "WGS84");
            // Only the first 20 characters reach the label, so a 26-character name loses its last
            // 6.
            if (customName.length() > 20) {
                customName = customName.substring(0, 20);
            }
            // The label becomes "Custom: " followed by the name, e.g. 28 characters for a
            // 20-character name.
            this.activity.datums[5] = new CoordResult(4, sb.append(customName).toString(), "Custom");
            // The cast below assumes the spinner's adapter is an ArrayAdapter; notifying it makes
            // the spinner redisplay the replaced entry.
            Spinner coordSpinner = this.activity.findViewById(R.id.datumspinner);
            ((ArrayAdapter) coordSpinner.getAdapter()).notifyDataSetChanged();
        }
    }
}
