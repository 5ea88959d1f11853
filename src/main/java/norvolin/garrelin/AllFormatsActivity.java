/*
 * Shows a position in several coordinate notations. onCreate reads the digit counts from the
 * default preferences, and formatPosition uses them to turn latitude and longitude into two
 * strings, either angular text or projected grid values. onResume creates a Handler and posts a
 * new TaskRunnable after one second, and onPause drops both references.
 */
package norvolin.garrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import app.dialogs.CoordResult;

import app.tasks.TaskRunnable;

import app.garrelin.ui.Vec2;
import app.garrelin.ui.GeodeticConverter;

public class AllFormatsActivity extends Activity {

    public Handler handler;
    public TaskRunnable refreshTask;
    /**
     * The four defaults match the defaults of the getInt calls in onCreate, so they still hold if
     * onCreate does not overwrite them.
     */
    public int eastWestDigits = 0;
    public int decDegDigits = 6;
    public int dmDigits = 3;
    public int dmsDigits = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_formats);
        // 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, and 128 below is FLAG_KEEP_SCREEN_ON.
        getWindow().setSoftInputMode(3);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(getDrawable(R.drawable.action_bar_background));
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (sharedPreferences.getBoolean("KeepScreenOn", false)) {
            getWindow().addFlags(128);
        } else {
            getWindow().clearFlags(128);
        }
        eastWestDigits = sharedPreferences.getInt("ENDigits", 0);
        decDegDigits = sharedPreferences.getInt("DecDegDigits", 6);
        dmDigits = sharedPreferences.getInt("DMDigits", 3);
        dmsDigits = sharedPreferences.getInt("DMSDigits", 2);
    }

    @Override
    public final void onPause() {
        super.onPause();
        handler = null;
        refreshTask = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        handler = new Handler();
        // Each resume builds a fresh runnable whose first run is 1000 ms later.
        refreshTask = new TaskRunnable(4, this);
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000);
    }

    public final CoordResult formatPosition(double latitude, double longitude, boolean latLongFormat, boolean degreesOnly, String angleFormat) {
        CoordResult coordResult = new CoordResult(3);
        String str = "Deg";
        // UTM zone number, clamped to 1..60
        int zone = (int) ((longitude + 180.0) / 6.0d) + 1;
        if (zone < 1) {
            zone = 1;
        }
        if (zone > 60) {
            zone = 60;
        }
        // Both branches work from the converted x and y, not from the raw arguments.
        Vec2 vec2 = GeodeticConverter.convertDatum(latitude, longitude, 2, 2);
        double x = vec2.x;
        double y = vec2.y;
        if (latLongFormat) {
            String format = angleFormat;
            int decimalDigits = decDegDigits;
            int minuteDigits = dmDigits;
            int secondDigits = dmsDigits;
            // When degreesOnly is true, both axes use "Deg" whatever angleFormat is. x is labelled
            // W/E and y is labelled S/N.
            if (!degreesOnly) {
                str = format;
            }
            coordResult.first = GeodeticConverter.formatCoordinate(x, str, "W", "E", decimalDigits, minuteDigits, secondDigits);
            coordResult.second = GeodeticConverter.formatCoordinate(y, degreesOnly ? "Deg" : format, "S", "N", decimalDigits, minuteDigits, secondDigits);
        } else {
            // The hemisphere comes from the input latitude, so a latitude of exactly 0 is treated
            // as northern.
            boolean southernHemisphere = latitude < 0.0d ? true : false;
            Vec2 pos = GeodeticConverter.createProjection(3, zone, southernHemisphere).toPlane(x, y);
            // Easting and northing both use eastWestDigits; the angular digit counts apply only to
            // the other branch.
            coordResult.first = GeodeticConverter.formatDecimal(pos.x, eastWestDigits);
            coordResult.second = GeodeticConverter.formatDecimal(pos.y, eastWestDigits);
        }
        return coordResult;
    }
}
