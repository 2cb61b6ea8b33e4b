/*
 * A lockable pager for step charts. It stores a chart mode (default 2) and a friend Tile, and
 * builds a ChartPagerAdapter from them in populatePages. setMode and setFriend only store values,
 * so they take effect at the next populatePages call, which also jumps to the last page.
 */
package app.ui.pager;

import app.calendar.ToggleScrollView;
import app.calendar.model.Tile;
import app.feed.ChartPagerAdapter;
import app.imaging.util.MediaHelper;
import app.display.DisplayHelper;

public class StepsPager extends LockablePager {

    public final ToggleScrollView layout;
    public final Callback listener;
    public ChartPagerAdapter adapter;
    public int mode = 2;
    public Tile profile;
    public final DisplayHelper host;

    // constructors
    public StepsPager (ToggleScrollView layout, DisplayHelper host, Callback listener) {
        super(layout.getContext());

        this.host = host;
        this.listener = listener;
        this.layout = layout;
    }

    @Override
    public void setPagingEnabled (boolean enabled) {
        super.setPagingEnabled(enabled);
        // Locking paging also switches the enclosing scroll view's touch interception, so the two
        // stay in step.
        layout.interceptEnabled = enabled;
    }

    // public methods
    public int getMode () {
        return mode;
    }

    public void setFriend (Tile friend) {
        this.profile = friend;
    }

    public void setMode (int newMode) {
        mode = newMode;
    }

    public void populatePages () {
        // A new adapter is built on every call, and MediaHelper.friendsStore must already be
        // non-null.
        adapter = new ChartPagerAdapter(this, host, MediaHelper.friendsStore.getSelfFriend(), profile, listener);
        adapter.mode = mode;

        setAdapter(adapter);
        // Selects the last page, computeCount() minus one, with the default animated scroll.
        setCurrentItem(adapter.computeCount() - 1);
    }


    // inner types
    public interface Callback {}
}
