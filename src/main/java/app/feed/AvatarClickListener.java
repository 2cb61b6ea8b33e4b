/*
 * Opens the profile screen for a tapped friend row, judged from the row's UserProfile item.
 * onClick uses the bitmap already stored on the item when there is one. Otherwise it loads a
 * cached bitmap and continues in openProfile from the callback. openProfile picks one of three
 * screens from the item's deviceId and the matching friends-store tile: the own-profile screen, a
 * friend's profile, or the mutual-friend screen.
 */
package app.feed;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.ProfileScreenActivity;

import app.calendar.model.Tile;
import app.calendar.model.UserProfile;
import app.imaging.BitmapConsumer;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;

public class AvatarClickListener implements View.OnClickListener {
	/**
	 * Supplies the context used both to load the bitmap and to start the target activity.
	 */
	public final FriendAdapter adapter;
	public final UserProfile item;

	// ------------------------------------------------------------------

	public AvatarClickListener(final FriendAdapter a, final UserProfile item) {
		this.adapter = a;
		this.item = item;
	}

	// ------------------------------------------------------------------

	@Override
	public void onClick(final View v) {
		// FriendAdapter stores an avatar on the item for the self row and for rows without an
		// avatarPath, so those rows open with no load.
		if (item.avatar != null) {
			this.openProfile(item.avatar);
		} else {
			// Loading finishes later through the callback, so the profile opens only once the
			// bitmap is ready; the deviceId is passed along with the path.
			MediaHelper.loadCachedBitmap(adapter.context, item.avatarPath, new BitmapConsumer() {

				@Override
				public void onBitmapReady(final Bitmap bitmap) {
					openProfile(bitmap);
				}
			}, item.deviceId);
		}
	}

	// ------------------------------------------------------------------

	public final void openProfile(final Bitmap bitmap) {
		// An item with a deviceId of zero or below opens nothing.
		if (item != null && item.deviceId > 0) {
			// A missing store or an unmatched deviceId leaves tile null, which sends the tap to
			// the mutual-friend screen below.
			final Tile tile = MediaHelper.friendsStore != null ? MediaHelper.friendsStore.findByRemoteId(item.deviceId) : null;

			// only friends (state 1 or 4) open their own profile screens
			if (MediaHelper.friendsStore != null && tile != null && (tile.state == 1 || tile.state == 4)) {
				// The tile matching the self entry's remoteId opens the own-profile screen with a
				// slide animation. Other friends open by remoteId.
				if (tile.remoteId == MediaHelper.friendsStore.getSelfFriend().remoteId) {
					adapter.context.startActivity(new Intent(adapter.context, ProfileScreenActivity.class),
						ActivityOptions.makeCustomAnimation(adapter.context, R.anim.activity_enter_slide, R.anim.activity_exit_slide).toBundle());
				} else {
					AppNavigator.getInstance().openProfile(adapter.context, tile.remoteId);
				}
			} else {
				// Passes the bitmap with the item's name, activity level and requestSent flag;
				// FriendRequestAdapter calls this with false in the last position where this
				// passes true.
				AppNavigator.getInstance().openMutualFriend(adapter.context, item.deviceId, bitmap, item.userName, item.activityLevel, item.requestSent, true);
			}
		}
	}

	// ------------------------------------------------------------------

}
