/*
 * Holds west, south, east and north coordinates, plus a type tag that only decides how toString
 * renders them.
 */
package astro;

public final class Bounds {

    // Only instances of type 2 print their coordinates in toString().
    public final int type;
    public double west;
    public double south;
    public double east;
    public double north;

    public Bounds() {
        type = 2;
    }

    /**
     * Arguments come as west, north, east, south, which differs from the field order; the
     * no-argument constructor leaves all four at 0.
     */
    public Bounds(double west, double north, double east, double south, int type) {
        this.type = type;
        this.west = west;
        this.north = north;
        this.east = east;
        this.south = south;
    }

    @Override
    public String toString() {
        switch (type) {
            case 2:
                return String.format("Bounds [West: %f, South: %f, East: %f, North: %f]",
                    this.west, this.south, this.east, this.north);
            default:
                return super.toString();
        }
    }
}
