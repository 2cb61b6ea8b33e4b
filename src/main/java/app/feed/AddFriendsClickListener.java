/*
 * Opens the find-friends screen through the app navigator when clicked, passing the activity of
 * the FriendsAdapter it was built with.
 */
package app.feed;

import android.view.View;

import app.navigation.AppNavigator;

public class AddFriendsClickListener implements View.OnClickListener {
	public final FriendsAdapter adapter;

	public AddFriendsClickListener(FriendsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		AppNavigator.getInstance().openFindFriends(this.adapter.activity);
	}
}
