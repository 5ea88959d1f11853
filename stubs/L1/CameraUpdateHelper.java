/*
 * Stand-in for the Google maps SDK's CameraUpdateFactory (obfuscated L1.CameraUpdateHelper).
 */
package L1;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import k0.CameraUpdate;

/**
 * Needs no initialised maps SDK here, while the SDK's factory throws until maps are initialised.
 */
public final class CameraUpdateHelper {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, Float.NaN);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(null, target, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(null, target, zoom);
    }
}
