/*
 * Reads a KML file with a SAX parser and fills three public vectors: waypoints from Placemark
 * coordinates outside any LineString or Polygon, and track points from coordinates inside them. A
 * parallel vector holds one join flag per track point. The handler's callbacks share boolean state
 * flags plus the outer fields buffer, m_waypoint and m_breadcrumbJoin. startElement sets the
 * flags, characters gathers name and coordinate text and reads a TIME= description, and endElement
 * splits the coordinate text into longitude, latitude and altitude.
 */
package norvolin.garrelin;

import java.io.File;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReadKML
{
	private StringBuilder buffer;
    private TracklogPoint m_breadcrumb;
	/**
	 * False for the first point stored after each LineString or Polygon start and true for every
	 * later point of that line; it starts false, so the first line's first point is also marked
	 * false.
	 */
	private boolean   m_breadcrumbJoin;
	private Waypoint  m_waypoint;

	public Vector<Waypoint> m_vPoints;
	public Vector<TracklogPoint> m_vBreadcrumbs;
	/**
	 * Same length and index order as m_vBreadcrumbs; a false entry marks the point where a new
	 * line begins.
	 */
	public Vector<Boolean> m_vBreadcrumbJoin;

	public ReadKML(File file) {
		try {
			m_vPoints = new Vector<Waypoint>();
			m_vBreadcrumbs = new Vector<TracklogPoint>();
			m_vBreadcrumbJoin = new Vector<Boolean>();

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities; ignore parsers that lack these features
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (Exception e) {
			}
			try {
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			SAXParser        saxParser = factory.newSAXParser();

			// The flags track which element the parser is inside, because characters() receives
			// only text and must know where that text belongs.
			DefaultHandler handler = new DefaultHandler() {
				boolean bInPlacemark = false;
				boolean bInName = false;
				boolean bNameStarted = false;
				boolean bInDescription = false;
				boolean bInPoint = false;
				boolean bInCoordinates = false;
				boolean bInLineString = false;

				public void startElement(String uri, String localName, String qName,
						Attributes attributes) throws SAXException {

					if (qName.equalsIgnoreCase("PLACEMARK")) {
						m_waypoint = new Waypoint();
						bInPlacemark = true;
					}
					if (qName.equalsIgnoreCase("LINESTRING") || qName.equalsIgnoreCase("POLYGON")) {
						bInLineString = true;
						// Resetting here means the first tuple stored for this line gets false in
						// m_vBreadcrumbJoin.
						m_breadcrumbJoin = false;
					}
					if (qName.equalsIgnoreCase("NAME") && bInPlacemark) {
						bInName = true;
						// Lets characters() replace any earlier name on the first chunk and append
						// on later chunks of the same element.
						bNameStarted = false;
					}
					if (qName.equalsIgnoreCase("DESCRIPTION") && bInPlacemark) {
						bInDescription = true;
					}
					if (qName.equalsIgnoreCase("POINT") && bInPlacemark) {
						bInPoint = true;
					}
					if (qName.equalsIgnoreCase("COORDINATES") && bInPlacemark) {
                        // Coordinate text can come in several characters() chunks, so it is
                        // gathered here and parsed only at the end tag.
                        buffer = new StringBuilder();
						bInCoordinates = true;
					}
				}

				public void endElement(String uri, String localName,
						String qName) throws SAXException {
					if (qName.equalsIgnoreCase("PLACEMARK")) {
						bInPlacemark = false;
					}
					if (qName.equalsIgnoreCase("NAME")) {
						bInName = false;
					}
					if (qName.equalsIgnoreCase("LINESTRING") || qName.equalsIgnoreCase("POLYGON")) {
						bInLineString = false;
					}
					if (qName.equalsIgnoreCase("COORDINATES")) {
						int nTok;

						bInCoordinates = false;
						boolean bHavePointLat = false;
						boolean bHavePointLon = false;
						if (bInLineString) {
							// i.e. breadcrumb, add to vector
                            StringTokenizer tok = new StringTokenizer(buffer.toString().trim(),
									 " \n");
							while (tok.hasMoreTokens()) {
								String s = tok.nextToken();
								nTok = 1;
								bHavePointLon = bHavePointLat = false;
								StringTokenizer tok2 = new StringTokenizer(s, ",");
								while (tok2.hasMoreTokens()) {
									String s2 = tok2.nextToken();
									if (nTok == 1) {
										// Longitude
										m_breadcrumb = new TracklogPoint();
										m_breadcrumb.dLonWGS84 = 0;
										try {
											// An unparsable value leaves 0, and the tuple still
											// counts as having that coordinate: "abc,47" is stored
											// as longitude 0, latitude 47.
											m_breadcrumb.dLonWGS84 = Double.parseDouble(s2);
										} catch (Exception e) {
										}
										bHavePointLon = true;
									}
									else if (nTok == 2) {
										// Latitude
										m_breadcrumb.dLatWGS84 = 0;
										try {
											m_breadcrumb.dLatWGS84 = Double.parseDouble(s2);
										} catch (Exception e) {
										}
										bHavePointLat = true;
									}
									else if (nTok == 3) {
										// Altitude
										m_breadcrumb.dAlt = 0;
										try {
											m_breadcrumb.dAlt = Double.parseDouble(s2);
										} catch (Exception e) {
										}
									}
									nTok++;
								}
								// A tuple with only one number, such as "10.5", is dropped and
								// does not consume a join flag.
								if (bHavePointLat && bHavePointLon) {
									m_vBreadcrumbs.add(m_breadcrumb);
									m_vBreadcrumbJoin.add(Boolean.valueOf(m_breadcrumbJoin));
									m_breadcrumbJoin = true;
								}
							}
						}
						else {
							// i.e. normal <Point> Waypoint
							nTok = 1;
							// Waypoint text is split on commas and newlines; tokens past the third
							// are read but ignored.
							StringTokenizer tok = new StringTokenizer(buffer.toString(), 
										",\n");
							while (tok.hasMoreTokens()) {
								String s = tok.nextToken();
								if (nTok == 1) {
									// Longitude
									m_waypoint.dLonWGS84 = 0;
									try {
										m_waypoint.dLonWGS84 = Double.parseDouble(s);
									} catch (Exception e) {
									}
									bHavePointLon = true;
								}
								else if (nTok == 2) {
									// Latitude
									m_waypoint.dLatWGS84 = 0;
									try {
										m_waypoint.dLatWGS84 = Double.parseDouble(s);
									} catch (Exception e) {
									}
									bHavePointLat = true;
								}
								else if (nTok == 3) {
									// Altitude
									if (!s.isEmpty()) {
										m_waypoint.dAlt = 0;
										try {
											m_waypoint.dAlt = Double.parseDouble(s);
										} catch (Exception e) {
										}
									}
								}
								nTok++;
							}
							// invalid format check
							if (bHavePointLat && bHavePointLon) {
								m_vPoints.add(m_waypoint);
								// A later coordinates block in the same Placemark fills a fresh
								// object instead of changing the one already stored.
								m_waypoint = new Waypoint();
							}
						}
					}
				}

				public void characters(char[] ch, int start, int length)
						throws SAXException {
					int                nYear;
					int                nMonth;
					int                nDay;
					int                nHour;
					int                nMin;
					int                nSec;
					String             sTime;
					String             sDesc;
					String             sCoords;
					Date               dt;

					// All characters() chunks are joined until the end tag clears the flag.
					if (bInName) {
						String sChunk = new String(ch, start, length);
						m_waypoint.sName = bNameStarted ? m_waypoint.sName + sChunk : sChunk;
						bNameStarted = true;
					}
					if (bInDescription) {
						sDesc = new String(ch, start, length);
						// Only the first characters() chunk of a description is examined, because
						// the flag is cleared below after it.
						if (sDesc.length() > 5) {
							if (sDesc.substring(0, 5).equalsIgnoreCase("TIME=")) {
								// Get time
								// Expected format is 1970-01-01T12:34:56Z
								// but fallback on Unix epoch format instead
								sTime = sDesc.substring(5);
								// A string of 19 or more characters with a dash at index 4 takes
								// the text form; anything else must be a whole number, or
								// Long.parseLong throws and stops the whole parse.
								if (sTime.length() >= 19 && sTime.charAt(4) == '-') {
									// text 1970-01-01T12:34:56Z format
									nYear = Integer.parseInt(sTime.substring(0, 4)) - 1900;
									nMonth = Integer.parseInt(sTime.substring(5, 7)) - 1;
									nDay = Integer.parseInt(sTime.substring(8, 10));
									nHour = Integer.parseInt(sTime.substring(11, 13));
									nMin = Integer.parseInt(sTime.substring(14, 16));
									nSec = Integer.parseInt(sTime.substring(17, 19));
									// For "1970-01-01T12:34:56Z" this gives Date(70, 0, 1) plus
									// 12:34:56 in the JVM's default time zone; the character after
									// the seconds is not read.
									dt = new Date(nYear, nMonth, nDay);
									dt.setHours(nHour);
									dt.setMinutes(nMin);
									dt.setSeconds(nSec);
									m_waypoint.nTime = dt.getTime();
								} 
								else {
									// Unix epoch time
									m_waypoint.nTime = Long.parseLong(sTime);
								}
							}
						}
						bInDescription = false;
					}
					if (bInPoint) {
						bInPoint = false;
					}
					if (bInCoordinates) {
						sCoords = new String(ch, start, length);
						buffer.append(sCoords);
					}
				}
			};
			// The callbacks run during this call, so the vectors are complete when the constructor
			// returns.
			saxParser.parse(file, handler);
		} catch (Exception e) {
			// Any failure, including a bad TIME= value, ends parsing here; the vectors keep
			// whatever was added before it.
			e.printStackTrace();
		}
	}
}
