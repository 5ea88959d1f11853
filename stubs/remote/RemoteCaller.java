/*
 * Stand-in for the Google maps SDK's binder proxy calls (obfuscated remote.RemoteCaller): obtain a
 * request parcel, then send it under a transaction code, with or without a reply to read.
 */
package remote;

import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteCaller {

    Parcel obtainRequest();

    void transact(Parcel request, int code) throws RemoteException;

    // The reply comes back at its first value, the exception header already read
    Parcel transactWithReply(Parcel request, int code) throws RemoteException;
}
