// Stand-in for com.google.firebase.FirebaseApp (Firebase: push and Instance ID are not rebuilt):
// the one default app.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }
}
