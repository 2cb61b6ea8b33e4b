/*
 * Base for connection wrappers. It keeps one weakly referenced listener and forwards byte events
 * to it, and it declares connect, queued sync and fetch, and result access for subclasses.
 */
package app.core;

import app.sync.StepSyncHandler;

import java.lang.ref.WeakReference;

public abstract class ListenerHolder {

    public interface Listener {
        void onNotify(byte event);
    }

    public WeakReference<Listener> listener;

    /**
     * Does nothing when no listener was set or the listener has already been garbage-collected.
     */
    public void notifyListener(byte event) {
        WeakReference<Listener> ref = listener;
        Listener current = ref != null ? ref.get() : null;
        if (current != null) {
            current.onNotify(event);
        }
    }

    public abstract void connect();
    public abstract void queueSync(StepSyncHandler.Request request);
    public abstract void queueFetch(StepSyncHandler.Request request);
    public abstract Object getResult();

    public void onProgress(int progress) {

    }

    public void setListener(Listener listener) {
        // Replaces any earlier listener. Only a weak reference is kept, so the caller must hold
        // the listener strongly.
        this.listener = new WeakReference<>(listener);
    }
}
