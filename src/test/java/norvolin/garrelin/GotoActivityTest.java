package norvolin.garrelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.time.Duration;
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
public class GotoActivityTest {

    @Test
    public void showsTheBearingToTheTargetAndAlertsInsideItsRadius() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat("MagDeclination", 12.0f).putBoolean("UseProxAlert", true).commit();
        // what the watch's main screen stores on each fix: 30 m to CAMP, bearing 100 degrees true
        context.getSharedPreferences("GotoMapPref", Context.MODE_PRIVATE).edit()
                .putString("TargetWaypoint", "CAMP").putFloat("TargetDistance", 30.0f)
                .putFloat("TargetDirection", 100.0f).putFloat("SpeedOfTravel", 0.0f).commit();

        GotoActivity activity = Robolectric.setupActivity(GotoActivity.class);
        final List<String> texts = new ArrayList<String>();
        activity.m_panel.onDraw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        assertTrue(texts.toString(), texts.contains("CAMP"));
        assertTrue(texts.toString(), texts.contains("30 m"));
        assertTrue(texts.toString(), texts.contains("Head 88\u00b0 (mag)"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ProxAlertSounded", false));
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[] { 0, 200, 250, 200, 250, 200, 1000, 200, 250, 200, 250, 200, 1000, 200, 250, 200, 250, 200 },
                shadowOf(vibrator).getPattern());
    }

    @Test
    public void thePointerShowsOnTheCompassFace() {
        // standing still, target straight ahead: the pointer runs up from the face's centre
        GotoActivity activity = Robolectric.setupActivity(GotoActivity.class);
        Bitmap screen = Bitmap.createBitmap(activity.m_nDisplayWidth, activity.m_nDisplayHeight, Bitmap.Config.ARGB_8888);
        activity.m_panel.onDraw(new Canvas(screen));
        int cX = activity.m_nImageWidth / 2 + activity.m_nDisplayWidth / 3;
        int cY = activity.m_nImageWidth / 2 + activity.m_nDisplayHeight / 3;
        // the black pointer, and the light face beside it
        assertEquals(Color.BLACK, screen.getPixel(cX, cY - 20));
        assertTrue(Color.red(screen.getPixel(cX + 20, cY - 20)) > 0x80);
    }
}
