/*
 * Stand-in for the Google maps SDK's map-fragment lifecycle helper (obfuscated K1.MapReadyHolder):
 * the fragment's lifecycle delegate once one exists (mapDelegate), and the map-ready callbacks
 * waiting for the map (pendingCallbacks).
 *
 * The SDK's lifecycle delegate is, in this tree, the project class
 * com.google.android.gms.internal.ads.ObjectPair, which this stand-in does not make: mapDelegate
 * stays null and callers queue in pendingCallbacks. When the fragment starts, each queued entry
 * that is a ready-callback binder (an IInterface, such as MapCallbackStub kind 2) gets the map:
 * call 1 with the IGoogleMapDelegate binder, posted on the main looper. Other entries stay queued.
 */
package K1;

import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;

import delegates.GoogleMapDelegate;

public final class MapReadyHolder {

    public Object mapDelegate;
    public final ArrayList<Object> pendingCallbacks = new ArrayList<>();

    public void deliver(final GoogleMapDelegate map) {
        Handler handler = new Handler(Looper.getMainLooper());
        Iterator<Object> queued = pendingCallbacks.iterator();
        while (queued.hasNext()) {
            Object entry = queued.next();
            if (entry instanceof IInterface) {
                queued.remove();
                final IInterface callback = (IInterface) entry;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        data.writeStrongBinder(map.asBinder());
                        try {
                            callback.asBinder().transact(1, data, reply, 0);
                            reply.readException();
                        } catch (RemoteException e) {
                            throw new IllegalStateException(e);
                        } finally {
                            data.recycle();
                            reply.recycle();
                        }
                    }
                });
            }
        }
    }
}
