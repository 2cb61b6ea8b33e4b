package app.core;

import android.content.Context;

/**
 * Adds a context and a state byte that starts at 1, plus start and stop.
 */
public abstract class ContextBase extends ListenerHolder {
    public Context context;
    public byte state = 1;

    public ContextBase(Context context) {
        this.context = context;
    }

    public abstract void start();
    public abstract void stop();
}
