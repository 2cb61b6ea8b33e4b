package app.sync;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for the graph request that fetches the user's friends
 */
public class FriendsResponseCallback implements GraphRequest.GraphJSONArrayCallback {
	/**
	 * Holds the helper and the list that fetched friend pages are collected into.
	 */
	public final FacebookLoginHelper owner;
	public final ArrayList friends;
	
	public FriendsResponseCallback(FacebookLoginHelper owner, ArrayList list) {
		this.owner = owner;
		this.friends = list;
	}
	
	/**
	 * Adds the page's friends to the list, then asks for the next page while the response names
	 * one after this page's cursor.
	 */
	@Override
	public void onCompleted(JSONArray objects, GraphResponse response) {
		if (objects == null) {
			return;
		}
		for (int i = 0; i < objects.length(); i++) {
			friends.add(objects.optJSONObject(i));
		}
		JSONObject paging = response.getJSONObject().optJSONObject("paging");
		if (paging != null && paging.has("next")) {
			JSONObject cursors = paging.optJSONObject("cursors");
			if (cursors != null && cursors.has("after")) {
				FacebookLoginHelper.loadFriends(owner, friends, cursors.optString("after"));
			}
		}
	}
}
