/*
 * Holds the mutual friend screen so that runnables such as MutualFriendsUpdateRunnable can reach
 * its views; it declares no methods of its own.
 */
package app.report.listeners;

import com.drabevik.treadmill.screens.activities.MutualFriendScreenActivity;

import app.sync.ServerSync;

public class MutualFriendsCallback
implements ServerSync.Marker
{
	public final MutualFriendScreenActivity activity;

	public MutualFriendsCallback(MutualFriendScreenActivity MutualFriendScreenActivity)	{
		activity = MutualFriendScreenActivity;
	}
}
