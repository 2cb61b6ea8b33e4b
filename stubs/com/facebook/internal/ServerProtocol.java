// Stand-in for com.facebook.internal.ServerProtocol (Facebook SDK; Facebook login is a sign-in
// service: not rebuilt).
package com.facebook.internal;

public final class ServerProtocol {
    private ServerProtocol() {
    }

    public static String getGraphUrlBase() {
        return "https://graph.facebook.com";
    }
}
