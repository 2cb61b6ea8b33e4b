/*
 * Puts a delivered bitmap into the card's icon and does nothing when loading fails.
 */
package app.banner;

import android.graphics.Bitmap;
import app.listeners.BitmapListener;

public final class CardImageTarget implements BitmapListener {
    public final BannerCard card;

    public CardImageTarget(BannerCard card)
    {
        this.card = card;
    }

    @Override
    public void onBitmapFailed() {

    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        card.icon.setImage(bitmap);
    }
}
