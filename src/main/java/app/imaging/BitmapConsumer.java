package app.imaging;

import android.graphics.Bitmap;

/**
 * Gets either the saved bitmap or k0.v when loading failed.
 */
public interface BitmapConsumer {
	void onBitmapReady(Bitmap bmp);
}
