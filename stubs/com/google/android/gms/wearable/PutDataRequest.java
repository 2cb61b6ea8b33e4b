// Stand-in for com.google.android.gms.wearable.PutDataRequest (Wear OS data layer, a device: not
// rebuilt): a data item on its way to the watch.
package com.google.android.gms.wearable;

public class PutDataRequest {
    private final String path;
    private final DataMap dataMap;
    private boolean urgent;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    /** What the watch reads: the item's path and values. */
    public String getPath() {
        return path;
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest setUrgent() {
        urgent = true;
        return this;
    }
}
