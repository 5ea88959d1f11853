/*
 * Stand-in for the Google maps SDK's CameraUpdate (obfuscated k0.CameraUpdate), under whose name
 * the decompiled code also builds its snapshot callback: new CameraUpdate(kind, target) keeps the
 * kind and target it is given and, through k0.i_2, the snapshot it receives.
 */
package k0;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate extends i_2 {

    public final int kind;
    public final Object target;

    public CameraUpdate(int kind, Object target) {
        super(null, null, Float.NaN);
        this.kind = kind;
        this.target = target;
    }

    public CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        super(position, target, zoom);
        kind = -1;
        this.target = null;
    }
}
