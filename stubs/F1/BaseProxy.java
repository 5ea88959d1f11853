/*
 * Stand-in for the Google Play services binder proxy base (obfuscated F1.BaseProxy): the interface
 * of a remote object, its binder and descriptor, and the calls that send it a request parcel.
 */
package F1;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BaseProxy implements IInterface {

    private final IBinder remote;
    public final String descriptor;

    protected BaseProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public Parcel obtainParcel() {
        return Parcel.obtain();
    }

    public abstract void transactAndReadException(Parcel request, int code) throws RemoteException;
}
