/*
 * Stand-in for the Google Play services ObjectWrapper helpers (obfuscated
 * wrappers.ValueWrapperFactory): find the wrapper behind a binder and take out its object.
 */
package wrappers;

import android.os.IBinder;

public final class ValueWrapperFactory {

    public static ValueWrapper asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A remote binder gives null here, whereas a generated AIDL asInterface would return a
        // proxy.
        return (ValueWrapper) binder.queryLocalInterface(ValueWrapper.DESCRIPTOR);
    }

    public static Object unwrap(ValueWrapper wrapper) {
        return wrapper == null ? null : wrapper.value;
    }
}
