// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Sign-In, a
// sign-in service: not rebuilt): the silent sign-in always succeeds with the local account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return Tasks.forResult(GoogleSignInAccount.LOCAL);
    }

    /** Never needed, as the silent sign-in never fails; an intent that starts nothing. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
