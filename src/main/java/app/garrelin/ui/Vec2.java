package app.garrelin.ui;

/**
 * A pair of doubles; only the two-argument constructor can set non-zero values.
 */
public final class Vec2 {
	
	public Vec2 () {
		x = 0;
		y = 0;
	}
	
	public Vec2 (double nbx, double nby) {
		x = nbx;
		y = nby;
	}
	
	// Leaves both values at their default of zero
	public Vec2 (int unused) {
	}
	
	public double x, y;
}
