// Stand-in for com.facebook.FacebookException (Facebook SDK; Facebook login is a sign-in service:
// not rebuilt).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
