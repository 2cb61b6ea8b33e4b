/*
 * Receives a loaded avatar for one friend row, stores it as the tile's image and shows it on the
 * holder's card.
 */
package app.feed;

import android.graphics.Bitmap;

import app.calendar.model.Tile;
import app.imaging.BitmapCacheManager;

public class BitmapTarget implements BitmapCacheManager.ImageTarget {
	public final Tile user;
	public final FriendsAdapter.FriendHolder holder;

	public BitmapTarget(FriendsAdapter adapter, Tile tile, FriendsAdapter.FriendHolder holder) {
		this.user = tile;
		this.holder = holder;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		this.user.image = bitmap;
		holder.card.setImage(bitmap);
	}
}
