package shared.base;

import android.graphics.drawable.DrawableWrapper;

/**
 * One view's handle on a shared ItemRequest drawable.
 */
public class BaseItem extends DrawableWrapper {
    public BaseItem(ItemRequest request) {
        super(request);
    }
}
