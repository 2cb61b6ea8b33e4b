// Stand-in for com.google.firebase.FirebaseApp (Firebase: push and Instance ID are not rebuilt):
// the one default app, started by FirebaseInitProvider.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private Context context;

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }

    public static FirebaseApp initializeApp(Context context) {
        DEFAULT.context = context.getApplicationContext();
        return DEFAULT;
    }

    public Context getApplicationContext() {
        return context;
    }
}
