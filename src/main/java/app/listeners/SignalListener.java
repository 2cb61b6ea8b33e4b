/*
 * Callback with no arguments, run for each signal message (code 3).
 */
package app.listeners;

public interface SignalListener {
    void onSignal();
}
