/*
 * Parses a GPX file with a SAX parser during construction. The handler is given this object and
 * fills its fields while parsing.
 */
package app.json;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.garrelin.ui.GpxHandler;

/**
 * Reads a GPX file in the constructor through GpxHandler: waypoints holds its Waypoints,
 * trackPoints its PositionFixes, and segmentStarts one Boolean per track point (false where a
 * segment starts). Any exception stops reading and is only printed, so the vectors keep what was
 * read before it and are never null.
 */
public final class GpxParser {
    /**
     * These hold the handler's in-progress state between SAX events. They are meaningful only
     * during parsing.
     */
    public Object currentWaypoint;
    public Object currentTrackPoint;
    public boolean segmentStart;
    /**
     * The vectors are raw, so readers cast each element.
     */
    public final Vector waypoints = new Vector();
    public final Vector trackPoints = new Vector();
    public final Vector segmentStarts = new Vector();

    public GpxParser(File file) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            // parse runs synchronously, so the vectors are complete when the constructor returns.
            parser.parse(file, new GpxHandler(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
