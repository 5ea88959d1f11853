package app.garrelin.ui;

/**
 * Holds visibility, size, scale and rotation; unset fields are false or zero.
 */
public final class ViewConfig {
    public boolean visible;
    public int sizeX;
    public int sizeY;
    public float scaleX;
    public float scaleY;
    public float rotation;
}
