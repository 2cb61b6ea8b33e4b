/*
 * Callback with no arguments, run for each refresh message (code 2).
 */
package app.listeners;

public interface RefreshListener {
    void onRefresh();
}
