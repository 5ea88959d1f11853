/*
 * Parses a KML file with a SAX parser during construction. The handler is given this object and
 * fills its fields while parsing.
 */
package app.json;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.garrelin.ui.KmlHandler;

/**
 * Reads a KML file in the constructor through KmlHandler: waypoints holds its Point placemarks,
 * trackPoints the points of its lines as PositionFixes, and segmentStarts one Boolean per point
 * (false where a line starts). Any exception stops reading and is only printed, so the vectors keep
 * what was read before it and are never null.
 */
public final class KmlParser {
    /**
     * These hold the handler's in-progress state between SAX events, such as the open placemark
     * and the collected coordinate text.
     */
    public Object placemark;
    public Object coordinateText;
    public Object currentPoint;
    public boolean segmentStart;
    public final Vector waypoints = new Vector();
    public final Vector trackPoints = new Vector();
    /**
     * The vectors are raw; readers cast each element and must keep indexes aligned with
     * trackPoints.
     */
    public final Vector segmentStarts = new Vector();

    public KmlParser(File file) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            // parse runs synchronously, so the results are ready when the constructor returns.
            parser.parse(file, new KmlHandler(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
