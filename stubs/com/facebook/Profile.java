// Stand-in for com.facebook.Profile (Facebook SDK; Facebook login is a sign-in service: not
// rebuilt): the profile of the current access token's user.
package com.facebook;

public final class Profile {
    private static Profile current;

    private final String id;

    private Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** Sets the current profile from the current access token (none without one). */
    public static void fetchProfileForCurrentAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        setCurrentProfile(token == null ? null : new Profile(token.getUserId()));
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        ProfileTracker.notifyChange(old, profile);
    }

    public String getId() {
        return id;
    }
}
