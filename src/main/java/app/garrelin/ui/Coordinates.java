/*
 * Mutable holder for one position's altitude, longitude, latitude and samples.
 */
package app.garrelin.ui;

public final class Coordinates {

    public double altitude;
    public double longitude;
    public double latitude;

    public ProfileSample points[];
}
