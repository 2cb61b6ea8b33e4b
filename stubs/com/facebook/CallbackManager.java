// Stand-in for com.facebook.CallbackManager (Facebook SDK; Facebook login is a sign-in service:
// not rebuilt). The stand-in login finishes without an activity, so no result comes back here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
