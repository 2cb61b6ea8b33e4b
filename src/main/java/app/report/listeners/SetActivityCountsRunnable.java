/*
 * Shows the friend's activity level and the user's own level in the mutual friend screen header.
 * It skips both while the header is still null.
 */
package app.report.listeners;

import com.drabevik.treadmill.screens.activities.MutualFriendScreenActivity;

import app.calendar.model.Tile;
import app.imaging.util.MediaHelper;

public class SetActivityCountsRunnable
implements Runnable
{
	public final MutualFriendScreenActivity activity;
	public final Tile profile;

	public SetActivityCountsRunnable(MutualFriendScreenActivity mutualFriendScreenActivity,
							  Tile profileProvider){
		activity = mutualFriendScreenActivity;
		profile = profileProvider;
	}

	@Override
	public void run() {
		if (activity.headerView != null) {
			// Both values are shifted down by one, so activityLevel 3 is passed as 2.
			activity.headerView.setFriendActivity(profile.activityLevel - 1);
			// The user's own level comes from the friends store's self entry and is shifted down
			// by one in the same way.
			activity.headerView.setMyActivity(MediaHelper.friendsStore.getSelfFriend().level - 1);
		}
	}
}
