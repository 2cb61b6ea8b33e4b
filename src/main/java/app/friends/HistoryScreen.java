/*
 * Drives the friends ranking panel. Tab buttons write a period code into the shared session, and
 * selectTab reads it together with the session's ranking type. It then either loads per-period
 * step history into the pager or loads a ranked list into listView. History loads run on the sync
 * handler's executor and come back through the Daily, Weekly, Monthly and Yearly callbacks, which
 * refill tabPager and scroll placeholderView to its last page. Ranked lists come from StepLog's
 * cache when fresh; otherwise a RankingFetchTask is submitted. A background pass then finds the
 * user's own row and fills both header rows, and scrolling keeps refreshHeader's arrows current.
 */
package app.friends;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import app.purchase.RouteMapView;
import app.calendar.CompoundAdView;
import app.ui.pager.TabbedPager;
import app.feed.FriendsAdapter;
import app.feed.FriendsPagerAdapter;
import app.feed.RankingCallback;
import app.navigation.AppNavigator;
import app.sync.LoadDataTask;
import app.sync.PrefStore;
import app.sync.RankingFetchTask;
import app.sync.ServerSync;
import app.sync.StepLog;
import app.sync.StepSyncHandler;
import app.calendar.model.CalendarDate;
import app.calendar.model.ScoreItem;
import app.calendar.model.Tile;

import app.push.TokenProvider;

import app.imaging.util.MediaHelper;

import app.display.DisplayHelper;

import java.util.ArrayList;
import java.util.List;
import app.util.AppUtils;

/**
 * Friends ranking and step history panel. The active period tab lives in MediaHelper.session.rankingMode, not
 * in this object: 1 to 4 are set by the tab buttons, and 5 to 7 are also handled by selectTab.
 */
public class HistoryScreen extends BasePanel implements StepLog.StepListener {
    public LinearLayout tabBar;
    public TextView dailyTab;
    public TextView weeklyTab;
    public TextView monthlyTab;
    public TextView yearlyTab;
    public ImageView calendarButton;
    /**
     * The one tab or calendar button currently marked selected. setSelectedView unselects it
     * before selecting the next.
     */
    public View selectedView;
    public TextView primaryDateLabel;
    public TextView secondaryDateLabel;
    public CompoundAdView primaryCard;
    public CompoundAdView secondaryCard;
    public TextView primaryValueLabel;
    public TextView secondaryValueLabel;
    /**
     * Holds the history pages. The load callbacks and selectTab scroll it to its last page, and
     * showListView hides it when the ranked list takes its place.
     */
    public TabbedPager placeholderView;
    /**
     * Its mode records the period its friends list was loaded for. selectTab compares it with the
     * session's rankingMode to skip a reload, and onHide reads it without a null check, so it must
     * be set before onHide runs.
     */
    public FriendsPagerAdapter tabPager;
    /**
     * Shows the ranked list. Its adapter is created on the first loadData call only.
     */
    public RecyclerView listView;
    public FriendsAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Created only for ranking types other than 1, and cleared again when a cached type-1 ranking
     * is shown.
     */
    public RouteMapView dataLoader;
    /** The panel's displayHelper, under the name this screen reads it by. */
    public DisplayHelper viewUtils;
    /**
     * refreshHeader toggles this and rightArrow, and shows at most one of them at a time.
     */
    public LinearLayout leftArrow;
    public LinearLayout rightArrow;

