/*
 * Bitmap callback that stores a loaded image as the profile's avatar and then shows the same
 * bitmap in the paired view.
 */
package app.calendar.model;

import android.graphics.Bitmap;

import app.calendar.CompoundAdView;
import app.imaging.BitmapConsumer;

public class ImageBinder implements BitmapConsumer {

    public final UserProfile request;
    public final CompoundAdView view;

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        request.avatar = bitmap;
        view.setImage(bitmap);
    }

    public ImageBinder(UserProfile request, CompoundAdView view) {
        this.request = request;
        this.view = view;
    }
}
