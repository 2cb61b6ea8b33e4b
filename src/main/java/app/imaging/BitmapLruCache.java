/*
 * LruCache keyed by int that sizes each bitmap in whole kilobytes, so maxSize is a KB budget.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache<Integer, Bitmap> {
	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	public int sizeOf(Integer key, Bitmap bitmap) {
		return bitmap.getByteCount() / 1024;
	}
}
