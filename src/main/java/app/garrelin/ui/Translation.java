/*
 * Holds three double offsets, dx, dy and dz, each zero until assigned.
 */
package app.garrelin.ui;

public final class Translation {
    public double dx, dy, dz;
}
