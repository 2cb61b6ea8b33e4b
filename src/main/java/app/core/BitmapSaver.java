package app.core;

import android.graphics.Bitmap;

import app.listeners.BitmapListener;

import app.imaging.util.k0;

/**
 * Passes each delivered bitmap, with the owner's context, to k0.Y; failed loads are ignored.
 */
public final class BitmapSaver implements BitmapListener {
    public final GoogleFitManager owner;

    public BitmapSaver(GoogleFitManager owner) {
        this.owner = owner;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        k0.Y(owner.context, bitmap);
    }

    @Override
    public void onBitmapFailed() {
    }
}
