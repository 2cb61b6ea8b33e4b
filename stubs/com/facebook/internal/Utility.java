// Stand-in for com.facebook.internal.Utility (Facebook SDK; Facebook login is a sign-in service:
// not rebuilt).
package com.facebook.internal;

public final class Utility {
    private Utility() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
