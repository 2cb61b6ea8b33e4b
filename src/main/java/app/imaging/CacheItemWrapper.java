/*
 * BaseItem subclass that only forwards its ItemRequest to the parent constructor.
 */
package app.imaging;

import shared.base.BaseItem;
import shared.base.ItemRequest;

public class CacheItemWrapper extends BaseItem {
	public CacheItemWrapper(ItemRequest request) {
		super(request);
	}
}
