package app.imaging;

import android.graphics.Bitmap;

/**
 * Gets either the saved bitmap or MediaHelper.defaultAvatar when loading failed.
 */
public interface BitmapConsumer {
	void onBitmapReady(Bitmap bmp);
}
