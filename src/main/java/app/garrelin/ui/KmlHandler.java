/*
 * Parses KML from SAX events into a KmlParser. Each Placemark with a Point becomes a Waypoint in
 * state.waypoints. LineString or Polygon coordinates become PositionFix entries in
 * state.trackPoints, each with a matching flag in state.segmentStarts. startElement sets
 * in-element flags and clears the collected text, characters appends to it, and endElement acts on
 * whichever flags are set before clearing the ones that end. Icon hrefs inside Style elements are
 * stored under the enclosing Style or StyleMap id, so that a later styleUrl can set a placemark's
 * symbol.
 */
package app.garrelin.ui;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.json.KmlParser;

public final class KmlHandler extends DefaultHandler {
    /**
     * Holds only the characters since the most recent start tag, because startElement resets it.
     * endElement therefore sees the text of the innermost element just closed, not that of a
     * parent with child elements.
     */
    public String text;
    public final KmlParser state;

    public boolean inStyle = false;
    public boolean inIconStyle = false;
    public boolean inHref = false;
    public boolean inPlacemark = false;
    public boolean inName = false;
    public boolean inStyleUrl = false;
    public boolean inDescription = false;
    public boolean inPoint = false;
    public boolean inCoordinates = false;
    public boolean inLine = false;

    /**
     * The id of the most recent Style or StyleMap that has an id attribute. An element without one
     * keeps the previous id, so its href is filed under that earlier key.
     */
    public String styleId = "";
    public final ArrayList styleValues = new ArrayList();
    public final ArrayList styleKeys = new ArrayList();

    public KmlHandler(KmlParser state1) {
        super();
        state = state1;
    }

    @Override
    public final void characters(char ch[], int start, int length) {

        text = text + new String(ch, start, length);
    }

