/*
 * Writes small GPX and KML texts to temporary files and checks what GpxParser and KmlParser read
 * from them: waypoint fields, track points in file order, and segmentStarts. segmentStarts is
 * false for the first point of each line or segment and true for the points after it. Each test
 * builds a fresh parser from one file made by write.
 */
package app.garrelin.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Instant;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.json.GpxParser;
import app.json.KmlParser;

/**
 * Reads files as WaypointUtils' import does: a parser per file, then its waypoints, trackPoints
 * and segmentStarts.
 */
public class TrackFileLoadingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String text) throws IOException {
        // TemporaryFolder removes the files after each test. The writer is closed before the
        // method returns, so the whole text is on disk when the parser opens the file.
        File file = folder.newFile(name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    @Test
    public void readsWaypointsAndTrackSegmentsFromGpx() throws IOException {
        GpxParser gpx = new GpxParser(write("walk.gpx", "<?xml version=\"1.0\"?>\n"
                + "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                + "<wpt lat=\"-33.8568\" lon=\"151.2153\"><ele>5.5</ele><time>2024-03-01T10:20:30.000Z</time>"
                + "<name>Opera</name><desc>House</desc><sym>flag</sym></wpt>\n"
                + "<trk><name>t</name><trkseg>\n"
                + "<trkpt lat=\"-33.1\" lon=\"151.1\"><ele>10</ele><time>2024-03-01T10:00:00.000Z</time></trkpt>\n"
                + "<trkpt lat=\"-33.2\" lon=\"151.2\"><ele>20</ele></trkpt>\n"
                + "</trkseg><trkseg><trkpt lat=\"-33.3\" lon=\"151.3\"/></trkseg></trk>\n"
                + "</gpx>\n"));

        assertEquals(1, gpx.waypoints.size());
        Waypoint w = (Waypoint) gpx.waypoints.get(0);
        assertEquals("Opera", w.name);
        assertEquals("House", w.description);
        // The parser adds .png to the text of the GPX sym element.
        assertEquals("flag.png", w.symbol);
        assertEquals(-33.8568, w.latitude, 1e-9);
        assertEquals(151.2153, w.longitude, 1e-9);
        assertEquals(5.5, w.altitude, 1e-9);
        assertEquals(Instant.parse("2024-03-01T10:20:30Z").toEpochMilli(), w.time);

        // The track point without a time and the self-closing one without elevation are still
        // counted, giving three points across two segments.
        assertEquals(3, gpx.trackPoints.size());
        PositionFix first = (PositionFix) gpx.trackPoints.get(0);
        assertEquals(-33.1, first.latitude, 1e-9);
        assertEquals(151.1, first.longitude, 1e-9);
        assertEquals(10.0, first.altitude, 1e-9);
        assertEquals(Instant.parse("2024-03-01T10:00:00Z").toEpochMilli(), first.time);
        // each segment's first point starts a new line
        assertEquals(Arrays.asList(false, true, false), gpx.segmentStarts);
    }

    @Test
    public void readsWholeSecondTimesAndTextAroundEntitiesFromGpx() throws IOException {
        GpxParser gpx = new GpxParser(write("plain.gpx", "<?xml version=\"1.0\"?>\n"
                + "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                + "<wpt lat=\"-33.8\" lon=\"151.2\"><time>2024-03-01T10:20:30Z</time><name>Fish &amp; Chips</name></wpt>\n"
                + "<trk><trkseg><trkpt lat=\"-33.1\" lon=\"151.1\"><time>2024-03-01T10:00:00Z</time></trkpt></trkseg></trk>\n"
                + "</gpx>\n"));

        Waypoint w = (Waypoint) gpx.waypoints.get(0);
        // The &amp; entity is decoded, and the text on both sides of it is joined into one name.
        assertEquals("Fish & Chips", w.name);
        // A time without fractional seconds gives the same milliseconds as one written with .000.
        assertEquals(Instant.parse("2024-03-01T10:20:30Z").toEpochMilli(), w.time);
        assertEquals(Instant.parse("2024-03-01T10:00:00Z").toEpochMilli(), ((PositionFix) gpx.trackPoints.get(0)).time);
    }

    @Test
    public void readsPlacemarksAndLinesFromKml() throws IOException {
        KmlParser kml = new KmlParser(write("walk.kml", "<?xml version=\"1.0\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>\n"
                + "<Style id=\"pin\"><IconStyle><Icon><href>pin.png</href></Icon></IconStyle></Style>\n"
                + "<Placemark><name>Opera</name><styleUrl>#pin</styleUrl><description>TIME=1700000000000</description>"
                + "<Point><coordinates>151.2153,-33.8568,5</coordinates></Point></Placemark>\n"
                + "<Placemark><name>Walk</name><LineString><coordinates>151.1,-33.1,10 151.2,-33.2,20</coordinates></LineString></Placemark>\n"
                + "<Placemark><name>Back</name><LineString><coordinates>151.3,-33.3</coordinates></LineString></Placemark>\n"
                + "</Document></kml>\n"));

        assertEquals(1, kml.waypoints.size());
        Waypoint w = (Waypoint) kml.waypoints.get(0);
        assertEquals("Opera", w.name);
        // The styleUrl #pin is resolved to the href of that Style's Icon.
        assertEquals("pin.png", w.symbol);
        // KML coordinates come as longitude, latitude, altitude, so 151.2153,-33.8568,5 ends up
        // swapped into these fields.
        assertEquals(-33.8568, w.latitude, 1e-9);
        assertEquals(151.2153, w.longitude, 1e-9);
        assertEquals(5.0, w.altitude, 1e-9);
        // The TIME= value in the description becomes the time in milliseconds.
        assertEquals(1700000000000L, w.time);

        // Only LineString coordinates become track points: two come from Walk and one, without
        // altitude, from Back. The Point placemark is not among them.
        assertEquals(3, kml.trackPoints.size());
        PositionFix second = (PositionFix) kml.trackPoints.get(1);
        assertEquals(-33.2, second.latitude, 1e-9);
        assertEquals(151.2, second.longitude, 1e-9);
        assertEquals(20.0, second.altitude, 1e-9);
        // Each LineString starts a new segment, the way a GPX trkseg does.
        assertEquals(Arrays.asList(false, true, false), kml.segmentStarts);
    }
}
