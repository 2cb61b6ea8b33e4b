// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, push: not
// rebuilt): the push token, made once and kept in the library's own preferences. As the library
// does, a newly made token is handed to the app's messaging service (the service declared for
// com.google.firebase.MESSAGING_EVENT), whose onNewToken then runs.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private FirebaseApp app;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        instance.app = app;
        return instance;
    }

    public synchronized String getToken() {
        Context context = app.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = "local:" + UUID.randomUUID();
            prefs.edit().putString("token", token).commit();
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
            ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
            if (service != null) {
                intent.setClassName(context, service.serviceInfo.name);
                intent.setAction("com.google.firebase.messaging.NEW_TOKEN");
                context.startService(intent.putExtra("token", token));
            }
        }
        return token;
    }
}