    @Override
    public final void endElement(String namespaceURI, String localName,
                           String rawName) {
        // Name, styleUrl and description are written into state.placemark. Within a Placemark they
        // must therefore come before the Point coordinates, which swap in a new Waypoint once the
        // point is stored.
        if (inName) {
            ((Waypoint) state.placemark).name = text.trim();
            inName = false;
        }
        // Runs at every end tag while inHref is set; the flag is cleared further down only when
        // that end tag is HREF inside an IconStyle.
        if (inHref) {
            styleValues.add(text.trim());
            styleKeys.add(styleId);
        }
        if (inStyleUrl) {
            String val = text.trim();
            String result = "";
            // Only references starting with '#' are looked up, and the first matching key wins.
            // For example "#pin" looks for the key "pin". Any other form, or no match, gives an
            // empty symbol.
            if (val.startsWith("#")) {
                val = val.substring(1);
                for (int i = 0; i < styleKeys.size(); i++) {
                    if (val.compareTo((String) styleKeys.get(i)) == 0) {
                        result = (String) styleValues.get(i);
                        break;
                    }
                }
            }
            ((Waypoint) state.placemark).symbol = result;
            inStyleUrl = false;
        }
        // Three outcomes: a TIME= prefix sets the time, text starting with <html in any letter
        // case leaves an empty description, and anything else is stored untrimmed as the
        // description.
        if (inDescription) {
            // The length test needs at least one character after the prefix, so text of exactly
            // TIME= is kept as a plain description.
            if (text.length() > 5 && text.substring(0, 5).equalsIgnoreCase("TIME=")) {
                String dated = text.substring(5);
                // Needs at least 19 characters with '-' as the fifth. Fields are read from fixed
                // positions: year 0 to 3, month 5 to 6, day 8 to 9, hours 11 to 12, minutes 14 to
                // 15, seconds 17 to 18.
                if (dated.length() >= 19 && (dated.charAt(4) == '-')) {
                    int year = Integer.parseInt(dated.substring(0, 4)) - 1900;
                    int month = Integer.parseInt(dated.substring(5, 7)) - 1;
                    int day = Integer.parseInt(dated.substring(8, 10));
                    int hours = Integer.parseInt(dated.substring(11, 13));
                    int minutes = Integer.parseInt(dated.substring(14, 16));
                    int seconds = Integer.parseInt(dated.substring(17, 19));
                    // This Date constructor takes years after 1900 and a zero-based month, hence
                    // the subtractions above. It reads all fields in the device's default time
                    // zone, not UTC.
                    Date mdate = new Date(year, month, day);
                    mdate.setHours(hours);
                    mdate.setMinutes(minutes);
                    mdate.setSeconds(seconds);
                    ((Waypoint) state.placemark).time = mdate.getTime();

                    // Text after the 19 timestamp characters and one separator becomes the
                    // description. A length of exactly 20 gives an empty description, and 19
                    // leaves it unchanged.
                    if (dated.length() >= 20) {
                        ((Waypoint) state.placemark).description = dated.substring(20);
                    }
                } else {
                    ((Waypoint) state.placemark).time = 0;
                    // Otherwise the text after TIME= is tried as a raw time value, and time stays
                    // 0 if that fails. The full text, prefix included, becomes the description.
                    try { // assume may be a long
                        ((Waypoint) state.placemark).time = Long.parseLong(dated);
                    } catch (Exception e) {
                    }
                    ((Waypoint) state.placemark).description = text;
                }
            } else if (text.length() > 5 && text.substring(0, 5).equalsIgnoreCase("<html")) {
                ((Waypoint) state.placemark).description = "";
            } else {
                ((Waypoint) state.placemark).description = text;
            }
            inDescription = false;
        }
        if (inPoint) {
            inPoint = false;
        }
        // Appended before the COORDINATES check below, so the final piece of text is already in
        // the builder when it is tokenized.
        if (inCoordinates) {
            ((StringBuilder) state.coordinateText).append(text);
        }
        if (rawName.equalsIgnoreCase("STYLE")) {
            inStyle = false;
        }
        if (rawName.equalsIgnoreCase("ICONSTYLE") && inStyle) {
            inIconStyle = false;
        }
        if (rawName.equalsIgnoreCase("HREF") && inIconStyle) {
            inHref = false;
        }
        if (rawName.equalsIgnoreCase("PLACEMARK")) {
            inPlacemark = false;
        }
        if (rawName.equalsIgnoreCase("LINESTRING") || rawName.equalsIgnoreCase("POLYGON")) {
            inLine = false;
        }
        if (rawName.equalsIgnoreCase("COORDINATES")) {
            inCoordinates = false;
            if (inLine) { // POLYGON or LINESTRING elements
                // Tuples are separated by spaces or newlines and their values by commas. For
                // example, "-1.5,52.3,100 -1.6,52.4" yields two points, the second with no
                // altitude set. Tabs are not separators here.
                StringTokenizer st2 = new StringTokenizer(((StringBuilder) state.coordinateText).toString().trim(), " \n");

                while (st2.hasMoreTokens()) {
                    String token2 = st2.nextToken();
                    boolean latpresent = false;
                    boolean lonpresent = false;
                    int count = 1;
                    StringTokenizer st3 = new StringTokenizer(token2, ",");
                    while (st3.hasMoreTokens()) {
                        String token3 = st3.nextToken();
                        if (count == 1) { // longitude
                            // Each tuple's first value creates a new PositionFix held in
                            // state.currentPoint, which the later values of the same tuple update.
                            // A value that fails to parse stays 0 but still counts as present.
                            PositionFix point = new PositionFix();
                            state.currentPoint = point;
                            point.longitude = 0;
                            try {
                                point.longitude = Double.parseDouble(token3);
                            } catch (Exception e) {
                            }
                            lonpresent = true;
                        } else if (count == 2) { // latitude
                            PositionFix point = (PositionFix) state.currentPoint;
                            point.latitude = 0;
                            try {
                                point.latitude = Double.parseDouble(token3);
                            } catch (Exception e) {
                            }
                            latpresent = true;
                        } else if (count == 3) {
                            // altitude
                            PositionFix point = (PositionFix) state.currentPoint;
                            point.altitude = 0;
                            try {
                                point.altitude = Double.parseDouble(token3);
                            } catch (Exception e) {
                            }
                        }

                        // Values past the third only raise the count and are ignored.
                        count++;
                    }
                    // A tuple with fewer than two values is skipped. trackPoints and segmentStarts grow
                    // together, and the first kept point of each LineString or Polygon is flagged
                    // false, later ones true.
                    if (latpresent && lonpresent) {
                        state.trackPoints.add(state.currentPoint);
                        state.segmentStarts.add(state.segmentStart);
                        // if got here then at least one point so draw a line using points
                        state.segmentStart = true;
                    }
                }
            } else { // POINT elements
                // A Point's tokens come from the whole text, with spaces, commas and newlines all
                // acting as separators. Only the first three numbers count, however they are
                // grouped.
                StringTokenizer st2 = new StringTokenizer(((StringBuilder) state.coordinateText).toString(), " ,\n");
                boolean lonpresent = false;
                boolean latpresent = false;
                int count = 1;
                while (st2.hasMoreTokens()) {
                    String token2 = st2.nextToken();
                    if (count == 1) { // longitude
                        ((Waypoint) state.placemark).longitude = 0;
                        try {
                            ((Waypoint) state.placemark).longitude = Double.parseDouble(token2);
                        } catch (Exception e) {
                        }
                        lonpresent = true;
                    } else if (count == 2) {
                        // latitude
                        ((Waypoint) state.placemark).latitude = 0;
                        try {
                            ((Waypoint) state.placemark).latitude = Double.parseDouble(token2);
                        } catch (Exception e) {
                        }
                        latpresent = true;
                    } else if (count == 3 && (!token2.isEmpty())) { //altitude
                        ((Waypoint) state.placemark).altitude = 0;
                        try {
                            ((Waypoint) state.placemark).altitude = Double.parseDouble(token2);
                        } catch (Exception e) {
                        }
                    }
                    count++;
                }
                // A point is stored only if it has both longitude and latitude, after which the
                // placemark is replaced. A second coordinates element in the same Placemark then
                // fills a Waypoint that never received the earlier name, symbol or description.
                if (latpresent && lonpresent) {
                    state.waypoints.add(state.placemark);
                    state.placemark = new Waypoint();
                }
            }
        }
    }

