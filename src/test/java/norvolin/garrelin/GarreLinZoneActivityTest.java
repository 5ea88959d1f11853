/*
 * Checks that the zone screen converts a UTM zone to its central meridian and back, and that an
 * out-of-range zone is replaced by 1 with a warning toast.
 */
package norvolin.garrelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GarreLinZoneActivityTest {

    @Test
    public void convertsZoneAndMeridianBothWays() {
        GarreLinZoneActivity activity = Robolectric.setupActivity(GarreLinZoneActivity.class);
        EditText meridian = activity.findViewById(R.id.editText1);
        EditText zone = activity.findViewById(R.id.editText2);

        // the user types into a field, which takes the focus
        shadowOf(activity).setCurrentFocus(zone);
        zone.setText("33");
        activity.onbuttonToLongitude(null);
        // Zone 33 gives 33 × 6 - 183 = 15.0 degrees.
        assertEquals("15.0", meridian.getText().toString());

        meridian.setText("151.2");
        activity.onbuttonToZone(null);
        // 151.2 gives floor((151.2 + 180) / 6) + 1 = floor(55.2) + 1 = 56.
        assertEquals("56", zone.getText().toString());

        zone.setText("0");
        activity.onbuttonToLongitude(null);
        // Zone 0 is replaced by 1 and converted anyway, giving 1 × 6 - 183 = -177.0.
        assertEquals("1", zone.getText().toString());
        assertEquals("Zone must be in the range 1..60", ShadowToast.getTextOfLatestToast());
        assertEquals("-177.0", meridian.getText().toString());
    }
}
