package norvolin.garrelin;

/**
 * A latitude and longitude box in degrees.
 */
public class Extents
{
	public double minLat;
	public double minLon;
	public double maxLat;
	public double maxLon;

	public Extents( double minLat, double minLon, double maxLat, double maxLon )
	{
		this.minLat = minLat;
		this.minLon = minLon;
		this.maxLat = maxLat;
		this.maxLon = maxLon;
	}
}
