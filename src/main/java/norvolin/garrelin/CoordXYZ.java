package norvolin.garrelin;

/**
 * Mutable 3D point, starting at (0, 0, 0).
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
}
