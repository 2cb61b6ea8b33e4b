// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension (Google
// Sign-In, a sign-in service: not rebuilt): what FitnessOptions is to GoogleSignIn.
package com.google.android.gms.auth.api.signin;

public interface GoogleSignInOptionsExtension {
}
