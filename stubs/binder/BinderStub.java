/*
 * Stand-in for the Google Play services binder stub base (obfuscated binder.BinderStub): a local
 * Binder serving one interface; calls arrive at the three-argument onTransact.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {

    // The second argument of the SDK's constructor is not used here
    protected BinderStub(String descriptor, int unused) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public abstract boolean onTransact(int code, Parcel data, Parcel reply);

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        // Does not enforce the interface token first, unlike the SDK's stub, which checks the
        // descriptor before dispatching.
        return onTransact(code, data, reply);
    }
}
