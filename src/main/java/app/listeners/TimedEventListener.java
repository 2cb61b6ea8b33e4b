/*
 * Callback for a timed event, given a timestamp and an id.
 */
package app.listeners;

public interface TimedEventListener {
    void onEvent(long timeStamp, String id);
}
