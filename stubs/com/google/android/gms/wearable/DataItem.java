package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for Google Play services' DataItem (com.google.android.gms.wearable): a put item, named
 * by a wear:// uri whose path is the path it was put under.
 */
public class DataItem {
    private final Uri mUri;
    final DataMap mDataMap;

    DataItem(String path, DataMap dataMap) {
        // A fixed authority here; real data item uris carry the putting node's id.
        mUri = new Uri.Builder().scheme("wear").authority("local").path(path).build();
        mDataMap = dataMap;
    }

    public Uri getUri() {
        return mUri;
    }
}
