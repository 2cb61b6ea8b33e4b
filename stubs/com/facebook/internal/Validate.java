// Stand-in for com.facebook.internal.Validate (Facebook SDK; Facebook login is a sign-in service:
// not rebuilt).
package com.facebook.internal;

public final class Validate {
    private Validate() {
    }

    public static void notNullOrEmpty(String arg, String name) {
        if (arg == null || arg.length() == 0) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
        }
    }

    /** The stand-in SDK needs no initialising. */
    public static void sdkInitialized() {
    }
}
