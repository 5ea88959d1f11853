/*
 * Plain mutable waypoint record; every text field except sName starts empty, while sName starts
 * null.
 */
package norvolin.garrelin;

public class Waypoint {
    public String sName;
    public String sDesc = "";
    public String sSymbol = "";
    public double dLatWGS84;
    public double dLonWGS84;
    public double dAlt;
    public long nTime;
    public float fOdometer;
    public String sForward = "";
    public String sBackward = "";

    /**
     * Package-private, so only code in this package can create instances.
     */
    Waypoint() {
    }
}