    /**
     * Each tab writes its period code into the session before calling selectTab, so the session,
     * not this panel, keeps the choice. A click on calendarButton only calls
     * activity.showTabBar(null) and leaves rankingMode unchanged.
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == dailyTab) {
                MediaHelper.session.rankingMode = 1;
                selectTab();
            } else if (v == weeklyTab) {
                MediaHelper.session.rankingMode = 2;
                selectTab();
            } else if (v == monthlyTab) {
                MediaHelper.session.rankingMode = 3;
                selectTab();
            } else if (v == yearlyTab) {
                MediaHelper.session.rankingMode = 4;
                selectTab();
            } else if (v == calendarButton) {
                activity.showTabBar(null);
            }
        }
    };

    public HistoryScreen(MainActivity activity, RelativeLayout root) {
        super(activity, root);
        viewUtils = displayHelper;
    }

    @Override
    public void onEnter() {
        RouteMapView loader = dataLoader;
        if (loader != null && loader.resumed) {
            loader.resumed = false;
            d.f.b.c.i.c mapView = loader.mapView;
            if (mapView != null) {
                d.f.b.c.e.a lifecycleHelper = mapView.c;
                d.f.b.c.e.c delegate = lifecycleHelper.a;
                if (delegate != null) {
                    d.f.b.c.i.c.a mapDelegate = (d.f.b.c.i.c.a) delegate;
                    try {
                        mapDelegate.b.onPause();
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                } else {
                    // No delegate yet: discard queued steps of state 5 and above
                    while (!lifecycleHelper.c.isEmpty() && ((d.f.b.c.e.a.a_2) lifecycleHelper.c.getLast()).getState() >= 5) {
                        lifecycleHelper.c.removeLast();
                    }
                }
            }
        }
    }

    @Override
    public void onLeave() {
        onHide();
        RouteMapView loader = dataLoader;
        if (loader != null && !loader.resumed) {
            loader.resumed = true;
            d.f.b.c.i.c mapView = loader.mapView;
            if (mapView != null) {
                d.f.b.c.e.a lifecycleHelper = mapView.c;
                lifecycleHelper.b(null, new d.f.b.c.e.i(lifecycleHelper));
            }
        }
    }

    @Override
    public void scrollToTop() {
        FriendsPagerAdapter pager = this.tabPager;
        if (pager != null) {
            ViewGroup container = pager.pageContainer;
            if (container != null && container.getChildCount() > 0) {
                for (int index = 0; index < pager.pageContainer.getChildCount(); index++) {
                    View childAt = pager.pageContainer.getChildAt(index);
                    if (childAt != null && childAt instanceof RecyclerView) {
                        RecyclerView view = (RecyclerView) childAt;
                        view.getLayoutManager().smoothScrollToPosition(view, null, 0);
                    }
                }
            }
        }
    }

    @Override
    public void onHide() {
        // The same count decides whether the menu flag is on and what the request indicator shows.
        // The indicator is set only when the count is above 0.
        int count = MediaHelper.friendsStore.countActiveFriends();
        activity.toolbar.setMenuVisibility(true, count > 0, false, true, false, false);
        if (count > 0) {
            activity.toolbar.setFriendRequestIndicatorCount(count);
        }
        FriendsPagerAdapter pager = this.tabPager;
        // A mismatch means the session's period changed while the panel was away, so selectTab
        // reloads everything. Otherwise each attached page is reloaded in place for the same mode.
        if (pager.mode != MediaHelper.session.rankingMode) {
            selectTab();
        } else {
            for (int index = 0; index < pager.pageContainer.getChildCount(); index++) {
                if (pager.pageContainer.getChildAt(index) instanceof RecyclerView) {
                    // The cast assumes every RecyclerView page in the container uses a
                    // FriendsAdapter.
                    FriendsAdapter pageAdapter = (FriendsAdapter) ((RecyclerView) pager.pageContainer.getChildAt(index)).getAdapter();
                    if (pageAdapter != null) {
                        CalendarDate date = pageAdapter.session;
                        // Pages whose adapter has no date are skipped and keep their current rows.
                        if (date != null) {
                            StepSyncHandler handler = MediaHelper.syncHandler;
                            // RankingCallback is bound to this pager and this page's adapter, so
                            // each result goes back to the page that asked for it.
                            RankingCallback callback = new RankingCallback(pager, pageAdapter);
                            int mode = pager.mode;
                            StepSyncHandler.Request relay = new StepSyncHandler.Request(callback);
                            handler.executor.submit(new LoadDataTask(handler, mode, date, relay));
                        }
                    }
                }
            }
        }
    }

    /**
     * Width 0 with weight 1 makes all tabs share the bar equally. Autosize runs from 3 to 16 in
     * steps of 1, unit 2 being sp. Together with a single line, long titles shrink instead of
     * wrapping.
     */
    public TextView createTabButton(String title) {
        AppCompatTextView tab = new AppCompatTextView(activity, null);
        tab.setText(title);
        tab.setTextColor(activity.getResources().getColorStateList(R.color.round_button_color_list));
        tab.setAutoSizeTextTypeUniformWithConfiguration(3, 16, 1, 2);
        DisplayHelper.setBackground(tab, viewUtils.getDrawable(R.drawable.round_button_background));
        tab.setGravity(Gravity.CENTER);
        tab.setClickable(true);
        tab.setMaxLines(1);
        tab.setPadding(viewUtils.dp(14), 0, viewUtils.dp(14), 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, viewUtils.dp(32), 1.0f);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = params.rightMargin = viewUtils.dp(6);
        tab.setLayoutParams(params);
        tab.setOnClickListener(tabClickListener);
        return tab;
    }

