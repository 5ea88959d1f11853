/*
 * Shows or hides six label-and-input pairs together, following the new checked state of a
 * checkable button.
 */
package app.garrelin.ui;

import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * All twelve views must be non-null, because onCheckedChanged calls each one without a check.
     */
    public final TextView textView1;
    public final EditText editText1;
    public final TextView textView2;
    public final EditText editText2;
    public final TextView textView3;
    public final EditText editText3;
    public final TextView textView4;
    public final EditText editText4;
    public final TextView textView5;
    public final EditText editText5;
    public final TextView textView6;
    public final EditText editText6;

    /**
     * Views are taken in label, input order for each of the six pairs.
     */
    public VisibilityToggleListener(TextView textView1, EditText editText1, TextView textView2, EditText editText2,
                                     TextView textView3, EditText editText3, TextView textView4, EditText editText4,
                                     TextView textView5, EditText editText5, TextView textView6, EditText editText6) {
        this.textView1 = textView1;
        this.editText1 = editText1;
        this.textView2 = textView2;
        this.editText2 = editText2;
        this.textView3 = textView3;
        this.editText3 = editText3;
        this.textView4 = textView4;
        this.editText4 = editText4;
        this.textView5 = textView5;
        this.editText5 = editText5;
        this.textView6 = textView6;
        this.editText6 = editText6;
    }

    // Shows the views when checked (VISIBLE = 0) and hides them otherwise (GONE = 8).
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // compoundButton is not read. Every view follows isChecked together, so unchecking hides
        // all six pairs at once and rechecking shows them again.
        textView1.setVisibility(isChecked ? 0 : 8);
        editText1.setVisibility(isChecked ? 0 : 8);
        textView2.setVisibility(isChecked ? 0 : 8);
        editText2.setVisibility(isChecked ? 0 : 8);
        textView3.setVisibility(isChecked ? 0 : 8);
        editText3.setVisibility(isChecked ? 0 : 8);
        textView4.setVisibility(isChecked ? 0 : 8);
        editText4.setVisibility(isChecked ? 0 : 8);
        textView5.setVisibility(isChecked ? 0 : 8);
        editText5.setVisibility(isChecked ? 0 : 8);
        textView6.setVisibility(isChecked ? 0 : 8);
        editText6.setVisibility(isChecked ? 0 : 8);
    }
}
