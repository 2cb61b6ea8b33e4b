package app.imaging;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.listeners.ListenerDispatcher;
import app.imaging.util.k0;

/**
 * Loads the bitmap for urls[0] through k0.z off the UI thread and posts it to k0.n as message 7,
 * keyed by imageId.
 */
public final class BitmapFetchTask extends AsyncTask<String, Bitmap, Bitmap> {
	public final long imageId;

	public BitmapFetchTask(long id) {
		this.imageId = id;
	}

	@Override
	public Bitmap doInBackground(String[] urls) {
		return k0.z(urls[0]);
	}

	@Override
	public void onPostExecute(Bitmap result) {
		ListenerDispatcher dispatcher = k0.n;
		long id = this.imageId;
		// Only deliver the bitmap if a request for this id is still registered
		if (dispatcher.bitmapRequests.get(id) != null) {
			ListenerDispatcher.BitmapMessage message = dispatcher.new BitmapMessage();
			message.id = id;
			// A null result is sent as is.
			message.bitmap = result;
			dispatcher.sendMessage(7, message);
		}
	}
}
