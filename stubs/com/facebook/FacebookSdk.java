// Stand-in for com.facebook.FacebookSdk (Facebook SDK; Facebook login is a sign-in service: not
// rebuilt): the app is registered with no Facebook app id or client token.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static String getApplicationId() {
        return null;
    }

    public static String getClientToken() {
        return null;
    }

    public static String getGraphApiVersion() {
        return "v5.0";
    }
}
