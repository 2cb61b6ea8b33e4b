package app.sync;

import android.content.Context;

import app.calendar.model.Tile;
import app.imaging.util.MediaHelper;
import app.listeners.ToggleListener;
import app.navigation.AppNavigator;

import java.util.ArrayList;

/**
 * When toggled on, opens the active friend with the largest requestDate.
 */
public class ShareBestResultListener implements ToggleListener {
    public final ServerSync session;
	public final Context context;

	@Override
	public void onToggle(final boolean isOn) {
		if(!isOn)
			return;
		
		ArrayList<Tile> tiles = MediaHelper.friendsStore.getActiveFriends();
		// With no active friends nothing is opened.
		if(tiles.isEmpty())
			return;
		
		Tile latestFriend = null;
		// Only a strictly greater requestDate replaces the pick, so ties keep the earliest tile in
		// list order.
		for(Tile tile : tiles)
			if(latestFriend == null || tile.requestDate > latestFriend.requestDate)
				latestFriend = tile;
		
		if(latestFriend != null){
		    AppNavigator navigator = AppNavigator.getInstance();
		    navigator.openMutualFriend(context, latestFriend.remoteId, latestFriend.getImage(),
			    latestFriend.name, latestFriend.activityLevel, false, false);
		}
	}

	public ShareBestResultListener(ServerSync session, Context context) {
		this.session = session;
		this.context = context;
	}
}
