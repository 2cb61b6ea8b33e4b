package app.sync;

import android.app.Activity;

/**
 * The Facebook login that is under way: owner is the helper that started it and activity the
 * screen it was started from.
 */
public class LoginListener {
    public final FacebookLoginHelper owner;
    public final Activity activity;

    public LoginListener(FacebookLoginHelper owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }
}
