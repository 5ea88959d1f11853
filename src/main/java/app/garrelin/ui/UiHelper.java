package app.garrelin.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.garrelin.GarreLinFreeActivity;
import norvolin.garrelin.GarreLinPrefsActivity;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Small static helpers shared by the activities and listeners.
 */
public abstract class UiHelper {

    // ── SharedPreferences helpers ─────────────────────────────────────────────

    /** Returns a SharedPreferences.Editor for the given activity's default prefs. */
    public static SharedPreferences.Editor prefsEditor(GarreLinPrefsActivity ctx) {
        // Nothing is written until the caller commits or applies the returned editor.
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit();
    }

    /** Appends the number and then the text to the builder and returns its contents. */
    public static String appendString(int i, String str, StringBuilder sb) {
        // These append helpers change the caller's builder in place and return all of its
        // contents, not just the appended part.
        sb.append(Integer.toString(i)).append(str);
        return sb.toString();
    }

    /** Appends the number to the builder and returns its contents. */
    public static String appendInt(int i, StringBuilder sb) {
        sb.append(Integer.toString(i));
        return sb.toString();
    }

    /** Appends the number to the builder and reads the string preference with that key, falling back to the last argument. */
    public static String getIntKeyPref(int i, StringBuilder sb, SharedPreferences prefs, String key) {
        sb.append(Integer.toString(i));
        // The last argument, named key, is the default value returned when no preference exists
        // under the built key.
        return prefs.getString(sb.toString(), key);
    }

    /** Appends the file's absolute path and a suffix to the builder and returns its contents. */
    public static String appendFilePath(File file, StringBuilder sb, String suffix) {
        sb.append(file.getAbsolutePath()).append(suffix);
        return sb.toString();
    }

    /** Appends the formatted value and a suffix to the builder and returns its contents. */
    public static String appendFormatted(DecimalFormat fmt, double v, StringBuilder sb, String suffix) {
        sb.append(fmt.format(v)).append(suffix);
        return sb.toString();
    }

    /**
     * Puts a string into the editor (without committing) and returns a new
     * StringBuilder initialised to the fourth argument.
     */
    public static StringBuilder putStringAndStartBuilder(SharedPreferences.Editor ed,
                                                          String key, String value,
                                                          String blockStart) {
        // This only stages the value; a later commit on the same editor writes it.
        ed.putString(key, value);
        return new StringBuilder(blockStart);
    }

    /** Returns a new StringBuilder holding both strings. */
    public static StringBuilder concatStrings(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    /**
     * Appends a file name to the builder, passes the result to WaypointUtils.copyAsset
     * and returns a new StringBuilder holding the last argument.
     */
    public static StringBuilder saveAndStartBuilder(StringBuilder sb, String fileName,
                                                     Context ctx, String assetName,
                                                     String blockStart) {
        sb.append(fileName);
        WaypointUtils.copyAsset(ctx, assetName, sb.toString());
        // The builder passed in is left holding the file name appended to its old contents.
        return new StringBuilder().append(blockStart);
    }

    // ── Menu helpers ──────────────────────────────────────────────────────────

    /** Sets the visibility of two menu items. */
    public static void setMenuItemsVisible(Menu menu, int id1, boolean v1, int id2, boolean v2) {
        // findItem returns null for an id not in the menu, so both ids must exist or this throws
        // NullPointerException.
        menu.findItem(id1).setVisible(v1);
        menu.findItem(id2).setVisible(v2);
    }

    // ── Toast helper ──────────────────────────────────────────────────────────

    /** Shows a toast using the view's context. */
    public static void showToast(View dialogView, String msg, int duration) {
        Toast.makeText(dialogView.getContext(), msg, duration).show();
    }

    // ── CheckBox persistence helper ───────────────────────────────────────────

    /** Stores the check box state under the key and commits. */
    public static void saveCheckBox(CheckBox cb, SharedPreferences.Editor ed, String key) {
        ed.putBoolean(key, cb.isChecked());
        // commit writes synchronously and also saves anything else already staged on this editor.
        ed.commit();
    }

    /** Stores the text field's content under the key (without committing). */
    public static void saveEditText(EditText et, SharedPreferences.Editor ed, String key) {
        // The value stays staged until something commits the editor, for example saveCheckBox.
        ed.putString(key, et.getText().toString());
    }

    // ── View alpha helpers ────────────────────────────────────────────────────

    /** Sets the alpha of two views of the activity. */
    public static void setViewsAlpha(GarreLinFreeActivity activity,
                                      int id1, float a1, int id2, float a2) {
        // Both ids must be found in the activity's current layout, or the call throws
        // NullPointerException.
        activity.findViewById(id1).setAlpha(a1);
        activity.findViewById(id2).setAlpha(a2);
    }
}
