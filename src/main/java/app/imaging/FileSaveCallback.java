/*
 * Writes a delivered bitmap as a JPEG at quality 50 to fileName inside the directory file, then
 * passes that same bitmap to the optional BitmapConsumer. When loading fails, no file is written
 * and the consumer gets MediaHelper.defaultAvatar.
 */
package app.imaging;

import android.graphics.Bitmap;

import app.listeners.BitmapListener;
import app.imaging.util.MediaHelper;

import java.io.File;
import java.io.FileOutputStream;

public final class FileSaveCallback implements BitmapListener {
	public final File file;
	public final String fileName;
	public final BitmapConsumer listener;

	public FileSaveCallback(File file, String name, BitmapConsumer listener) {
		this.file = file;
		this.fileName = name;
		this.listener = listener;
	}

	@Override
	public void onBitmap(Bitmap bmp) {
		File targetFile = new File(this.file, this.fileName);
		try (FileOutputStream out = new FileOutputStream(targetFile)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
		} catch (Exception e) {
			// A failed write is only printed, and the listener below still receives the in-memory
			// bitmap.
			e.printStackTrace();
		}

		if (this.listener != null) {
			this.listener.onBitmapReady(bmp);
		}
	}

	@Override
	public void onBitmapFailed() {
		if (this.listener != null) {
			// On failure the listener receives MediaHelper.defaultAvatar in place of a bitmap.
			this.listener.onBitmapReady(MediaHelper.defaultAvatar);
		}
	}
}
