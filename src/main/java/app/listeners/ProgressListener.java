/*
 * Callback for progress, given as an int percent and a float.
 */
package app.listeners;

public interface ProgressListener {
    void onProgress(int percent, float progress);
}
