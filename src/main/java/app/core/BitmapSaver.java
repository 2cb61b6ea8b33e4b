package app.core;

import android.graphics.Bitmap;

import app.listeners.BitmapListener;

import app.imaging.util.MediaHelper;

/**
 * Passes each delivered bitmap, with the owner's context, to MediaHelper.updateCover; failed loads are ignored.
 */
public final class BitmapSaver implements BitmapListener {
    public final GoogleFitManager owner;

    public BitmapSaver(GoogleFitManager owner) {
        this.owner = owner;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        MediaHelper.updateCover(owner.context, bitmap);
    }

    @Override
    public void onBitmapFailed() {
    }
}
