package app.garrelin.ui;

/**
 * One satellite of a GNSS status: whether it is used in the fix, its number (PRN or svid), its
 * constellation type, signal to noise ratio, elevation and azimuth in degrees; unset fields are
 * false or zero.
 */
public final class ViewConfig {
    public boolean usedInFix;
    public int prn;
    public int constellation;
    public float snr;
    public float elevation;
    public float azimuth;
}
