/*
 * Stand-in for the Google maps SDK's ISnapshotReadyCallback stub (obfuscated K1.MapCallbackStub):
 * the binder through which the map hands its snapshot (call 2, the bitmap wrapped in a binder) to
 * the callback.
 */
package K1;

import android.graphics.Bitmap;
import android.os.Parcel;

import binder.BinderStub;

import k0.i_2;

import O.MapHandle;

import parcels.SafeParcelHelper;

import wrappers.ValueWrapperFactory;

public final class MapCallbackStub extends BinderStub {

    public final i_2 callback;

    public MapCallbackStub(MapHandle map, i_2 callback) {
        super("com.google.android.gms.maps.internal.ISnapshotReadyCallback", 1);
        this.callback = callback;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply) {
        if (code != 2) {
            return false;
        }
        Bitmap bitmap = (Bitmap) ValueWrapperFactory.unwrap(
            ValueWrapperFactory.asInterface(data.readStrongBinder()));
        SafeParcelHelper.checkParcelEnd(data);
        callback.j(bitmap);
        reply.writeNoException();
        return true;
    }
}
