package app.imaging;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.listeners.ListenerDispatcher;
import app.imaging.util.MediaHelper;

/**
 * Loads the bitmap for urls[0] through MediaHelper.downloadBitmapFromUrl off the UI thread and
 * posts it to MediaHelper.dispatcher as message 7, keyed by imageId.
 */
public final class BitmapFetchTask extends AsyncTask<String, Bitmap, Bitmap> {
	public final long imageId;

	public BitmapFetchTask(long id) {
		this.imageId = id;
	}

	@Override
	public Bitmap doInBackground(String[] urls) {
		return MediaHelper.downloadBitmapFromUrl(urls[0]);
	}

	@Override
	public void onPostExecute(Bitmap result) {
		ListenerDispatcher dispatcher = MediaHelper.dispatcher;
		long id = this.imageId;
		// Only deliver the bitmap if a request for this id is still registered
		if (dispatcher.bitmapRequests.get(id) != null) {
			ListenerDispatcher.MessageData message = dispatcher.new MessageData();
			message.longArg = id;
			// A null result is sent as is.
			message.payload = result;
			dispatcher.sendMessage(7, message);
		}
	}
}
