/*
 * Static cache state plus an AsyncTask that downloads the bitmap at urls[0] for a view and, if the
 * view still exists and the task is not cancelled, hands it to an ImageTarget and stores it in
 * bitmapCache under a long key. pendingTasks and viewKeyMap are pruned as each task finishes.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;

import app.imaging.util.MediaHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BitmapCacheManager {
	public static LruCache<Long, Bitmap> bitmapCache;
	public static ArrayList<ImageLoadTask> pendingTasks;
	public static HashMap<View, Long> viewKeyMap;

	public interface ImageTarget {
		void onBitmapLoaded(Bitmap bitmap);
	}

	public static class ImageLoadTask extends AsyncTask<String, Bitmap, Bitmap> {
		/**
		 * Weak so a queued download does not keep a discarded view alive; once cleared, the
		 * download and the delivery are both skipped.
		 */
		public WeakReference<View> viewRef;
		public ImageTarget target;
		public long key;

		public ImageLoadTask(View view, ImageTarget target, long key) {
			this.viewRef = new WeakReference<>(view);
			this.target = target;
			this.key = key;
		}

		@Override
		public Bitmap doInBackground(String[] urls) {
			if (viewRef.get() == null || isCancelled()) {
				return null;
			}
			return MediaHelper.downloadBitmapFromUrl(urls[0]);
		}

		@Override
		public void onPostExecute(Bitmap bitmap) {
			// The target stores and shows the bitmap before it is cached.
			if (!isCancelled() && viewRef.get() != null && bitmap != null) {
				target.onBitmapLoaded(bitmap);
				bitmapCache.put(key, bitmap);
			}
			// Runs whether or not a bitmap arrived, so a null result still clears this task's
			// entries.
			pendingTasks.remove(this);
			if (viewRef.get() != null) {
				viewKeyMap.remove(viewRef.get());
			}
		}
	}
}
