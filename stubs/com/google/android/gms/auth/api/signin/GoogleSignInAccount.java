// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Sign-In, a
// sign-in service: not rebuilt). The stand-in signs in one local account, with no name or photo of
// its own, so the app keeps the ones the user set.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    static final GoogleSignInAccount LOCAL = new GoogleSignInAccount("local");

    private final String id;

    private GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
