/*
 * Receives a bitmap once a load task has produced it.
 */
package app.imaging;

import android.graphics.Bitmap;

public interface BitmapCallback {
	void onBitmapLoaded(Bitmap bitmap);
}
