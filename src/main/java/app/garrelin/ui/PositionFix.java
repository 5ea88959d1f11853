package app.garrelin.ui;

/**
 * Plain mutable holder. Unset fields stay zero and valid stays false.
 */
public final class PositionFix {
    public long    timeMillis;
    public double  latitude;
    public double  longitude;
    public double  altitude;
    public boolean valid;
}