    /**
     * For periods 1 to 4 it marks the matching tab. With type 1, it loads history only when
     * tabPager.mode differs; otherwise it just scrolls placeholderView to the last page. Types 2
     * and 3 go to loadData, and any other type returns after only marking the tab. For modes 5 to
     * 7, type 1 shows today's range and types 2 and 3 fall back to the weekly period. Any other
     * mode does nothing.
     */
    public void selectTab() {
        switch (MediaHelper.session.rankingMode) {
            case 1:
                setSelectedView(dailyTab);
                switch (MediaHelper.session.rankingType) {
                    case 1: {
                        if (tabPager.mode != 1) {
                            // The requested date is the last of the period's count, so a count of
                            // 30 asks calendarSource for index 29.
                            int periodCount = MediaHelper.calendarSource.getCount(1, 1L);
                            StepSyncHandler handler = MediaHelper.syncHandler;
                            DailyLoadCallback callback = new DailyLoadCallback(this);
                            CalendarDate date = MediaHelper.calendarSource.getDate(1, periodCount - 1, 1L);
                            StepSyncHandler.Request relay = new StepSyncHandler.Request(callback);
                            // Returns right after queuing. DailyLoadCallback later stores the list
                            // in tabPager, sets its mode to 1 and scrolls to the last page.
                            handler.executor.submit(new LoadDataTask(handler, 1, date, relay));
                            return;
                        }
                        break;
                    }
                    case 2:
                    case 3: {
                        loadData(MediaHelper.session.rankingType, MediaHelper.session.rankingMode);
                        return;
                    }
                    default:
                        return;
                }
                // Reached only for type 1 when tabPager already holds this period, so no reload is
                // queued and the view just jumps to the latest page.
                placeholderView.scrollToLast();
                break;
            case 2:
                setSelectedView(weeklyTab);
                switch (MediaHelper.session.rankingType) {
                    case 1: {
                        if (tabPager.mode != 2) {
                            int periodCount = MediaHelper.calendarSource.getCount(2, 1L);
                            StepSyncHandler handler = MediaHelper.syncHandler;
                            WeeklyLoadCallback callback = new WeeklyLoadCallback(this);
                            CalendarDate date = MediaHelper.calendarSource.getDate(2, periodCount - 1, 1L);
                            StepSyncHandler.Request relay = new StepSyncHandler.Request(callback);
                            // Returns right after queuing. WeeklyLoadCallback later sets mode 2
                            // and scrolls to the last page.
                            handler.executor.submit(new LoadDataTask(handler, 2, date, relay));
                            return;
                        }
                        break;
                    }
                    case 2:
                    case 3: {
                        loadData(MediaHelper.session.rankingType, MediaHelper.session.rankingMode);
                        return;
                    }
                    default:
                        return;
                }
                placeholderView.scrollToLast();
                break;
            case 3:
                setSelectedView(monthlyTab);
                switch (MediaHelper.session.rankingType) {
                    case 1: {
                        if (tabPager.mode != 3) {
                            int periodCount = MediaHelper.calendarSource.getCount(3, 1L);
                            long currentTime = System.currentTimeMillis();
                            StepSyncHandler handler = MediaHelper.syncHandler;
                            MonthlyLoadCallback callback = new MonthlyLoadCallback(this);
                            CalendarDate date = MediaHelper.calendarSource.getDate(3, periodCount - 1, 1L);
                            StepSyncHandler.Request relay = new StepSyncHandler.Request(callback);
                            // Returns right after queuing. MonthlyLoadCallback later sets mode 3
                            // and scrolls to the last page.
                            handler.executor.submit(new LoadDataTask(handler, 3, date, relay));
                            return;
                        }
                        break;
                    }
                    case 2:
                    case 3: {
                        // Among the four period branches, only this one calls showListView before
                        // loadData.
                        showListView();
                        loadData(MediaHelper.session.rankingType, MediaHelper.session.rankingMode);
                        return;
                    }
                    default:
                        return;
                }
                placeholderView.scrollToLast();
                break;
            case 4:
                setSelectedView(yearlyTab);
                switch (MediaHelper.session.rankingType) {
                    case 1: {
                        if (tabPager.mode != 4) {
                            int periodCount = MediaHelper.calendarSource.getCount(4, 1L);
                            StepSyncHandler handler = MediaHelper.syncHandler;
                            YearlyLoadCallback callback = new YearlyLoadCallback(this);
                            CalendarDate date = MediaHelper.calendarSource.getDate(4, periodCount - 1, 1L);
                            StepSyncHandler.Request relay = new StepSyncHandler.Request(callback);
                            // Returns right after queuing. YearlyLoadCallback later sets mode 4
                            // and scrolls to the last page.
                            handler.executor.submit(new LoadDataTask(handler, 4, date, relay));
                            return;
                        }
                        break;
                    }
                    case 2:
                    case 3: {
                        loadData(MediaHelper.session.rankingType, MediaHelper.session.rankingMode);
                        return;
                    }
                    default:
                        return;
                }
                placeholderView.scrollToLast();
                break;
            case 5:
            case 6:
            case 7: {
                PrefStore session = MediaHelper.session;
                switch (session.rankingType) {
                    case 1: {
                        // The calendar button is marked as the selection, and showToday then
                        // recomputes rankingMode from the session's stored times.
                        setSelectedView(calendarButton);
                        showToday();
                        return;
                    }
                    case 2:
                    case 3: {
                        // Writing 2 into the session means later selectTab and onHide calls treat
                        // this as the weekly tab.
                        session.rankingMode = 2;
                        setSelectedView(weeklyTab);
                        loadData(MediaHelper.session.rankingType, MediaHelper.session.rankingMode);
                        return;
                    }
                }
                break;
            }
        }
    }

