/*
 * Takes a loaded bitmap for a friend's profile tile, stores it on the tile and shows a circular
 * copy of it as the header avatar on the mutual friend screen. A null bitmap leaves both the tile
 * and the header unchanged.
 */
package app.report.listeners;

import android.graphics.Bitmap;

import com.drabevik.treadmill.screens.activities.MutualFriendScreenActivity;

import app.imaging.BitmapConsumer;
import app.calendar.model.Tile;
import app.imaging.util.MediaHelper;

public class AvatarLoadCallback
implements BitmapConsumer
{
	public final MutualFriendScreenActivity activity;
	public final Tile profile;

	public AvatarLoadCallback(MutualFriendScreenActivity activity, Tile tile) {
		this.activity = activity;
		profile = tile;
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		if (bitmap != null) {
			profile.image = bitmap;
			activity.headerView.setAvatar(MediaHelper.toCircle(bitmap));
		}
	}
}
