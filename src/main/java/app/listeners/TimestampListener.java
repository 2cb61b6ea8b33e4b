/*
 * Callback that receives a single long timestamp from its caller.
 */
package app.listeners;

public interface TimestampListener {
    void onTimestamp(long timestamp);
}
