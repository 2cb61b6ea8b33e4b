/*
 * Receives Firebase Cloud Messaging callbacks and turns them into device registration and
 * notifications, while also serving as the NotificationDataSource it hands to NotificationBuilder.
 * A new token is stored on the shared PushInfo instance with platform 5 and passed to
 * RegistrationService through an intent. An incoming message gets its data map rebuilt from the
 * raw bundle when missing and is then rendered by NotificationBuilder.
 */
package app.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drabevik.remote.PushInfo;
import com.drabevik.remote.RegistrationService;
import com.drabevik.remote.Settings;
import com.drabevik.treadmill.screens.main.MainActivity;

import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;

import java.util.Map;

public abstract class PushMessagingService extends FirebaseMessagingService
        implements NotificationBuilder.NotificationDataSource {

    @Override
    public void onNewToken(String token) {
        StringBuilder builder = new StringBuilder();
        builder.append(Settings.Environment.PROD.getBaseUrl());
        builder.append("index.php/device/registerDevice");
        // PushInfo.instance is created once with the registration URL and then reused, so later
        // tokens only update its token and platform.
        if (PushInfo.instance == null) {
            PushInfo.instance = new PushInfo(builder.toString());
        }
        PushInfo pushInfo = PushInfo.instance;
        pushInfo.setToken(token);
        pushInfo.setPlatform(5);
        Intent service = new Intent(this, RegistrationService.class);
        service.putExtra("PushInfo", pushInfo);
        startService(service);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data;
        // With no data map, one is rebuilt from the bundle keeping only String values and dropping
        // keys starting with "google." or "gcm." plus "from", "message_type" and "collapse_key";
        // it is stored back on the message.
        if (message.data == null) {
            Bundle bundle = message.bundle;
            ArrayMap<String, String> filtered = new ArrayMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String str = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") &&
                            !key.equals("from") && !key.equals("message_type") &&
                            !key.equals("collapse_key")) {
                        filtered.put(key, str);
                    }
                }
            }
            message.data = filtered;
        }
        data = message.data;

        // Notifying is allowed unless the in-app purchase flag is set and the current activity is
        // a BaseToolbarActivity; with the flag set, a null current activity still allows it.
        boolean canNotify = !MainActivity.sInAppPurchased;
        if (!canNotify) {
            AppNavigator appNavigator = AppNavigator.getInstance();
            Activity activity = appNavigator.currentActivity;
            canNotify = activity == null || !(activity instanceof BaseToolbarActivity);
        }

        new NotificationBuilder(this, data, this, 5, canNotify);
    }

}
