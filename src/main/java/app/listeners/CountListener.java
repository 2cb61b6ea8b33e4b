/*
 * Callback that receives an integer count from its caller.
 */
package app.listeners;

public interface CountListener {
    void onCount(int count);
}
