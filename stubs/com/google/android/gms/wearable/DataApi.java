package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' Wearable data layer (com.google.android.gms.wearable.DataApi),
 * the type of Wearable.DataApi. The data layer here is this process: an item put is delivered,
 * later on the main thread, as a changed event to every listener whose client is still connected,
 * the putting side's own listeners too, as on a real node.
 */
public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    /** The result of putDataItem; the callers read nothing from it. */
    public static class DataItemResult {
    }

    public static class GetFdForAssetResult {
        private final byte[] mData;

        GetFdForAssetResult(byte[] data) {
            mData = data;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(mData);
        }
    }

    private final Map<DataListener, GoogleApiClient> mListeners = new LinkedHashMap<DataListener, GoogleApiClient>();

    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        mListeners.put(listener, client);
        return new PendingResult<Status>(new Status(Status.SUCCESS, null));
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        mListeners.remove(listener);
        return new PendingResult<Status>(new Status(Status.SUCCESS, null));
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final DataItem item = new DataItem(request.mPath, request.mDataMap);
        // Every put is delivered here, even one equal to the last, while the real data layer sends
        // no change event when a put leaves an item's data the same.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                List<DataEvent> events = Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item));
                for (Map.Entry<DataListener, GoogleApiClient> entry : new ArrayList<Map.Entry<DataListener, GoogleApiClient>>(mListeners.entrySet())) {
                    if (entry.getValue().isConnected())
                        entry.getKey().onDataChanged(new DataEventBuffer(events));
                }
            }
        });
        return new PendingResult<DataItemResult>(new DataItemResult());
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult(asset.mData));
    }
}
