/*
 * Feed panel that lists entries in a RecyclerView under a header view showing step and distance
 * figures. onHide pushes current steps and distance from the calendar source into the header and
 * re-sorts the shared steps list. onLeave runs onHide, then applies pending navigator flags to the
 * first type-16 entry, removes the entries collected from the navigator's selected ids and clears
 * that selection. onShow registers a scroll listener that marks newly visible entries as seen in
 * memory and in the events table. Each of the three listener classes nulls its own field on this
 * panel after running.
 */
package app.friends;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.screens.main.MainActivity;
import com.drabevik.treadmill.util.LinearLayoutManagerWithSmoothScroller;

import app.calendar.HomeScreenView;
import app.calendar.SpeedometerView;
import app.feed.FeedAdapter;
import app.imaging.ImageMath;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.sync.CalendarSource;
import app.sync.PrefStore;
import app.treadmill.db.DatabaseManager;
import app.listeners.ContextListener;
import app.listeners.RefreshListener;
import app.listeners.SignalListener;
import app.model.entry.Entry;
import app.model.entry.ImageEntry;
import app.model.workout.Tile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventListPanel extends BasePanel {

    public FeedAdapter eventAdapter;
    public RecyclerView recyclerView;
    public HomeScreenView headerView;
    public LinearLayoutManagerWithSmoothScroller layoutManager;
    public SignalListener dataListener;
    public ContextListener dismissListener;
    public RefreshListener closeListener;
    /**
     * Adapter positions of the range last handled by the scroll listener; -1 before any scan. A
     * scan runs only when either value differs from the new range.
     */
    public int firstVisible = -1;
    public int lastVisible = -1;
    /**
     * A false value skips one scroll-to-top in onShow, which then sets it back to true.
     */
    public boolean showAgain = true; // Do we need scroll-to-top on next open?

    public EventListPanel(MainActivity context, FrameLayout projectRoot) {
        super(context, projectRoot);
    }

    @Override
    public void scrollToTop() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            // Smooth-scrolls to adapter position 0 through the layout manager; does nothing while
            // recyclerView is null.
            recyclerView.getLayoutManager().smoothScrollToPosition(this.recyclerView, null, 0);
        }
    }

    @Override
    public void onLeave() {

        // onHide runs first, so the header update and sort happen before entries are reconciled.
        onHide();

        FeedAdapter adapter = this.eventAdapter;
        if (adapter == null) {
            return;
        }

        List<Entry> dbEvents = adapter.items;
        if (dbEvents != null && !dbEvents.isEmpty()) {

            // Stops at the first entry of type 16; later entries of that type are not touched.
            int adminPanel = 0;
            while (true) {

                if (adminPanel >= adapter.items.size()) {
                    break;
                }

                Entry event = adapter.items.get(adminPanel);
                if (event.type == 16) {

                    ImageEntry imageEvent = (ImageEntry) event;

                    // Flags are copied only while lastUpdateTime is 0; each is true only when
                    // tempPhotoPath equals its own string, so a null or different path clears all
                    // three.
                    if (AppNavigator.getInstance().lastUpdateTime == 0L) {

                        String imageBounds = AppNavigator.getInstance().tempPhotoPath;
                        imageEvent.loaded = imageBounds != null && "frs".equals(imageBounds);
                        imageEvent.visible = imageBounds != null && "friend_accepted_you".equals(imageBounds);
                        imageEvent.pressed = imageBounds != null && "friend_deleted_you".equals(imageBounds);

                    }

                    // Navigator state is reset whenever a type-16 entry is found; with
                    // lastUpdateTime at -1 the flag branch stays skipped until it is set back to
                    // 0.
                    AppNavigator navigator = AppNavigator.getInstance();
                    navigator.lastUpdateTime = -1L;
                    navigator.tempPhotoPath = null;

                    break;
                }

                ++adminPanel;
            }
        }

        ArrayList<Long> ids = AppNavigator.getInstance().selectedIds;

        ArrayList<Integer> goner = new ArrayList<>();

        if ((adapter.items != null) && !adapter.items.isEmpty()) {

            if ((ids != null) && !ids.isEmpty()) {

                for (int index = 0; index < ids.size(); ++index) {

                    long id = ids.get(index).longValue();

                    for (int index2 = 0; index2 < adapter.items.size(); ++index2) {

                        Entry event = adapter.items.get(index2);
                        if (event.type != 16) {
                            continue;
                        }

                        ImageEntry imageEvent = (ImageEntry) event;

                        if (0L == id) {

                            goner.add(index2);

                        }
                    }
                }
            }
        }

        if (!goner.isEmpty()) {

            // Removing from the highest position down keeps the remaining positions valid: for [1,
            // 3], removing 3 first leaves position 1 pointing at the same entry.
            Collections.sort(goner, Collections.reverseOrder());
            for (int index = 0; index < goner.size(); ++index) {

                int index2 = goner.get(index).intValue();
                adapter.items.remove(index2);
                adapter.notifyItemRemoved(index2);

            }
        }

        // The shared selection list is emptied in place, so the same ids are not processed on the
        // next leave.
        ArrayList<Long> thumbs = AppNavigator.getInstance().selectedIds;
        if (thumbs != null) {
            thumbs.clear();
        }
    }

    @Override
    public void onHide() {

        // Resetting lastVisible makes the next scroll event see a changed range and rescan the
        // visible entries.
        this.lastVisible = 0;

        // If header view is available, update it
        HomeScreenView headerPlanetView = this.headerView;
        if (headerPlanetView != null) {

            PrefStore session = MediaHelper.session;
            Context headerPlanetContext = headerPlanetView.getContext();

            // Persists the current steps and distance read from the calendar source before the
            // header is updated.
            session.saveDebugLog(
                    headerPlanetContext,
                    MediaHelper.calendarSource.getSteps(),
                    MediaHelper.calendarSource.getDistance());

            SpeedometerView speedIndicator = headerPlanetView.planetView;
            CalendarSource tintBitmap = MediaHelper.calendarSource;
            int destinationSpeedIndex = tintBitmap.getSteps();
            float destinationAverageSpeed = tintBitmap.getDistance();

            // Sets the speedometer's target values and invalidates it so it redraws with them.
            speedIndicator.toSpeed = destinationSpeedIndex;
            speedIndicator.toValue = destinationAverageSpeed;
            speedIndicator.invalidate();

            headerPlanetView.updateValues();

            headerPlanetView.refresh();

        }

        sortEvents();

    }

    @Override
    public void onShow(boolean visible) {

        super.onShow(visible);
        // Removing before adding keeps repeated onShow calls from registering the same listener
        // twice.
        recyclerView.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        recyclerView.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);

        if (this.showAgain) {

            // Scroll to top
            recyclerView.post(new Runnable() {

                @Override
                public void run() {

                    // Posted to run after the view's pending work; also resets the container's own
                    // scroll offset.
                    recyclerView.scrollToPosition(0);
                    container.scrollTo(0, 0);

                }
            });

        } else {

            showAgain = true;

        }

    }

    /**
     * Marks newly visible entries as seen, both in memory (seen) and in the events table.
     */
    public ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {

            // visibleRect is reused as a scratch rectangle; nothing is marked while the list has
            // no visible area.
            if (recyclerView.getGlobalVisibleRect(visibleRect)) {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                // Adapter position n maps to items[n - 1] below, so position 0 has no entry; any
                // scroll state whose first visible position is 0 is skipped entirely, without
                // updating the stored range.
                if (firstVisible == 0) {
                    return;
                }

                int lastVisible = layoutManager.findLastVisibleItemPosition();

                if ((firstVisible != EventListPanel.this.firstVisible)
                        || (lastVisible != EventListPanel.this.lastVisible)) {

                    EventListPanel.this.firstVisible = firstVisible;
                    EventListPanel.this.lastVisible = lastVisible;
                    FeedAdapter eventAdapter = EventListPanel.this.eventAdapter;

                    if (eventAdapter != null) {

                        System.currentTimeMillis();

                        ArrayList<Long> dependencies = new ArrayList<>();

                        // Covers firstVisible up to but not including lastVisible: positions 3 to
                        // 6 check items 2, 3 and 4.
                        for (int index = firstVisible; index < lastVisible; index++) {

                            Entry event = eventAdapter.items.get(index - 1);
                            // Type 0 entries and entries already seen are skipped; each newly seen
                            // entry is redrawn at its adapter position and its id queued for the
                            // database.
                            if ((event.type == 0) || event.seen) {
                                continue;
                            }

                            event.seen = true;
                            eventAdapter.notifyItemChanged(index);

                            dependencies.add(event.id);
                        }

                        if (dependencies.size() > 0) {

                            // The database is acquired from the shared manager only when there are
                            // ids to write, and released after all batches.
                            SQLiteDatabase db = DatabaseManager.getInstance().acquire().getWritableDatabase();

                            // Ids are turned into IN-clause strings by ImageMath.buildIdClauses;
                            // each runs as its own update setting seen to 1.
                            String[] batches = ImageMath.buildIdClauses(dependencies);

                            ContentValues seen = new ContentValues();
                            seen.put("seen", 1);

                            for (String wherePart : batches) {
                                db.update("events", seen, "_id IN " + wherePart, null);
                            }

                            DatabaseManager.getInstance().release();
                        }

                    }
                }
            }
        }
    };
    public Rect visibleRect = new Rect();

    /**
     * Refreshes the header and fades its parts from fully transparent to opaque over 600 ms, then
     * schedules achievement -15 to unlock when it exists and is locked at call time.
     */
    public void animateHeader() {

        if (headerView != null) {
            headerView.refresh();
            headerView.mParts.setVisibility(View.VISIBLE);
            headerView.mParts.setAlpha(0f);
            headerView.mParts.animate().alpha(1f).setDuration(600);
        }

        Tile badge = MediaHelper.achievements.findAchievement(-15);
        if (null != badge) {
            if (!badge.unlocked) {
                // Badge -15 is announced 3 s later, only when it is still locked.
                container.postDelayed(new Runnable() {
                    public void run() {
                        MediaHelper.achievements.unlockAchievement(-15);
                    }
                }, 3000L);
            }
        }
    }

    /**
     * Sorts the shared steps list in place and redraws the whole list through the RecyclerView's
     * adapter; skipped while eventAdapter is null.
     */
    public void sortEvents() {

        if (eventAdapter != null) {

            Collections.sort(MediaHelper.steps.steps);
            recyclerView.getAdapter().notifyDataSetChanged();

        }

    }
}
