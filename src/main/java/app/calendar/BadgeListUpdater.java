/*
 * Swaps the friends panel from loading to the filled list: it removes the progress view only once,
 * then installs the adapter and scrolls to the top.
 */
package app.calendar;

import android.view.View;

public class BadgeListUpdater implements Runnable {
	
	public final FriendsPanel owner;
	
	@Override
	public void run() {
		if (this.owner.progress != null) {
			this.owner.progress.setVisibility(View.INVISIBLE);
			this.owner.removeView(this.owner.progress);
			this.owner.progress = null;
		}
		this.owner.recyclerView.setAdapter(this.owner.adapter);
		this.owner.recyclerView.scrollToPosition(0);
	}
	
	public BadgeListUpdater(final FriendsPanel owner) {
		this.owner = owner;
	}
}
