// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, push: not
// rebuilt): a push token, made once per app process.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = "local:" + UUID.randomUUID();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
