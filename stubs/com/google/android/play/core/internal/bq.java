// Stand-in for Play Core's patch format exception under the obfuscated name the app uses (Play Core (not served in 1.x)).
package com.google.android.play.core.internal;

import java.io.IOException;

public class bq extends IOException {
    public bq(String message) {
        super(message);
    }
}
