/*
 * Sets a loaded bitmap as the card's icon; a failed load leaves the icon unchanged.
 */
package app.banner;

import android.graphics.Bitmap;
import app.listeners.BitmapListener;

public final class CardImageListener implements BitmapListener {
    public final BannerCard card;

    public CardImageListener(BannerCard card)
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
