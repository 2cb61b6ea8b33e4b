/*
 * Same save-then-notify flow as FileSaveCallback, but every result goes to a BitmapResultListener
 * together with the timestamp given at construction, so the receiver can match it to its request.
 * A failed write is only printed; on load failure defaultAvatar is reported with that timestamp.
 */
package app.imaging;

import android.graphics.Bitmap;

import app.listeners.BitmapListener;
import app.imaging.util.MediaHelper;

import java.io.File;
import java.io.FileOutputStream;

public final class KeyedFileSaveCallback implements BitmapListener {
	public final File file;
	public final String fileName;
	public final BitmapResultListener listener;
	public final long timestamp;

	public KeyedFileSaveCallback(File file, String name, BitmapResultListener listener, long timestamp) {
		this.file = file;
		this.fileName = name;
		this.listener = listener;
		this.timestamp = timestamp;
	}

	@Override
	public void onBitmap(Bitmap bmp) {
		File targetFile = new File(this.file, this.fileName);
		try (FileOutputStream out = new FileOutputStream(targetFile)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (this.listener != null) {
			this.listener.onBitmapResult(bmp, this.timestamp);
		}
	}

	@Override
	public void onBitmapFailed() {
		if (this.listener != null) {
			this.listener.onBitmapResult(MediaHelper.defaultAvatar, this.timestamp);
		}
	}
}
