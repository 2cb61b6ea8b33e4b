/*
 * Lists user profiles in FriendView rows showing avatar, name, activity level and an action
 * button. onBindViewHolder first resolves the avatar from one of three sources: the self image, a
 * cached load by avatarPath, or the shared default. It then picks one of five states in fixed
 * priority (me, friend, incoming request, pending, invite), styles the button to match, and passes
 * a state code to FriendView.bind. When clickable is set, each row gets an AvatarClickListener,
 * which uses the avatar this adapter may store on the item and reads context from this adapter.
 */
package app.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;

import app.calendar.CompoundAdView;
import app.calendar.FriendView;
import app.calendar.model.ImageBinder;
import app.calendar.model.UserProfile;
import app.display.DisplayHelper;
import app.fitness.FriendsOfFriendsThread;
import app.imaging.util.MediaHelper;
import app.util.AppUtils;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter {
	public DisplayHelper imageLoader;
	public Context context;
	public List<UserProfile> items;
	/**
	 * Decides only whether rows get an AvatarClickListener.
	 */
	public boolean clickable;

	// ------------------------------------------------------------------

	public FriendAdapter(final Context context, final DisplayHelper imageLoader, final boolean clickable) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.clickable = clickable;
	}

	// ------------------------------------------------------------------

	public static class FriendViewHolder extends RecyclerView.ViewHolder {
		public CompoundAdView infoView;
		public TextView actionButton;

		public FriendViewHolder(final View view) {
			super(view);

			this.infoView = view.findViewById(R.id.f_friend_info);
			this.actionButton = view.findViewById(R.id.f_friend_button);
		}
	}

	// ------------------------------------------------------------------

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		// Each row is a new FriendView built with this adapter, and the holder finds the info view
		// and button inside it by id.
		final FriendView fv = new FriendView(parent.getContext(), imageLoader, this);
		return new FriendViewHolder(fv);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder view, final int position) {
		final FriendViewHolder holder = (FriendViewHolder) view;

		// A null or empty list binds nothing.
		if (items == null || items.size() <= 0) {
			return;
		}

		final UserProfile item = items.get(position);

		// The self row is found by deviceId equal to the self entry's remoteId. Its avatar is
		// stored on the item so a click can open the profile without loading.
		if (item.deviceId == MediaHelper.friendsStore.getSelfFriend().remoteId) {
			final Bitmap image = MediaHelper.friendsStore.getSelfFriend().getImage();
			item.avatar = image;
			holder.infoView.setImage(image);
		} else if (item.avatarPath != null && item.avatarPath.length() > 0) {
			// The load is asynchronous, and the result goes to an ImageBinder that holds this item
			// and its info view.
			MediaHelper.loadCachedBitmap(holder.infoView.getContext(), item.avatarPath, new ImageBinder(item, holder.infoView), item.deviceId);
		} else {
			// Without an avatarPath, the shared composeThreeIcons bitmap is used and stored on the
			// item.
			item.avatar = MediaHelper.defaultAvatar;
			holder.infoView.setImage(MediaHelper.defaultAvatar);
		}
		holder.infoView.setPrimaryText(item.userName);
		holder.infoView.setSecondaryText(item.activityLevelName);

		// Tested first, so the self row never shows the friend, confirm, pending or invite state.
		final boolean itemsMe = item.deviceId == MediaHelper.friendsStore.getSelfFriend().remoteId;
		final boolean requestSent = item.requestSent;
		// deletedYou keeps a row out of the friend state even when it is cached or acceptedYou.
		final boolean itemIsFriend = (FriendsOfFriendsThread.isCached(item.deviceId) || item.acceptedYou) && !item.deletedYou;
		// A friend request requires requestSent to be false. requestSent on its own gives the pending
		// state below.
		final boolean itemFriendRequest = !requestSent && FriendsOfFriendsThread.containsFriend(item.deviceId, MediaHelper.friendsStore.getActiveFriends());

		// Branches are tested in order, so a friend whose requestSent is true still shows Friends,
		// not Pending.
		if (itemsMe) {
			holder.actionButton.setText(context.getString(R.string.me));
			holder.actionButton.setTextColor(AppUtils.createColorStateList(0xFF5EB300, 0xFFFFFFFF));
			DisplayHelper.setBackground(holder.actionButton, this.imageLoader.getDrawable(R.drawable.button_profile_inactive));

			final FriendView cv = (FriendView) holder.infoView.getParent();
			// The self and friend rows pass -1 with codes 5 and 3; the other three states pass the
			// item's deviceId with codes 4, 2 and 1.
			cv.bind(-1, 5, items, position);

			final String selfName = MediaHelper.friendsStore.getSelfFriend().name;
			// Shows the self name when it differs from the stored name. A null on either side
			// keeps the stored name.
			if (item.userName != null && selfName != null && !item.userName.equals(selfName)) {
			    holder.infoView.setPrimaryText(MediaHelper.friendsStore.getSelfFriend().name);
			}
		} else if (itemIsFriend) {
			holder.actionButton.setText(context.getString(R.string.friends));
			holder.actionButton.setTextColor(AppUtils.createColorStateList(0xFF5EB300, 0xFFFFFFFF));
			DisplayHelper.setBackground(holder.actionButton, this.imageLoader.getDrawable(R.drawable.button_profile_inactive));

			final FriendView cv = (FriendView) holder.infoView.getParent();
			cv.bind(-1, 3, items, position);
		} else if (itemFriendRequest) {
			holder.actionButton.setText(context.getString(R.string.confirm));
			holder.actionButton.setTextColor(AppUtils.createColorStateList(0xFF5EB300, 0xFFFFFFFF));
			DisplayHelper.setBackground(holder.actionButton, AppUtils.createPressedStateDrawable(
				this.imageLoader.getDrawable(R.drawable.button_profile_confirm_normal), this.imageLoader.getDrawable(R.drawable.button_profile_confirm_pressed)));

			final FriendView cv = (FriendView) holder.infoView.getParent();
			cv.bind(item.deviceId, 4, items, position);
		} else if (requestSent) {
			holder.actionButton.setText(context.getString(R.string.pending));
			holder.actionButton.setTextColor(AppUtils.createColorStateList(0xFFFF8400, 0xFFFFFFFF));
			DisplayHelper.setBackground(holder.actionButton, AppUtils.createPressedStateDrawable(
				this.imageLoader.getDrawable(R.drawable.button_profile_pending_normal), this.imageLoader.getDrawable(R.drawable.button_profile_pending_pressed)));

			final FriendView cv = (FriendView) holder.infoView.getParent();
			cv.bind(item.deviceId, 2, items, position);
		} else {
			holder.actionButton.setText(context.getString(R.string.invite));
			holder.actionButton.setTextColor(AppUtils.createColorStateList(0xFF32ACFC, 0xFFFFFFFF));
			DisplayHelper.setBackground(holder.actionButton, AppUtils.createPressedStateDrawable(
				this.imageLoader.getDrawable(R.drawable.button_profile_invite_normal), this.imageLoader.getDrawable(R.drawable.button_profile_invite_pressed)));

			final FriendView cv = (FriendView) holder.infoView.getParent();
			cv.bind(item.deviceId, 1, items, position);
		}

		// Rows bound while clickable is false keep any listener set on the info view before.
		if (this.clickable) {
			holder.infoView.setOnClickListener(new AvatarClickListener(this, item));
		}

		// Setting a background drawable can replace a view's padding, so the 2dp vertical padding
		// is applied after the background on every bind.
		holder.actionButton.setPadding(0, this.imageLoader.dp(2), 0, this.imageLoader.dp(2));
	}

	@Override
	public int getItemCount() {
		return this.items == null ? 0 : this.items.size();
	}

}
