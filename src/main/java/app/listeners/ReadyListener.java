/*
 * Callback with no arguments that signals something is ready.
 */
package app.listeners;

public interface ReadyListener {
    void onReady();
}
