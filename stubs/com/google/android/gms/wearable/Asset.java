package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' Asset (com.google.android.gms.wearable): bytes carried by a
 * data item, read back through DataApi.getFdForAsset.
 */
public class Asset {
    final byte[] mData;

    private Asset(byte[] data) {
        mData = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data.clone());
    }
}
