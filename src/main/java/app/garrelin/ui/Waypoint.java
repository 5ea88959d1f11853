package app.garrelin.ui;

/**
 * Optional text fields start as "" rather than null, so length() checks need no null test. name
 * has no default.
 */
public final class Waypoint
{
	public Waypoint () { }

	public String name;
	public double latitude;
	public double longitude;
	public double altitude;

	public String description = "";
	public String symbol = "";
	public String routeNote  = "";
	public String routeLabel = "";
	/**
	 * Starts at -1, as loadWaypoints gives when none is stored.
	 */
	public float orientation = -1;
	/**
	 * Starts at -1 until a bearing is assigned.
	 */
	public float bearing = -1;
	public long time;
}
