// Stand-in for com.facebook.AccessTokenTracker (Facebook SDK; Facebook login is a sign-in service:
// not rebuilt): hears each change of the current access token on the main thread.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker extends Tracker<AccessToken> {
    private static final List<Tracker<AccessToken>> tracking = new ArrayList<>();

    public AccessTokenTracker() {
        super(tracking);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    @Override
    final void changed(AccessToken oldValue, AccessToken currentValue) {
        onCurrentAccessTokenChanged(oldValue, currentValue);
    }

    static void notifyChange(AccessToken oldToken, AccessToken newToken) {
        handOn(tracking, oldToken, newToken);
    }
}
