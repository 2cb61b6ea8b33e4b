// Stand-in for com.facebook.AccessTokenTracker (Facebook SDK; Facebook login is a sign-in service:
// not rebuilt): hears each change of the current access token on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> tracking = new ArrayList<>();

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (tracking) {
            if (!tracking.contains(this)) {
                tracking.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (tracking) {
            tracking.remove(this);
        }
    }

    public boolean isTracking() {
        synchronized (tracking) {
            return tracking.contains(this);
        }
    }

    static void notifyChange(final AccessToken oldToken, final AccessToken newToken) {
        final List<AccessTokenTracker> trackers;
        synchronized (tracking) {
            trackers = new ArrayList<>(tracking);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AccessTokenTracker tracker : trackers) {
                    tracker.onCurrentAccessTokenChanged(oldToken, newToken);
                }
            }
        });
    }
}
