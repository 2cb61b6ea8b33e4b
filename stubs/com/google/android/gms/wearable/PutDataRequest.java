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

    public PutDataRequest setUrgent() {
        urgent = true;
        return this;
    }
}
