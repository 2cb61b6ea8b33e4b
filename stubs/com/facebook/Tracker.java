// Stand-in part shared by the Facebook SDK's AccessTokenTracker and ProfileTracker (Facebook login
// is a sign-in service: not rebuilt): the trackers of one kind that listen, and each change handed
// to them on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

abstract class Tracker<T> {
    private final List<Tracker<T>> tracking;

    Tracker(List<Tracker<T>> tracking) {
        this.tracking = tracking;
        startTracking();
    }

    abstract void changed(T oldValue, T currentValue);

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

    static <T> void handOn(List<Tracker<T>> tracking, final T oldValue, final T currentValue) {
        final List<Tracker<T>> trackers;
        synchronized (tracking) {
            trackers = new ArrayList<>(tracking);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Tracker<T> tracker : trackers) {
                    tracker.changed(oldValue, currentValue);
                }
            }
        });
    }
}
