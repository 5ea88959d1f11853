package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' PutDataMapRequest (com.google.android.gms.wearable): a
 * DataMap being filled for one path, turned into the PutDataRequest that DataApi.putDataItem takes.
 */
public class PutDataMapRequest {
    private final String mPath;
    private final DataMap mDataMap = new DataMap();

    private PutDataMapRequest(String path) {
        mPath = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    /** Takes a copy, so later changes to this request's map are not sent. */
    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(mPath, new DataMap(mDataMap));
    }
}
