package app.core;

import android.content.Context;

/**
 * Adds a context and a state byte that starts at 1, plus unsubscribeSensors and
 * updateProfileFromAccount.
 */
public abstract class ContextBase extends ListenerHolder {
    public Context context;
    public byte state = 1;

    public ContextBase(Context context) {
        this.context = context;
    }

    public abstract void unsubscribeSensors();
    public abstract void updateProfileFromAccount();
}
