/*
 * Stand-in for the Google maps SDK's RuntimeRemoteException (obfuscated G1): a failed binder call,
 * rethrown unchecked.
 */
package G1;

import android.os.RemoteException;

public final class RuntimeRemoteException extends RuntimeException {

    public RuntimeRemoteException(RemoteException cause) {
        super(cause);
    }
}
