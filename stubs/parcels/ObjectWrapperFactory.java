/*
 * Stand-in for the Google maps SDK's IMarkerDelegate.Stub.asInterface (obfuscated
 * parcels.ObjectWrapperFactory): the marker behind a binder received in a listener call.
 */
package parcels;

import android.os.IBinder;

import H1.c_2;

public final class ObjectWrapperFactory {

    public static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";

    public static c_2 asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // Null for a non-local binder here; the SDK returns a proxy.
        return (c_2) binder.queryLocalInterface(DESCRIPTOR);
    }
}
