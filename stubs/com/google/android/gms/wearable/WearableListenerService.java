// Stand-in for com.google.android.gms.wearable.WearableListenerService (Wear OS data layer, a
// device: not rebuilt): the service the watch's messages are handed to.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
