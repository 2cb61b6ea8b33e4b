package app.sync;

import java.util.ArrayList;

/**
 * Callback for the graph request that fetches the user's friends
 */
public class FriendsResponseCallback implements d.d.k.d_2 {
	/**
	 * Holds the helper and the list that fetched friend pages are collected into.
	 */
	public final FacebookLoginHelper owner;
	public final ArrayList friends;
	
	public FriendsResponseCallback(FacebookLoginHelper owner, ArrayList list) {
		this.owner = owner;
		this.friends = list;
	}
}
