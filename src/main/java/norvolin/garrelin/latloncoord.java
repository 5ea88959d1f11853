/*
 * Plain holder of two public doubles, with no range checks.
 */
package norvolin.garrelin;

/**
 * A latitude and longitude in degrees.
 */
public class latloncoord
{
	public double lat;
	public double lon;
}
