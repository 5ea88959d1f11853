/*
 * Stand-in for the Google maps SDK's IUiSettingsDelegate (obfuscated delegates.UiSettingsDelegate):
 * each setting arrives as an int under its own transaction code (1 zoom controls, 18 map toolbar)
 * and is kept by that code.
 */
package delegates;

import android.os.Parcel;
import android.util.SparseIntArray;

import remote.RemoteCaller;

public final class UiSettingsDelegate implements RemoteCaller {

    public final SparseIntArray settings = new SparseIntArray();

    @Override
    public Parcel obtainRequest() {
        return Parcel.obtain();
    }

    @Override
    public void transact(Parcel request, int code) {
        request.setDataPosition(0);
        settings.put(code, request.readInt());
        request.recycle();
    }

    @Override
    public Parcel transactWithReply(Parcel request, int code) {
        transact(request, code);
        // An empty reply here, while the SDK's getter calls answer with the stored setting.
        return Parcel.obtain();
    }
}
