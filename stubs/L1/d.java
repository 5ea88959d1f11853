/*
 * Stand-in for the Google maps SDK's CameraUpdateFactory.newLatLngZoom under its obfuscated name
 * L1.d.w.
 */
package L1;

import com.google.android.gms.maps.model.LatLng;

import k0.i_2;

public final class d {

    public static i_2 w(LatLng target, float zoom) {
        return CameraUpdateHelper.newLatLngZoom(target, zoom);
    }
}
