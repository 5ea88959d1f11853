package app.garrelin.ui;

import com.google.android.gms.internal.ads.StringHelper;

import app.json.GpxParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills the given GpxParser: waypoints come from 'wpt', track points from 'trkpt'
 * inside 'trkseg' inside 'trk'. The in* flags record which element the current text belongs to,
 * and element names are compared by raw name, ignoring case.
 */
public final class GpxHandler extends DefaultHandler {
    public final GpxParser state;

    public boolean inWpt = false; // True when within a 'wpt' element in GPX file
    public boolean inTrk = false; // True when within a 'trk' element in GPX file
    public boolean inTrkseg = false; // True when within a 'trkseg' element in GPX file
    public boolean inEle = false; // True when within a 'ele' element in GPX file
    public boolean inTime = false; // True when within a 'time' element in GPX file
    public boolean inName = false; // True when within a 'name' element in GPX file
    public boolean inSym = false; // True when within a 'sym' element in GPX file
    public boolean inDesc = false; // True when within a 'desc' element in GPX file
    private final StringBuilder text = new StringBuilder(); // Text of the current element so far

    public GpxHandler(GpxParser state) {
        super();
        this.state = state;
    }

    @Override
    public final void characters(char ch[], int start, int length) {
        text.append(ch, start, length);

        // Waypoint handling takes priority: while inWpt is set, 'ele' and 'time' text goes to the
        // waypoint even if inTrk is also set.
        if (inWpt) {
            // This call is from a 'wpt' element
            if (inName) {
                // This call is from a 'name' element within a 'wpt' element so
                // set the name of the waypoint
                ((Waypoint) state.currentWaypoint).name = text.toString();
            }
            if (inSym) {
                // This call is from a 'sym' element within a 'wpt' element so
                // set the symbol associated with the waypoint
                ((Waypoint) state.currentWaypoint).symbol = text.toString();
                // Only a non-empty sym text is passed on to StringHelper.append; an empty one is
                // stored as it is.
                if (((Waypoint) state.currentWaypoint).symbol.length() > 0) {
                    StringBuilder builder = new StringBuilder();
                    ((Waypoint) state.currentWaypoint).symbol = StringHelper.append(builder, ((Waypoint) state.currentWaypoint).symbol, ".png");
                }
            }
            if (inDesc) {
                // This call is from a 'desc' element within a 'wpt' element so
                // set the description of the waypoint
                ((Waypoint) state.currentWaypoint).description = text.toString();
            }
            if (inEle) {
                // This call is from a 'ele' element within a 'wpt' element so
                // get the elevation passed as a string and parse it into the
                // current waypoint object
                String strEle = text.toString();
                // Empty or unparsable elevation text stores 0 rather than keeping an earlier
                // value.
                double elevation = 0;
                try {
                    elevation = Double.parseDouble(strEle);
                } catch (Exception e) {
                }
                ((Waypoint) state.currentWaypoint).altitude = elevation;
            }

            if (inTime) {
                // This call is from a 'time' element within a 'wpt' element so
                // get the time-stamp passed as a string and parse it into the
                // current waypoint object
                String strDated = text.toString();

                // The 'T' separator becomes a space and a trailing 'Z' is removed so the text
                // matches the pattern below. On ParseException the timestamp keeps its previous
                // value.
                String strDated2 = strDated.replace('T', ' ');
                String strDated3 = strDated2.replace("Z", "");

                SimpleDateFormat mdate = new SimpleDateFormat(strDated3.indexOf('.') >= 0 ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss");
                // Parsing in UTC makes the stored milliseconds since the epoch independent of the
                // device time zone.
                mdate.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    Date MyDate = mdate.parse(strDated3);
                    ((Waypoint) state.currentWaypoint).time = MyDate.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Track text is only read outside any 'wpt', and only 'ele' and 'time' are taken for
            // track points; name, sym and desc inside a track are ignored.
            if (inTrk) {
                if (inEle) {
                    // This call is from a 'ele' element within a 'trk' element so
                    // get the elevation passed as a string and parse it into the
                    // current track point object
                    String strEle = text.toString();
                    double elevation = 0;
                    try {
                        elevation = Double.parseDouble(strEle);
                    } catch (Exception e) {
                    }
                    ((PositionFix) state.currentTrackPoint).altitude = elevation;
                }

                // Same conversion as for waypoints: 'T' becomes a space, 'Z' is dropped, and the
                // text is parsed in UTC. A failed parse leaves time unchanged.
                if (inTime) {
                    String strDated = text.toString();

                    String strDated2 = strDated.replace('T', ' ');
                    String strDated3 = strDated2.replace("Z", "");

                    SimpleDateFormat mtdate = new SimpleDateFormat(strDated3.indexOf('.') >= 0 ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss");
                    mtdate.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        Date MyDate2 = mtdate.parse(strDated3);
                        ((PositionFix) state.currentTrackPoint).time = MyDate2.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public final void endElement(String namespaceURI, String localName,
                           String rawName) {
        // The waypoint is stored only when its element closes, so it already holds all child text
        // read since its start tag.
        if (rawName.equalsIgnoreCase("wpt")) {
            state.waypoints.add(state.currentWaypoint);
            inWpt = false;
        }
        if (rawName.equalsIgnoreCase("ele")) {
            inEle = false;
        }
        if (rawName.equalsIgnoreCase("time")) {
            inTime = false;
        }
        if (rawName.equalsIgnoreCase("name")) {
            inName = false;
        }
        if (rawName.equalsIgnoreCase("sym")) {
            inSym = false;
        }
        if (rawName.equalsIgnoreCase("desc")) {
            inDesc = false;
        }
        if (rawName.equalsIgnoreCase("trk")) {
            inTrk = false;
        }
        if (rawName.equalsIgnoreCase("trkseg")) {
            inTrkseg = false;
        }
        // Each closing 'trkpt' appends one point and one flag, which keeps trackPoints and
        // segmentStarts the same length. The flag is false for the first point after a 'trk' or
        // 'trkseg' start and true after that, so a three-point segment gives false, true, true.
        if (rawName.equalsIgnoreCase("trkpt")) {
            state.trackPoints.add(state.currentTrackPoint);
            state.segmentStarts.add(state.segmentStart);
            state.segmentStart = true;
        }
    }

    @Override
    public final void startElement(String namespaceURI, String localName,
                             String rawName, Attributes atts) {

        int lenatts = atts.getLength();
        text.setLength(0);

        if (rawName.equalsIgnoreCase("wpt")) {
            // This element start is a 'wpt' element so create a new waypoint
            // object and parse the latitude and longitude attributes

            String attrib;
            // A missing or unparsable lat or lon attribute leaves that coordinate at 0.
            double latitudenew = 0, longitudenew = 0;

            state.currentWaypoint = new Waypoint();

            for (int x = 0; x < lenatts; x++) {
                // Attributes are matched by local name, ignoring case.
                if ((atts.getLocalName(x).equalsIgnoreCase("lat"))) {
                    attrib = atts.getValue(x);
                    latitudenew = 0;
                    try {
                        latitudenew = Double.parseDouble(attrib);
                    } catch (Exception e) {
                    }

                } else if ((atts.getLocalName(x).equalsIgnoreCase("lon"))) {
                    attrib = atts.getValue(x);
                    longitudenew = 0;
                    try {
                        longitudenew = Double.parseDouble(attrib);
                    } catch (Exception e) {
                    }
                }

            }
            ((Waypoint) state.currentWaypoint).latitude = latitudenew;
            ((Waypoint) state.currentWaypoint).longitude = longitudenew;
            inWpt = true;
        }

        if (rawName.equalsIgnoreCase("ele")) {
            // This element start is a 'ele' element
            inEle = true;
        }

        if (rawName.equalsIgnoreCase("time")) {
            // This element start is a 'time' element
            inTime = true;
        }

        if (rawName.equalsIgnoreCase("name")) {
            // This element start is a 'name' element
            inName = true;
        }

        if (rawName.equalsIgnoreCase("sym")) {
            // This element start is a 'sym' element
            inSym = true;
        }
        if (rawName.equalsIgnoreCase("desc")) {
            // This element start is a 'desc' element
            inDesc = true;
        }
        if (rawName.equalsIgnoreCase("trk")) {
            // This element start is a 'trk' element
            inTrk = true;
            // A new track starts a new segment and creates a point object, so 'ele' or 'time' text
            // seen before the first 'trkpt' has somewhere to go.
            state.segmentStart = false;
            state.currentTrackPoint = new PositionFix();
        }
        // 'trkseg' is only recognised inside 'trk', and 'trkpt' only inside 'trkseg'.
        if (rawName.equalsIgnoreCase("trkseg") && inTrk) {
            // This element start is a 'trkseg' element
            state.segmentStart = false;
            inTrkseg = true;
        }
        if (rawName.equalsIgnoreCase("trkpt") && inTrkseg) {
            // This is a point in the 'trkseg' element so get its coordinates.
            state.currentTrackPoint = new PositionFix();

            String attrib;
            // As for waypoints, a missing or unparsable coordinate stays 0.
            double latitudenew = 0, longitudenew = 0;

            for (int x = 0; x < lenatts; x++) {
                if ((atts.getLocalName(x).equalsIgnoreCase("lat"))) {
                    attrib = atts.getValue(x);
                    latitudenew = 0;
                    try {
                        latitudenew = Double.parseDouble(attrib);
                    } catch (Exception e) {
                    }

                } else if ((atts.getLocalName(x).equalsIgnoreCase("lon"))) {
                    attrib = atts.getValue(x);
                    longitudenew = 0;
                    try {
                        longitudenew = Double.parseDouble(attrib);
                    } catch (Exception e) {
                    }
                }

            }

            ((PositionFix) state.currentTrackPoint).latitude = latitudenew;
            ((PositionFix) state.currentTrackPoint).longitude = longitudenew;

        }

    }
}
