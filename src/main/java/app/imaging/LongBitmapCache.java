/*
 * LruCache keyed by long whose entry size is the bitmap's byte count in whole kilobytes, so
 * bitmaps under 1KB count as 0.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class LongBitmapCache extends LruCache<Long, Bitmap> {
	public LongBitmapCache(int maxSize) {
		super(maxSize);
	}

	@Override
	public int sizeOf(Long key, Bitmap bitmap) {
		return bitmap.getByteCount() / 1024;
	}
}
