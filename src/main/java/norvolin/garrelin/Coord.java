package norvolin.garrelin;

/**
 * Mutable 2D point, starting at (0, 0).
 */
public class Coord
{
	public double x;
	public double y;
	
	Coord()
	{
		x = 0;
		y = 0;
	}
}
