/*
 * Stand-in for the Google maps SDK's Marker together with its IMarkerDelegate (obfuscated
 * M1.MarkerHandle): a marker on the map, which is also the binder that the marker-click and
 * info-window listeners receive. Transaction 30 answers its tag wrapped in a binder.
 */
package M1;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import H1.c_2;

import parcels.ObjectWrapperFactory;
import parcels.RemoteObject;

import v0.BitmapDescriptor;

import wrappers.ValueWrapper;

public final class MarkerHandle extends Binder implements c_2, RemoteObject {

    public final LatLng position;
    public final BitmapDescriptor icon;
    public final String title;
    public final float anchorU;
    public final float anchorV;
    public float rotation;
    public Object tag;

    public MarkerHandle(MarkerBuilder options) {
        position = options.position;
        icon = options.icon;
        title = options.title;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        attachInterface(this, ObjectWrapperFactory.DESCRIPTOR);
    }

    /**
     * The code passes the marker's kind here (0 own position, 1 waypoint, 2 reference waypoint,
     * 3 friend, 4 photo, 5 goto arrow) and reads it back as the tag through transaction 30.
     */
    public void setZIndex(int kind) {
        // Stores the value as the tag and changes no drawing order, unlike the SDK, where
        // setZIndex orders drawing and leaves the tag alone.
        tag = Integer.valueOf(kind);
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public Parcel obtainRequest() {
        return Parcel.obtain();
    }

    @Override
    public void transact(Parcel request, int code) throws RemoteException {
        transactWithReply(request, code).recycle();
    }

    @Override
    public Parcel transactWithReply(Parcel request, int code) throws RemoteException {
        request.recycle();
        if (code != 30) {
            throw new RemoteException("marker transaction " + code + " is not served");
        }
        Parcel reply = Parcel.obtain();
        reply.writeStrongBinder(new ValueWrapper(tag));
        reply.setDataPosition(0);
        return reply;
    }
}
