/*
 * Plain pair of texts in public fields, with no checks.
 */
package norvolin.garrelin;

/**
 * Two texts of one position: s1 is the longitude or easting, s2 the latitude or northing.
 */
public class TwoStrings
{
	public String s1;
	public String s2;
}
