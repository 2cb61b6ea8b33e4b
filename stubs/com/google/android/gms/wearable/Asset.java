// Stand-in for com.google.android.gms.wearable.Asset (Wear OS data layer, a device: not rebuilt):
// bytes sent to the watch with a data item.
package com.google.android.gms.wearable;

public class Asset {
    private final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        if (data == null) {
            throw new NullPointerException("Asset data cannot be null");
        }
        return new Asset(data);
    }
}
