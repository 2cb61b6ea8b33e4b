// Stand-in for com.facebook.login.LoginResult (Facebook SDK; Facebook login is a sign-in service:
// not rebuilt).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    LoginResult(AccessToken accessToken) {
    }
}
