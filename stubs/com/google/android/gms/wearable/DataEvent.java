package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' DataEvent (com.google.android.gms.wearable): one change of a
 * data item, as DataApi delivers it.
 */
public class DataEvent {
    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int mType;
    private final DataItem mDataItem;

    DataEvent(int type, DataItem dataItem) {
        mType = type;
        mDataItem = dataItem;
    }

    public int getType() {
        return mType;
    }

    public DataItem getDataItem() {
        return mDataItem;
    }
}
