package app.garrelin.ui;

/**
 * Plain mutable holder. Unset fields stay zero and joined stays false. joined marks a point that
 * continues the line from the point before it.
 */
public final class PositionFix {
    public long    time;
    public double  latitude;
    public double  longitude;
    public double  altitude;
    public boolean joined;
}
