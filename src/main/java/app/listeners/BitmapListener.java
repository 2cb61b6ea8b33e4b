/*
 * Callback for a requested bitmap, or for a failure to load it.
 */
package app.listeners;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmap(Bitmap bitmap);
    void onBitmapFailed();
}
