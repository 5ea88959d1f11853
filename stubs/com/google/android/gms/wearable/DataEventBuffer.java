package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play services' DataEventBuffer (com.google.android.gms.wearable): the events
 * of one delivery, to iterate over.
 */
public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> mEvents;

    DataEventBuffer(List<DataEvent> events) {
        mEvents = events;
    }

    public Iterator<DataEvent> iterator() {
        return mEvents.iterator();
    }
}
