/*
 * Stand-in for the Google maps SDK's IGoogleMapDelegate proxy (obfuscated L1.MapStub): the map's
 * remote interface, served in this stand-in by delegates.GoogleMapDelegate.
 */
package L1;

import android.os.IBinder;

import F1.BaseProxy;

public abstract class MapStub extends BaseProxy {

    protected MapStub(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
