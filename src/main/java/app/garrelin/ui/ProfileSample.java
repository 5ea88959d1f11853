/*
 * A plain holder with public fields. The no-argument constructor leaves all three values at 0.0.
 */
package app.garrelin.ui;

/**
 * Three mutable doubles. As a point, x is longitude or easting, y latitude or northing and z
 * altitude; as an elevation profile sample, x is distance, y elevation and z slope.
 */
public final class ProfileSample {

    public ProfileSample() {
    }

    public ProfileSample(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double x, y, z;
}
