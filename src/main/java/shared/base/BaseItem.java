package shared.base;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

/**
 * One view's handle on a shared ItemRequest drawable. The request is shared, so each item keeps its
 * own bounds and state and puts them on the request only while it draws.
 */
public class BaseItem extends Drawable {
    public final ItemRequest request;

    public BaseItem(ItemRequest request) {
        this.request = request;
    }

    @Override
    public boolean isStateful() {
        return request.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Called only when this item's own state changed, so its view is redrawn.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        request.setBounds(getBounds());
        request.setState(getState());
        request.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return request.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return request.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        request.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        request.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return request.getOpacity();
    }
}
