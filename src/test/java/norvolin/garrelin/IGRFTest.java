package norvolin.garrelin;

import static org.junit.Assert.assertEquals;

import android.hardware.GeomagneticField;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IGRFTest {

    @Test
    public void declinationFromTheAssetAgreesWithThePlatformModel() throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open("IGRF.COF")));
        for (String line; (line = reader.readLine()) != null; )
            lines.add(line);
        reader.close();

        // Seattle, 15 March 2026, where the needle points about 15 degrees east of north
        IGRF.GlobalPosition position = new IGRF.GlobalPosition();
        position.latitude = 47.6;
        position.longitude = -122.3;
        IGRF.MagneticField field = new IGRF().Compute(lines.toArray(new String[0]), lines.size(), position, IGRF.julday(3, 15, 2026));

        GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        date.clear();
        date.set(2026, 2, 15);
        GeomagneticField platform = new GeomagneticField(47.6f, -122.3f, 0.0f, date.getTimeInMillis());
        assertEquals(platform.getDeclination(), field.declination, 1.0);
    }
}
