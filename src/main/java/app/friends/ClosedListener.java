/*
 * Refresh callback that runs the owning EventListPanel's header animation, then sets the panel's
 * closeListener field to null.
 */
package app.friends;

import app.listeners.RefreshListener;

public class ClosedListener implements RefreshListener {

    public final EventListPanel owner;

    public ClosedListener(EventListPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        owner.animateHeader();
        owner.closeListener = null;
    }
}
