/*
 * Plain holder for one track point, filled by the GPX reader, with no checks.
 */
package norvolin.garrelin;

/**
 * One track log point: WGS84 position, altitude in metres, time, and whether it joins the point
 * before it.
 */
public class TracklogPoint {
    public double dLatWGS84;
    public double dLonWGS84;
    public double dAlt;
    public long nTime;
    public boolean bJoin;
}
