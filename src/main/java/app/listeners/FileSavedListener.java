package app.listeners;

import android.content.Context;

/**
 * Callback for a saved file with its timestamp, name and uri.
 */
public interface FileSavedListener {
    void onFileSaved(Context context, long timeStamp, String filename, String uri);
}
