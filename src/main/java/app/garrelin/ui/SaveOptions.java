/*
 * Holds one public String per custom-datum dialog field, all null until assigned. Nothing here
 * parses or checks them.
 */
package app.garrelin.ui;

/**
 * A custom datum as typed in its dialog. Every value is kept as text; check boxes are "true" or
 * "false".
 */
public final class SaveOptions {
    public String datumName;
    public String semiMajorAxis;
    public String inverseFlattening;
    public String dx;
    public String dy;
    public String dz;
    public String rx;
    public String ry;
    public String rz;
    public String scale;
    public String falseEasting;
    public String falseNorthing;
    public String k0;
    public String latOrigin;
    public String lonOrigin;
    public String useLonOrigin;
    public String enToMetres;
    public String useAffine;
    public String affineA;
    public String affineB;
    public String affineC;
    public String affineD;
    public String affineE;
    public String affineF;
}
