package app.imaging;

import android.graphics.Bitmap;

/**
 * Receives a saved or loaded bitmap together with the id or timestamp it was requested with.
 */
public interface BitmapResultListener {
    void onBitmapResult(Bitmap bmp, long id);
}
