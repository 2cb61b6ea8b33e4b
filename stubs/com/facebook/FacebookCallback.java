// Stand-in for com.facebook.FacebookCallback (Facebook SDK; Facebook login is a sign-in service:
// not rebuilt).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
