// Stand-in for Play Core's ReviewException under the obfuscated name the app uses (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)).
package com.google.android.play.core.review;

public final class e_2 extends Exception {
    public e_2() {
        super("Play Store app is either not installed or not the official version");
    }
}
