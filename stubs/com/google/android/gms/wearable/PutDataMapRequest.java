// Stand-in for com.google.android.gms.wearable.PutDataMapRequest (Wear OS data layer, a device:
// not rebuilt): builds a data item from a DataMap.
package com.google.android.gms.wearable;

public class PutDataMapRequest {
    private final DataMap dataMap = new DataMap();
    private final PutDataRequest request;

    private PutDataMapRequest(String path) {
        request = new PutDataRequest(path, dataMap);
    }

    public static PutDataMapRequest create(String path) {
        if (path == null || !path.startsWith("/")) {
            throw new IllegalArgumentException("A path must start with a single / .");
        }
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataMapRequest setUrgent() {
        request.setUrgent();
        return this;
    }

    public PutDataRequest asPutDataRequest() {
        return request;
    }
}
