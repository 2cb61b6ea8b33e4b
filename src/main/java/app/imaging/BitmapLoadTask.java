/*
 * Decodes a bitmap off the UI thread through MediaHelper.decodeSampledResource, using params[0] as
 * both its first argument and the cache key, then on the UI thread passes it to a BitmapCallback
 * and, when cacheResult is set, stores it in MediaHelper.bitmapCache. Finishing removes the task
 * from MediaHelper.runningTasks and its view from MediaHelper.viewTaskIds.
 */
package app.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import app.imaging.util.MediaHelper;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask<Integer, Bitmap, Bitmap> {
	public final WeakReference<Context> contextRef;
	public final WeakReference<View> viewRef;
	public int key = 0;
	public BitmapCallback callback;
	public boolean cacheResult;

	public BitmapLoadTask(Context context, View view, BitmapCallback callback, boolean cacheResult) {
		this.contextRef = new WeakReference<>(context);
		this.callback = callback;
		this.viewRef = new WeakReference<>(view);
		this.cacheResult = cacheResult;
	}

	@Override
	public Bitmap doInBackground(Integer[] params) {
		// Expects three params: the cache key, then two values forwarded to MediaHelper.decodeSampledResource.
		this.key = params[0];
		// Either reference may have been cleared while queued; returning null makes onPostExecute
		// skip the callback and the cache.
		if (contextRef.get() == null || viewRef.get() == null) {
			return null;
		}
		return MediaHelper.decodeSampledResource(contextRef.get(), this.key, params[1], params[2]);
	}

	@Override
	public void onPostExecute(Bitmap bitmap) {
		if (!isCancelled() && viewRef.get() != null && bitmap != null) {
			callback.onBitmapLoaded(bitmap);
			if (cacheResult) {
				// key was set in doInBackground, which finishes before this runs, so it holds
				// params[0].
				MediaHelper.bitmapCache.put(this.key, bitmap);
			}
		}
		MediaHelper.runningTasks.remove(this);
		if (viewRef.get() != null) {
			MediaHelper.viewTaskIds.remove(viewRef.get());
		}
	}
}