    /**
     * Shows an arrow toward the user's own row, the item whose tile.localId is 1. pendingIndex
     * caches its index, and -1 means not yet searched. The search keeps the last match. Example:
     * index 4 gives position 5. If the first visible position is 7, the right arrow shows. If the
     * last visible position is 3, the left arrow shows.
     */
    public static void refreshHeader(HistoryScreen screen) {
        int firstVisiblePosition = screen.layoutManager.findFirstVisibleItemPosition();
        final int lastVisiblePosition = screen.layoutManager.findLastVisibleItemPosition();
        FriendsAdapter adapter = screen.adapter;
        // The search runs only while pendingIndex is -1, so a found index is reused on every later
        // scroll. If the user is absent, the index stays -1 and the loop repeats on each call.
        if (adapter.pendingIndex == -1 && adapter.friends != null) {
            for (ScoreItem item : adapter.friends) {
                if (item.user.localId == 1L) {
                    adapter.pendingIndex = adapter.friends.indexOf(item);
                }
            }
        }
        // When the user is not found, -1 plus 1 gives position 0, which shows the right arrow
        // whenever the first visible position is above 0.
        final int currentPosition = adapter.pendingIndex + 1;
        // Arrows can appear only while the network is available. For ranking type 2, location
        // permission must also be granted and location enabled; other types skip both location
        // checks.
        if ((FriendsAdapter.hasLocationPermission(screen.activity) || MediaHelper.session.rankingType != 2)
                && TokenProvider.isNetworkAvailable(screen.activity)
                && (!FriendsAdapter.hasLocationPermission(screen.activity) || FriendsAdapter.isLocationEnabled(screen.activity)
                || MediaHelper.session.rankingType != 2)) {
            if (currentPosition < firstVisiblePosition) {
                screen.rightArrow.setVisibility(View.VISIBLE);
                screen.leftArrow.setVisibility(View.GONE);
            } else if (currentPosition > lastVisiblePosition) {
                screen.rightArrow.setVisibility(View.GONE);
                screen.leftArrow.setVisibility(View.VISIBLE);
            } else {
                screen.leftArrow.setVisibility(View.GONE);
                screen.rightArrow.setVisibility(View.GONE);
            }
        } else {
            screen.leftArrow.setVisibility(View.GONE);
            screen.rightArrow.setVisibility(View.GONE);
        }
        // Both cards always receive the same subtitle, taken from the current tile's syncDate on
        // every call, including each scroll step.
        Tile currentTile = MediaHelper.friendsStore.getSelfFriend();
        String timeAgoText = AppUtils.formatRelativeTime(screen.activity, currentTile.syncDate);
        screen.primaryCard.setSecondaryText(timeAgoText);
        screen.secondaryCard.setSecondaryText(timeAgoText);
    }

