/*
 * Keeps the in-memory list of friend tiles, finds them by localId or remoteId, and applies friend
 * data that arrives as JSON. onSetting parses a payload array, creates and inserts a tile for each
 * unknown did, then hands each element to applyFriendJson. applyFriendJson fills the tile, may
 * start an avatar fetch and may show a friend request notification. The self tile (localId 1) is
 * found lazily and used by setAvatar and setName, which store the change, mark a session segment,
 * persist the segments and update the device; without a self tile they only keep the value as
 * pending.
 */
package app.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.ProfileScreenActivity;
import com.drabevik.treadmill.screens.activities.SetupScreenActivity;
import com.drabevik.treadmill.screens.main.MainActivity;

import app.calendar.model.Tile;
import app.display.DisplayHelper;
import app.imaging.ImageMath;
import app.imaging.util.MediaHelper;
import app.listeners.BitmapListener;
import app.listeners.SettingListener;
import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;
import app.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds friend tiles and applies friend payloads. Tiles are matched by localId in findByLocalId
 * and by remoteId in findByRemoteId, replaceFriend and onSetting.
 */
public class FriendsStore implements SettingListener {
    /**
     * Set by setName and setAvatar while no self tile exists; neither method reads them back.
     */
    public String pendingName = null;
    public Bitmap pendingAvatar = null;
	public ArrayList<Tile> friends = new ArrayList<Tile>();
	public Tile selfFriend;

	/**
	 * The loop does not stop early, so the last tile with localId 1 wins. Once found it is
	 * cached; while none exists every call rescans.
	 */
	public Tile getSelfFriend() {
		if (selfFriend == null)
			for (Tile friend : friends)
				if (friend.localId == 1)
					selfFriend = friend;
		return selfFriend;
	}

	/**
	 * Active means state 0; a fresh list is returned, so changing it leaves friends untouched.
	 */
	public ArrayList<Tile> getActiveFriends() {
		ArrayList<Tile> activeTiles = new ArrayList<Tile>();
		for (Tile friend : friends)
			if (friend.state == 0)
				activeTiles.add(friend);
		return activeTiles;
	}

	/**
	 * Counts with the same state-0 test as getActiveFriends, without building a list.
	 */
	public int countActiveFriends() {
		int remaining = 0;
		for (Tile friend : friends)
			if (friend.state == 0)
				++remaining;
		return remaining;
	}

	public Tile findByLocalId(long targetId) {
		for (Tile friend : friends)
			if (friend.localId == targetId)
				return friend;
		return null;
	}

	/**
	 * First tile with this remoteId wins; null when none matches.
	 */
	public Tile findByRemoteId(long targetId) {
		for (Tile friend : friends)
			if (friend.remoteId == targetId)
				return friend;
		return null;
	}

