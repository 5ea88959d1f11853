/*
 * Stand-in for the Google maps SDK's CircleOptions (obfuscated M1.CircleBuilder): centre, radius
 * in metres and outline of a circle to add.
 */
package M1;

import com.google.android.gms.maps.model.LatLng;

public final class CircleBuilder {

    public LatLng center;
    public double radius;
    /**
     * Stroke colour and width start at zero, unlike the SDK's width 10 in black.
     */
    public int strokeColor;
    public float strokeWidth;
}
