/*
 * Stand-in for the Google maps SDK's CameraUpdate (obfuscated k0.CameraUpdate): a camera update
 * as the factory L1.CameraUpdateHelper makes it, through k0.i_2.
 */
package k0;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate extends i_2 {

    public CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        super(position, target, zoom);
    }
}
