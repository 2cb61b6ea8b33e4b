/*
 * Saves a fetched cover bitmap as a JPEG named cvr.jpg through the owner's activity, and ignores a
 * failed fetch.
 */
package app.sync;

import android.graphics.Bitmap;

import app.listeners.BitmapListener;

import app.imaging.util.MediaHelper;

/**
 * Facebook "cover" callback
 */
public class CoverBitmapCallback implements BitmapListener {
	public final CoverResponseCallback owner;
	public CoverBitmapCallback(CoverResponseCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public void onBitmap(Bitmap bm) {
		MediaHelper.saveBitmapJpeg(owner.activity, bm, "cvr.jpg");
	}

	@Override
	public void onBitmapFailed() {}
}
