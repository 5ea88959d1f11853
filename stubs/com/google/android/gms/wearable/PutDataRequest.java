package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' PutDataRequest (com.google.android.gms.wearable): a path and
 * its values, ready for DataApi.putDataItem.
 */
public class PutDataRequest {
    final String mPath;
    final DataMap mDataMap;

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }
}
