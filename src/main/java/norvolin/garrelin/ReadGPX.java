/*
 * Copies what GpxParser read from a GPX file into this package's Waypoint and TracklogPoint
 * objects, filling the three public vectors once, in the constructor. m_vBreadcrumbs and
 * m_vBreadcrumbJoin stay in step, index for index.
 */
package norvolin.garrelin;

import java.io.File;
import java.util.Vector;

import app.garrelin.ui.PositionFix;
import app.json.GpxParser;

/**
 * The GPX twin of ReadKML: parses the whole file in the constructor, through the phone's GPX
 * reader GpxParser, into m_vPoints (wpt), m_vBreadcrumbs (trkpt) and m_vBreadcrumbJoin (false for
 * the first point of each track segment, true for the points after it).
 */
public class ReadGPX
{
	public Vector<Waypoint> m_vPoints = new Vector<Waypoint>();
	public Vector<TracklogPoint> m_vBreadcrumbs = new Vector<TracklogPoint>();
	public Vector<Boolean> m_vBreadcrumbJoin = new Vector<Boolean>();

	public ReadGPX(File file) {
		GpxParser gpx = new GpxParser(file);
		for (Object o : gpx.waypoints) {
			// The qualified name keeps the parser's waypoint type apart from this package's
			// Waypoint, which is what m_vPoints stores.
			app.garrelin.ui.Waypoint w = (app.garrelin.ui.Waypoint) o;
			Waypoint wp = new Waypoint();
			wp.sName = w.name;
			wp.sDesc = w.description;
			wp.sSymbol = w.symbol;
			wp.dLatWGS84 = w.latitude;
			wp.dLonWGS84 = w.longitude;
			wp.dAlt = w.altitude;
			wp.nTime = w.time;
			m_vPoints.add(wp);
		}
		for (int n = 0; n < gpx.trackPoints.size(); n++) {
			PositionFix p = (PositionFix) gpx.trackPoints.get(n);
			TracklogPoint tp = new TracklogPoint();
			tp.dLatWGS84 = p.latitude;
			tp.dLonWGS84 = p.longitude;
			tp.dAlt = p.altitude;
			tp.nTime = p.time;
			// segmentStarts is read at the same index as trackPoints, so both lists must have the
			// same length. Two segments of two points and one point give false, true, false.
			tp.bJoin = (Boolean) gpx.segmentStarts.get(n);
			m_vBreadcrumbs.add(tp);
			m_vBreadcrumbJoin.add(tp.bJoin);
		}
	}
}
