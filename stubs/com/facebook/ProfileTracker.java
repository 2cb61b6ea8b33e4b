// Stand-in for com.facebook.ProfileTracker (Facebook SDK; Facebook login is a sign-in service: not
// rebuilt): hears each change of the current profile on the main thread.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker extends Tracker<Profile> {
    private static final List<Tracker<Profile>> tracking = new ArrayList<>();

    public ProfileTracker() {
        super(tracking);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    @Override
    final void changed(Profile oldValue, Profile currentValue) {
        onCurrentProfileChanged(oldValue, currentValue);
    }

    static void notifyChange(Profile oldProfile, Profile newProfile) {
        handOn(tracking, oldProfile, newProfile);
    }
}