    @Override
    public final void startElement(String namespaceURI, String localName,
                             String rawName, Attributes atts) {
        text = "";
        if (rawName.equalsIgnoreCase("STYLEMAP")) {
            String val = atts.getValue("id");
            if (val != null) {
                styleId = val;
            }
        }

        if (rawName.equalsIgnoreCase("STYLE")) {
            inStyle = true;
            String val = atts.getValue("id");
            if (val != null) {
                styleId = val;
            }
        }

        if (rawName.equalsIgnoreCase("ICONSTYLE") && inStyle) {
            inIconStyle = true;
        }

        if (rawName.equalsIgnoreCase("HREF") && inIconStyle) {
            inHref = true;
        }

        if (rawName.equalsIgnoreCase("PLACEMARK")) {
            state.placemark = new Waypoint();
            inPlacemark = true;
        }

        if (rawName.equalsIgnoreCase("LINESTRING") || rawName.equalsIgnoreCase("POLYGON")) {
            inLine = true;
            state.segmentStart = false;
        }

        if (rawName.equalsIgnoreCase("NAME") && inPlacemark) {
            // This element start is a 'name' element
            inName = true;
        }
        if (rawName.equalsIgnoreCase("STYLEURL") && inPlacemark) {
            // This element start is a 'styleUrl' element
            inStyleUrl = true;
        }
        if (rawName.equalsIgnoreCase("DESCRIPTION") && inPlacemark) {
            // This element start is a 'description' element
            inDescription = true;
        }
        if (rawName.equalsIgnoreCase("POINT") && inPlacemark) {
            // This element start is a 'point' element
            inPoint = true;

        }
        // Each Placemark coordinates element gets a new builder, so text from an earlier one is
        // not carried over.
        if (rawName.equalsIgnoreCase("COORDINATES") && inPlacemark) {
            // Start collecting the coordinate text of the placemark
            state.coordinateText = new StringBuilder();
            inCoordinates = true;
        }
    }
}
