package norvolin.garrelin;

/**
 * Mutable 2D point, starting at (0, 0) unless built with values.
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
	
	public Coord( double x, double y )
	{
		this.x = x;
		this.y = y;
	}
}
