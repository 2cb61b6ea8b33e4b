// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Messaging, push: not
// rebuilt): a push message, its data in a Bundle. The app reads the two fields under these names
// (it carries the library's own getData() body), so they are visible here.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public final class RemoteMessage {
    public Bundle bundle;
    public Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
