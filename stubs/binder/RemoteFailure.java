/*
 * Stand-in for the Google maps SDK's RuntimeRemoteException under its obfuscated name
 * binder.RemoteFailure: a failed binder call, rethrown unchecked.
 */
package binder;

import android.os.RemoteException;

public final class RemoteFailure extends RuntimeException {

    public RemoteFailure(RemoteException cause) {
        super(cause);
    }
}
