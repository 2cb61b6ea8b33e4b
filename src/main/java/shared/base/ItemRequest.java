package shared.base;

import android.graphics.drawable.Drawable;

/**
 * A drawable that several views share, each drawing it through its own BaseItem.
 */
public abstract class ItemRequest extends Drawable {
}
