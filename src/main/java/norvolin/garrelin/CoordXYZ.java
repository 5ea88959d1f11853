package norvolin.garrelin;

/**
 * Mutable 3D point, starting at (0, 0, 0) unless built with values.
 */
public class CoordXYZ
{
	public double x;
	public double y;
	public double z;
	
	CoordXYZ()
	{
		x = 0;
		y = 0;
		z = 0;
	}
	
	public CoordXYZ( double x, double y, double z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