	public void shareInvite(Context context) {
		StringBuilder builder = new StringBuilder();
		// The invite text ends with a link built from apiUrl, "/steps/open/" and the value of
		// deviceIdProvider.getInterval for this context.
		builder.append("Become my friend in Outwalk!\n\n").append(ServerSync.apiUrl).append("/steps/open/");
		builder.append(MediaHelper.serverSync.deviceIdProvider.getInterval(context)).append("\n\n Sent from Outwalk");

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
		intent.putExtra(Intent.EXTRA_SUBJECT, "Friend request from Outwalk");
		Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_via));
		// The chooser is started only when some activity can handle the plain-text send; otherwise
		// nothing happens.
		if (intent.resolveActivity(context.getPackageManager()) != null)
			context.startActivity(chooser);
	}

	public boolean replaceFriend(Tile entry, Tile friend) {
		for (Tile tile : friends)
			if (tile.remoteId == entry.remoteId) {
				// The removal inside the for-each is followed at once by return, so the iterator
				// is never advanced again; the new tile goes to the end of the list.
				friends.remove(tile);
				friends.add(friend);
				return true;
			}
		return false;
	}

	public void setAvatar(Context context, Bitmap bitmap) {
		if (getSelfFriend() != null) {
			selfFriend.image = bitmap;
			// Index 0 of the session segments is set to 1 for an avatar change (setName uses index
			// 1); the joined segments are saved before the device update is sent.
			MediaHelper.session.segments[0] = 1;
			MediaHelper.saveSegmentString(context, ImageMath.joinInts(MediaHelper.session.segments));
			MediaHelper.serverSync.updateDevice(context);
		} else
            pendingAvatar = bitmap;
	}

	public void setName(Context context, String name) {
		if (getSelfFriend() != null) {
			// An unchanged name does nothing: no segment flag, no UI update and no device update.
			if (!selfFriend.name.equals(name)) {
				selfFriend.name = name;
				MediaHelper.session.segments[1] = 1;
				MediaHelper.saveSegmentString(context, ImageMath.joinInts(MediaHelper.session.segments));

				AppNavigator navigator = AppNavigator.getInstance();
				final Activity activity = navigator.currentActivity;
				if (activity instanceof MainActivity) {
					MainActivity mainActivity = (MainActivity) activity;
					if (mainActivity.screenController.profileScreen != null)
						mainActivity.toolbar.setUserName(name);
				} else if (activity instanceof SetupScreenActivity) {
					SetupScreenActivity setupActivity = (SetupScreenActivity) activity;
					if (setupActivity.personalizeView != null)
						if (setupActivity.personalizeView.nameView != null)
							setupActivity.personalizeView.nameView.setText(name);
				} else if (context instanceof ProfileScreenActivity) {
					if (((ProfileScreenActivity) context).toolbar != null)
						((ProfileScreenActivity) context).toolbar.setUserName(name);
				}
				MediaHelper.serverSync.updateDevice(context);
			}
		} else
			pendingName = name;
	}

	/**
	 * "cu" is required: if it is missing, the JSONException skips every later field, yet
	 * updateUser still runs with the tile as it stands.
	 */
	public void applyFriendJson(final Context context, JSONObject object, Tile tile, final boolean showNotification) {
		try {
			tile.name = object.getString("cu");
			if (object.has("v"))
				tile.version = object.getInt("v");
			if (object.has("al"))
				tile.activityLevel = object.getInt("al");
			if (object.has("hssd2"))
				tile.syncDate = object.getLong("hssd2");
			if (object.has("rd"))
				tile.requestDate = object.getLong("rd");
			if (object.has("nm"))
				tile.level = object.getInt("nm");
			if (object.has("fc"))
				tile.friendsCount = object.getInt("fc");
			if (object.has("ap")) {
				String image = object.getString("ap");
				// The image is fetched only when "ap" differs from the stored avatarPath and has at
				// least 7 characters; the notification then waits for load or failure.
				final boolean isDifferent = !image.equals(tile.avatarPath);
				tile.avatarPath = image;
				// For example, an "ap" of "a.png" (5 characters) is stored but not fetched, and
				// any notification is shown at once; when "ap" is absent, no notification is shown
				// at all.
				if (isDifferent && image.length() >= 7) {
					final Tile tile_ = tile;
					// The listener is keyed by remoteId and registered before the load starts.
					MediaHelper.dispatcher.addBitmapRequest(tile.remoteId, new BitmapListener() {

						@Override
						public void onBitmap(Bitmap bitmap) {
							tile_.image = bitmap;
							final DisplayHelper avatarHelper = AppNavigator.getInstance().imageCache;
							// The bitmap is saved under the avatarPath the tile holds when the
							// bitmap arrives.
							avatarHelper.saveBitmap(context, bitmap, tile_.avatarPath, false);

							if (showNotification)
								AppUtils.showFriendRequestNotification((BaseToolbarActivity) context, tile_);
						}

						@Override
						public void onBitmapFailed() {
							if (showNotification)
								AppUtils.showFriendRequestNotification((BaseToolbarActivity) context, tile_);
						}
					});
					MediaHelper.startBitmapFetch(ServerSync.uploadsUrl + ImageMath.buildImagePath(image), tile.remoteId);
				} else if (showNotification)
					AppUtils.showFriendRequestNotification((BaseToolbarActivity) context, tile);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppUtils.updateUser(tile);
	}

	@Override
	public void onSetting(Context context, String payload, boolean showNotification) {
		try {
			JSONArray array = new JSONArray(payload);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// did is read as an int and widened to long for matching against remoteId.
				long friend_id = object.getInt("did");
				boolean newFriend = false;
				Tile friend = findByRemoteId(friend_id);

				if (friend == null) {
					newFriend = true;

					friend = new Tile();
					friend.remoteId = friend_id;
					AppUtils.insertUser(friend);
					friends.add(friend);
					// updateEvent runs only when localId is not -1 after insertUser.
					if (friend.localId != -1)
						MediaHelper.steps.updateEvent(friend.localId);
				}

				applyFriendJson(context, object, friend, showNotification);
				if (newFriend) {
					// Shown after the JSON is applied, so the tile already has its name. An
					// error in any element stops the rest; earlier elements stay applied.
					MediaHelper.dispatcher.notifyEvent(friend_id, "new_friend");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