    /**
     * Keeps one view selected. The previous one is unselected and, if it was the calendar button,
     * its tint is cleared; the new view is selected, and the calendar button is tinted when it is
     * the new one.
     */
    public final void setSelectedView(View tab) {
        View previousSelected = this.selectedView;
        if (previousSelected != null) {
            previousSelected.setSelected(false);
            if (this.selectedView == calendarButton) {
                calendarButton.clearColorFilter();
            }
        }
        tab.setSelected(true);
        this.selectedView = tab;
        if (tab == calendarButton) {
            calendarButton.setColorFilter(-12285185, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public final void showListView() {
        placeholderView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Derives a mode from the day count between the session's pendingTime and resumeTime through
     * AppUtils. It stores that mode as rankingMode and sets it on tabPager directly, without
     * queuing a load here, then jumps to the last page and marks the calendar button.
     */
    public void showToday() {
        PrefStore session = MediaHelper.session;
        int todayMode = AppUtils.mapDayCountToRows(AppUtils.daysBetween(session.pendingTime, session.resumeTime));
        MediaHelper.session.rankingMode = todayMode;
        tabPager.setMode(todayMode);
        placeholderView.scrollToLast();
        setSelectedView(calendarButton);
    }

    /**
     * Type 1 uses the plain period titles and shows the calendar button. Types 2 and 3 use the
     * this-period titles and hide it. Any other value leaves titles and button unchanged.
     */
    public final void updateTabTitles(byte rankingType) {
        switch (rankingType) {
            default:
                return;
            case 1: {
                dailyTab.setText(activity.getString(R.string.tab_title_daily));
                weeklyTab.setText(activity.getString(R.string.tab_title_weekly));
                monthlyTab.setText(activity.getString(R.string.tab_title_monthly));
                yearlyTab.setText(activity.getString(R.string.tab_title_yearly));
                calendarButton.setVisibility(View.VISIBLE);
                return;
            }
            case 2:
            case 3: {
                dailyTab.setText(activity.getString(R.string.tab_title_this_day));
                weeklyTab.setText(activity.getString(R.string.tab_title_this_week));
                monthlyTab.setText(activity.getString(R.string.tab_title_this_month));
                yearlyTab.setText(activity.getString(R.string.tab_title_this_year));
                calendarButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Built twice, once for primary and once for secondary. Each call stores its rank label, card
     * and score label into the matching fields, and later updates write the same content to both.
     * Tapping anywhere on the row navigates back. -2 is WRAP_CONTENT and -1 is MATCH_PARENT.
     */
    public final LinearLayout createHeaderRow(final boolean isPrimary) {
        LinearLayout row = new LinearLayout(activity);
        DisplayHelper.setBackground(row, AppUtils.createStateDrawable(-14978856, new ColorDrawable(-3938563)));
        // 0 is LinearLayout.HORIZONTAL, so the rank label, card and score label sit side by side
        // in that order.
        row.setOrientation(0);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.screenController.goBack();
            }
        });
        TextView dateLabel = new TextView(activity);
        dateLabel.setSingleLine();
        dateLabel.setTextColor(-14606047);
        dateLabel.setTypeface(AppUtils.getLightTypeface(activity));
        viewUtils.setTextSize(dateLabel, 18);
        // The fixed 30dp width keeps the card's start position independent of how long the rank
        // text is.
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(viewUtils.dp(30), -2);
        dateParams.leftMargin = viewUtils.dp(10);
        dateParams.gravity = Gravity.CENTER_VERTICAL;
        dateLabel.setLayoutParams(dateParams);
        row.addView(dateLabel);
        if (isPrimary) {
            this.primaryDateLabel = dateLabel;
        } else {
            this.secondaryDateLabel = dateLabel;
        }
        CompoundAdView.Options options = new CompoundAdView.Options();
        options.centered = false;
        options.roundImage = true;
        options.imageSize = viewUtils.dp(62);
        options.primaryTextColor = -14606047;
        options.primaryTextSize = 18;
        options.secondaryTextColor = -9145228;
        options.secondaryTextSize = 16;
        options.textMargin = viewUtils.dp(5);
        options.accentColor = -31744;
        options.dividerColor = -1;
        options.indicatorRadius = viewUtils.dp(15);
        options.badgeSize = viewUtils.dp(23);
        options.cornerRadius = viewUtils.dp(1);
        options.backgroundColor = -1;
        CompoundAdView cachedCard = new CompoundAdView(activity, options);
        // Width 0 with weight 1 lets the card take all the space left after the rank and score
        // labels.
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(0, -1);
        cardParams.weight = 1.0f;
        cardParams.leftMargin = viewUtils.dp(11);
        cachedCard.setLayoutParams(cardParams);
        row.addView(cachedCard);
        if (isPrimary) {
            this.primaryCard = cachedCard;
        } else {
            this.secondaryCard = cachedCard;
        }
        TextView scoreLabel = new TextView(activity);
        viewUtils.setTextSize(scoreLabel, 22);
        scoreLabel.setTextColor(-13456132);
        scoreLabel.setPadding(0, 0, viewUtils.dp(11), 0);
        scoreLabel.setGravity(Gravity.RIGHT);
        scoreLabel.setTypeface(AppUtils.getLightTypeface(activity));
        // The score label wraps its content, so it takes only the width its text needs at the
        // row's right end.
        LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(-2, -2);
        scoreParams.gravity = Gravity.CENTER_VERTICAL;
        scoreLabel.setLayoutParams(scoreParams);
        row.addView(scoreLabel);
        if (isPrimary) {
            this.primaryValueLabel = scoreLabel;
        } else {
            this.secondaryValueLabel = scoreLabel;
        }
        return row;
    }

    /**
     * Shows the ranking of rankType for periodType. It ensures listView has an adapter, hides that
     * adapter's content, and looks up StepLog's record for the pair. A fresh record is shown at
     * once, and a background pass then fills the header rows. A stale or empty record submits a
     * RankingFetchTask instead, and its result is handled outside this method.
     */
    public final void loadData(final byte rankType, int periodType) {
        // Types other than 1 need a RouteMapView, which is created once and kept in dataLoader.
        if (rankType != 1 && dataLoader == null) {
            dataLoader = new RouteMapView(activity, activity.savedState, viewUtils);
        }
        // The adapter is built only on the first call, with that call's rankType and dataLoader,
        // and later calls reuse it.
        if (listView.getAdapter() == null) {
            adapter = new FriendsAdapter(activity, rankType, dataLoader);
            adapter.setHideContent(true);
            listView.setAdapter(adapter);
        }
        FriendsAdapter adapter = this.adapter;
        if (adapter != null) {
            // Content is hidden on every call. Only onPostExecute on the cached path shows it
            // again.
            adapter.setHideContent(true);
        }
        StepLog.StepRecord record = MediaHelper.stepLog.findOrCreate(rankType, periodType);
        // Cached rankings are reused for up to an hour; for type 2 only while within 5 km of where they were fetched
        boolean cacheValid = !record.pending.isEmpty() && System.currentTimeMillis() - record.time < 3600000L;
        if (cacheValid && rankType == 2) {
            Location locationTracker = AppNavigator.getInstance().lastLocation;
            // If either the last known location or the record's location is null, the distance
            // check is skipped and the time check alone decides.
            if (locationTracker != null && record.location != null) {
                cacheValid = !(record.location.distanceTo(locationTracker) > 5000.0f);
            }
        }
        if (cacheValid) {
            if (rankType != 1) {
                RouteMapView loader = dataLoader;
                if (loader != null) {
                    // The loader is told which type and period to show, and it draws the route
                    // right away only when its map is already set.
                    loader.selectedMode = rankType;
                    loader.selectedIndex = periodType;
                    if (loader.map != null) {
                        loader.showRoute();
                    }
                }
            } else {
                // Dropping the loader here means a later type 2 or 3 call builds a new one.
                dataLoader = null;
            }
            // The list and flags read here are the ones passed to setData and later used by
            // onPostExecute.
            final StepLog.StepRecord cachedData = MediaHelper.stepLog.findOrCreate(rankType, periodType);
            final ArrayList<ScoreItem> cachedList = cachedData.pending;
            ((FriendsAdapter) this.listView.getAdapter()).setData(cachedList, cachedData.flags, rankType);
            // Returns the first index whose tile.localId is 1, -1 when there is none, and null
            // when no list is passed.
            final AsyncTask showTask = new AsyncTask() {
                @Override
                public Object doInBackground(Object[] objArr) {
                    List<ScoreItem> todayItems;
                    Object[] argArray = (Object[]) objArr;
                    if (argArray == null || argArray.length == 0) {
                        return null;
                    }
                    int todayIndex = -1;
                    todayItems = (List<ScoreItem>) argArray[0];
                    for (int pos = 0; pos < todayItems.size(); pos++) {
                        if (todayItems.get(pos).user.localId == 1L) {
                            todayIndex = pos;
                            return todayIndex;
                        }
                    }
                    return todayIndex;
                }

                @Override
                public void onPostExecute(Object result) {
                    // A null result from an empty argument array is handled like -1: content is
                    // unhidden but the header rows stay unchanged.
                    Integer todayIndex = (Integer) result;
                    super.onPostExecute(todayIndex);
                    FriendsAdapter currentAdapter = HistoryScreen.this.adapter;
                    if (currentAdapter != null) {
                        currentAdapter.setHideContent(false);
                    }
                    if (todayIndex != null && todayIndex != -1) {
                        HistoryScreen screen = HistoryScreen.this;
                        ScoreItem item = cachedList.get(todayIndex);
                        // The record's flags value serves as the user's zero-based rank, so flags
                        // 4 is shown as 5.
                        int rank = cachedData.flags;
                        Tile tile = item.user;
                        String rankText = AppUtils.formatCount(rank + 1);
                        // Both header rows get identical rank, image, name, sync time and score.
                        screen.primaryDateLabel.setText(rankText);
                        screen.secondaryDateLabel.setText(rankText);
                        screen.primaryCard.setImage(tile.getImage());
                        screen.secondaryCard.setImage(tile.getImage());
                        screen.primaryCard.setPrimaryText(tile.name);
                        screen.secondaryCard.setPrimaryText(tile.name);
                        String timeAgoText = AppUtils.formatRelativeTime(screen.activity, tile.syncDate);
                        screen.primaryCard.setSecondaryText(timeAgoText);
                        screen.secondaryCard.setSecondaryText(timeAgoText);
                        // The list's adapter builds the score label from the user's steps and
                        // distance.
                        SpannableString scoreText = ((FriendsAdapter) screen.listView.getAdapter()).buildLabel(item.steps, item.distance);
                        screen.primaryValueLabel.setText(scoreText);
                        screen.secondaryValueLabel.setText(scoreText);
                        // Runs right away so the arrows and subtitles match the current scroll
                        // position without waiting for a scroll event.
                        refreshHeader(HistoryScreen.this);
                    }
                }
            };
            // The cached list is passed as the single argument, so doInBackground receives exactly
            // one element from this call.
            showTask.execute((Object[]) new List[]{ cachedList });
        } else {
            ServerSync sync = MediaHelper.serverSync;
            MainActivity activity = this.activity;
            StepSyncHandler handler = MediaHelper.syncHandler;
            RankingFetchTask fetchTask = new RankingFetchTask(sync, rankType, periodType, activity);
            // No callback is attached here. The task receives the activity, and the hidden content
            // stays hidden until that result is handled elsewhere.
            handler.executor.submit(fetchTask);
        }
    }
}
