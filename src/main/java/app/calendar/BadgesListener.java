/*
 * Stores the loaded profiles in the panel's adapter and sets hideProgress; only when the panel is
 * pinned does it post a BadgeListUpdater to show them.
 */
package app.calendar;

import java.util.ArrayList;

import app.calendar.model.UserProfile;
import app.fitness.FriendsOfFriendsThread.FriendsListener;

public class BadgesListener implements FriendsListener {
	
	public final FriendsPanel owner;
	
	public void setEntries(final ArrayList<UserProfile> entries) {
		this.owner.hideProgress = true;
		this.owner.adapter.items = entries;
		if (this.owner.pinned) {
			this.owner.post(new BadgeListUpdater(this.owner));
		}
	}
	
	public BadgesListener(final FriendsPanel owner) {
		this.owner = owner;
	}
}
