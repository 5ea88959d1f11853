/*
 * Stores two waypoints in the WaypointPref preferences, starts MapActivity and records the strings
 * its panel draws, in order. The test checks those strings for the names, the scale bar and the
 * north arrow. NATIVE graphics mode gives the drawing a real Canvas and Bitmap.
 */
package norvolin.garrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {

    @Test
    public void opensWithTheWaypoints() {
        Context context = RuntimeEnvironment.getApplication();
        // two waypoints as the watch stores them
        context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE).edit().putInt("NofWaypoints", 2)
                .putString("WPT1Name", "CAMP").putFloat("WPT1Lat", -33.86f).putFloat("WPT1Lon", 151.20f)
                .putString("WPT2Name", "HUT").putFloat("WPT2Lat", -33.87f).putFloat("WPT2Lon", 151.22f).commit();

        MapActivity activity = Robolectric.setupActivity(MapActivity.class);
        final List<String> names = new ArrayList<String>();
        // The canvas keeps each drawText string instead of drawing it, and onDraw is called
        // directly, so no layout pass or screen is needed.
        activity.m_panel.onDraw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                names.add(text);
            }
        });
        // each waypoint's name, then the scale bar (half the width: 0.03 degrees of longitude) and
        // the north arrow
        assertEquals("[CAMP, HUT, 2.8 km, N]", names.toString());
    }

    @Test
    public void showsNoActionBar() {
        assertNull(Robolectric.setupActivity(MapActivity.class).getActionBar());
    }
}
