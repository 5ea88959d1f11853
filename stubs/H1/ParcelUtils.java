/*
 * Stand-in for the Google Play services parcel helper (obfuscated H1.ParcelUtils): writes an
 * interface into a parcel as its binder.
 */
package H1;

import android.os.IInterface;
import android.os.Parcel;

public final class ParcelUtils {

    public static void writeStrongInterface(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
