// Stand-in for com.google.android.gms.wearable.MessageEvent (Wear OS data layer, a device: not
// rebuilt): a message from the watch.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();
}
