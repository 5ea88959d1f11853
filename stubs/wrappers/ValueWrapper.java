/*
 * Stand-in for the Google Play services IObjectWrapper (obfuscated wrappers.ValueWrapper): a local
 * binder that carries one object through a parcel.
 */
package wrappers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public final class ValueWrapper extends Binder implements IInterface {

    public static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    public final Object value;

    public ValueWrapper(Object value) {
        this.value = value;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
