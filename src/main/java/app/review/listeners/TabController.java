/*
 * Switches the main screen between its bottom-navigation tabs, building each tab's panel in code
 * on its first visit and reusing it afterwards. Each show method (showHistory, showDashboard,
 * showTimeline, showProfile) either re-shows a cached panel or builds its whole view tree. It then
 * calls showTab to set up the toolbar and check the bottom-navigation item, hides the panel of the
 * tab stored in currentTab, and finally stores the new id. Tab ids 3 to 7 map to panels through
 * getScreen. The toolbar views that showTab creates lazily, the steps title and the ranking
 * spinner, live on the activity's toolbar and are shared across tabs. showHistory has to run
 * first: it is the one show method that allows currentTab to still be 0, and showTimeline reads
 * the history panel directly.
 */
package app.review.listeners;

import android.Manifest.permission;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;
import com.drabevik.treadmill.util.LinearLayoutManagerWithSmoothScroller;

import app.calendar.FriendsToolbar;
import app.calendar.GoalCard;
import app.calendar.HomeScreenView;
import app.calendar.SpeedometerView;
import app.calendar.TabBar;
import app.calendar.TileRowView;
import app.calendar.model.Track;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.display.ScreenMetrics;
import app.feed.FeedAdapter;
import app.feed.FriendsPagerAdapter;
import app.feed.ModePagerAdapter;
import app.feed.RankingTabAdapter;
import app.friends.BasePanel;
import app.friends.ClosedListener;
import app.friends.DataLoadListener;
import app.friends.DismissListener;
import app.friends.EventListPanel;
import app.friends.HistoryScreen;
import app.friends.ModeTabListener;
import app.friends.PageChangeListener;
import app.friends.ScrollPanel;
import app.friends.SettingsScreen;
import app.friends.StatsPanel;
import app.friends.TabPageListener;
import app.friends.TabScrollListener;
import app.imaging.DividerItemDecoration;
import app.imaging.FadeRemoveAnimator;
import app.imaging.util.MediaHelper;
import app.listeners.ListenerDispatcher;
import app.navigation.AppNavigator;
import app.ui.pager.TabbedPager;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the activity, the id of the tab on screen and one lazily built panel per tab; nothing in
 * this class sets a panel back to null, so a second visit reuses the same views.
 */
public class TabController {
    /**
     * Activity whose toolbar, bottom navigation and content layout every method reads or adds
     * views to.
     */
    public MainActivity activity;
    /**
     * Id of the tab on screen (3 to 7, per getScreen); it stays 0 until the first show call stores
     * an id, and showHistory is the one method that checks for that 0 before hiding the previous
     * panel.
     */
    public int currentTab;

    /**
     * Tab 4 panel, built by showDashboard.
     */
    public StatsPanel dashboardScreen;
    /**
     * Tab 3 panel, built by showHistory; showTimeline hides its container without a null check, so
     * it must exist before that call.
     */
    public EventListPanel historyScreen;
    /**
     * Tab 5 panel, built by showTimeline; goBack scrolls its list.
     */
    public HistoryScreen timelineScreen;
    /**
     * Tab 6 panel, built by showProfile; showTab(6) dereferences it to refresh the avatar.
     */
    public ScrollPanel profileScreen;
    /**
     * Returned by getScreen for tab 7; this class only reads it.
     */
    public SettingsScreen settingsScreen;

    /**
     * Only stores the activity; the panels are built later by the show methods.
     */
    public TabController(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Sets up the toolbar and checks the bottom-navigation item for a tab id; it does not show or
     * hide any panel, which the callers do. Ids 3 to 7 end by checking their menu item; id 2 hides
     * the action bar and bottom navigation instead, and any other id returns after only hiding the
     * steps title.
     */
    public void showTab(final int id) {
        MainActivity act = this.activity;
        Menu menu;
        int itemId;
        // The steps title is hidden for every id first, so it stays visible only when case 3 turns
        // it back on below.
        if (act.toolbar.progressView != null)
            act.toolbar.progressView.setVisibility(View.GONE);
        switch (id) {
            // History tab: the centered steps-today text takes the place of the user name and the
            // ranking spinner.
            case 3:
                FriendsToolbar toolbar = act.toolbar;
                if (toolbar.nameView != null &&
                        toolbar.nameView.getVisibility() == View.VISIBLE)
                    toolbar.nameView.setVisibility(View.GONE);
                if (toolbar.accountSpinner != null &&
                        toolbar.accountSpinner.getVisibility() == View.VISIBLE)
                    toolbar.accountSpinner.setVisibility(View.GONE);
                // The built-in title is turned off so the added centered view is the only title
                // shown.
                toolbar.activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
                // The title view is created once and added to the toolbar; later visits only make
                // it visible again, so the toolbar never holds two of them.
                if (toolbar.progressView == null) {
                    toolbar.progressView = new TextView(toolbar.activity);
                    toolbar.progressView.setTypeface(AppUtils.getRegularTypeface(toolbar.activity));
                    AppNavigator.getInstance().imageCache.setTextSize(toolbar.progressView, 20);
                    toolbar.progressView.setTextColor(Color.WHITE);
                    toolbar.progressView.setSingleLine();
                    toolbar.progressView.setText(toolbar.getContext().getString(R.string.steps_today));
                    // Wrap-content size (-2 for both sides), centered inside the toolbar.
                    Toolbar.LayoutParams lp = new Toolbar.LayoutParams(-2, -2);
                    lp.gravity = Gravity.CENTER;
                    toolbar.progressView.setLayoutParams(lp);
                    toolbar.addView(toolbar.progressView);
                } else {
                    toolbar.progressView.setVisibility(View.VISIBLE);
                }
                act.toolbar.showBackground();
                act.toolbar.setMenuVisibility(false, false, false, false, false, false);
                menu = act.bottomNavView.getMenu();
                itemId = R.id.action_timeline;
                break;
            // Settings tab: plain title and all six menu flags false.
            case 7:
                act.toolbar.hideUserName();
                act.toolbar.showBackground();
                act.toolbar.setTitle(act.getString(R.string.settings));
                act.toolbar.setMenuVisibility(false, false, false, false, false, false);
                menu = act.bottomNavView.getMenu();
                itemId = R.id.action_settings;
                break;
            // Activity tab: same as settings except that the first menu flag is true.
            case 4:
                act.toolbar.hideUserName();
                act.toolbar.showBackground();
                act.toolbar.setTitle(act.getString(R.string.activity));
                act.toolbar.setMenuVisibility(true, false, false, false, false, false);
                menu = act.bottomNavView.getMenu();
                itemId = R.id.action_activity;
                break;
            // Leaderboard tab: the ranking spinner replaces both the user name and the steps
            // title.
            case 5:
                toolbar = act.toolbar;
                if (toolbar.nameView != null &&
                        toolbar.nameView.getVisibility() == View.VISIBLE)
                    toolbar.nameView.setVisibility(View.GONE);
                if (toolbar.progressView != null &&
                        toolbar.progressView.getVisibility() == View.VISIBLE)
                    toolbar.progressView.setVisibility(View.GONE);
                toolbar.activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
                // The spinner is built once, on the first visit; later visits show it again and
                // call notifyDataSetChanged so it redraws its rows from the adapter's current
                // data.
                if (toolbar.accountSpinner == null) {
                    int radius = AppNavigator.getInstance().imageCache.dpToPx(5);
                    float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius, radius};
                    // Rounded white shape used as the drop-down popup background, with a corner
                    // radius of 5 dp converted to pixels.
                    RoundRectShape rr = new RoundRectShape(outerR, null, null);
                    ShapeDrawable drw = new ShapeDrawable(rr);
                    drw.getPaint().setColor(Color.WHITE);

                    toolbar.accountSpinner = new Spinner(toolbar.activity);
                    toolbar.accountSpinner.setDropDownVerticalOffset(AppNavigator.getInstance().imageCache.dpToPx(45));
                    toolbar.accountSpinner.setDropDownWidth(AppNavigator.getInstance().imageCache.dpToPx(160));
                    toolbar.accountSpinner.setPopupBackgroundDrawable(drw);
                    // SRC_ATOP paints white only where the spinner's background already has
                    // pixels, keeping its shape.
                    toolbar.accountSpinner.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    MainActivity mainActivity = (MainActivity) toolbar.activity;
                    // One adapter object is both the data source and the selection listener, so
                    // the rows and the handling of a pick live in the same class.
                    RankingTabAdapter adapter = new RankingTabAdapter(mainActivity);
                    toolbar.accountSpinner.setAdapter(adapter);
                    toolbar.accountSpinner.setOnItemSelectedListener(adapter);
                    toolbar.accountSpinner.setLayoutParams(new Toolbar.LayoutParams(Gravity.CENTER_HORIZONTAL |
                            Gravity.LEFT));
                    toolbar.addView(toolbar.accountSpinner);
                    // Maps the stored rankingType to a spinner position: 1 gives position 2, 2
                    // gives position 1, and any other value gives 0; showTimeline uses the same
                    // mapping for its userType.
                    toolbar.accountSpinner.setSelection(MediaHelper.session.rankingType == 1 ? 2 :
                            MediaHelper.session.rankingType == 2 ? 1 : 0);
                } else {
                    toolbar.accountSpinner.setVisibility(View.VISIBLE);
                    ((RankingTabAdapter) toolbar.accountSpinner.getAdapter()).notifyDataSetChanged();
                }
                act.toolbar.showBackground();

                // The count sets the second menu flag and decides whether the indicator is
                // updated: a count of 3 turns the flag on and sets the indicator to 3, while 0
                // leaves the indicator untouched.
                int notificationCount = MediaHelper.friendsStore.countActiveFriends();
                act.toolbar.setMenuVisibility(true, notificationCount > 0, false, true, false, false);
                if (notificationCount > 0)
                    act.toolbar.setFriendRequestIndicatorCount(notificationCount);
                menu = act.bottomNavView.getMenu();
                itemId = R.id.action_leaderboards;
                break;
            // Profile tab: the user name is shown, taken from the friends store's self entry, and
            // the toolbar background is hidden.
            case 6:
                act.toolbar.showUserName();
                act.toolbar.hideBackground();
                act.toolbar.setMenuVisibility(false, false, true, false, false, false);
                act.toolbar.setUserName(MediaHelper.friendsStore.getSelfFriend().name);

                // profileScreen itself is not null-checked, so this case requires showProfile to
                // have built the panel, which it does before it calls showTab(6).
                if (this.profileScreen.controller != null)
                    this.profileScreen.controller.refreshAvatar();

                menu = act.bottomNavView.getMenu();
                itemId = R.id.action_profile;
                break;
            // Id 2 hides the action bar and bottom navigation and returns before any menu item is
            // checked.
            case 2:
                act.getSupportActionBar().hide();
                act.bottomNavView.setVisibility(View.GONE);
                return;
            // Unknown ids return with no item checked; the steps title has already been hidden
            // above.
            default:
                return;
        }
        // Every handled case shares this one call after the switch; findItem must find itemId in
        // the bottom menu.
        menu.findItem(itemId).setChecked(true);
    }

    /**
     * Shows the dashboard (tab 4). A positive msToShow jumps to the day of the track with that day
     * id (a feed entry's). Zero or less, or no matching track, leaves the current position.
     */
    public void showDashboard(long msToShow) {
        if (this.dashboardScreen != null) {
            this.dashboardScreen.show(true);
        } else {
            // First visit: the whole dashboard is built in code inside a vertical LinearLayout
            // appended to the content layout.
            ViewGroup parentContainer = new LinearLayout(this.activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            // The panel fills the space between the app bar and the bottom navigation.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.core_app_bar);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_nav_view);
            parentContainer.setLayoutParams(layoutParams);
            // The touch listener for the container is created with this controller.
            parentContainer.setOnTouchListener(new TouchBlockListener(this));
            this.activity.contentLayout.addView(parentContainer);
            // The field is set before the views are filled in, and the rest of the block builds
            // the panel through its own fields.
            StatsPanel statsPanel = new StatsPanel(this.activity, (LinearLayout) parentContainer);
            this.dashboardScreen = statsPanel;
            ((LinearLayout) parentContainer).setOrientation(LinearLayout.VERTICAL);
            DisplayHelper.setBackground(statsPanel.container, new ColorDrawable(-789517));
            // Four period tabs in daily, weekly, monthly, yearly order; index 0 is the daily tab
            // that the day jump below selects.
            statsPanel.tabs = new TabBar(statsPanel.activity, new String[]{statsPanel.activity.getString(R.string.tab_title_daily),
                    statsPanel.activity.getString(R.string.tab_title_weekly),
                    statsPanel.activity.getString(R.string.tab_title_monthly),
                    statsPanel.activity.getString(R.string.tab_title_yearly)}, true);

            LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-1, -2);
            statsPanel.tabs.setLayoutParams(localLayoutParams1);
            statsPanel.tabs.setOnTabSelectedListener(new ModeTabListener(statsPanel));

            statsPanel.container.addView(statsPanel.tabs);

            statsPanel.viewPager = new TabbedPager(statsPanel.activity);
            statsPanel.modeModel = new ModePagerAdapter(statsPanel.activity);
            statsPanel.viewPager.setAdapter(statsPanel.modeModel);
            statsPanel.viewPager.setOffscreenPageLimit(1);

            // Height 0 with weights: the pager, the stats row and the summary row split the height
            // that is left in a 0.55 : 0.3 : 0.15 ratio.
            localLayoutParams1 = new LinearLayout.LayoutParams(-1, 0);
            localLayoutParams1.weight = 0.55F;

            statsPanel.viewPager.setLayoutParams(localLayoutParams1);
            statsPanel.viewPager.addOnPageChangeListener(new PageChangeListener(statsPanel));

            statsPanel.container.addView(statsPanel.viewPager);

            localLayoutParams1 = new LinearLayout.LayoutParams(-1, 0);
            localLayoutParams1.weight = 0.3F;
            LinearLayout statsLayout = new LinearLayout(statsPanel.activity);
            statsLayout.setOrientation(LinearLayout.HORIZONTAL);
            statsLayout.setLayoutParams(localLayoutParams1);
            // Side length shared by the three stat icons, 42 dp in pixels; the bounds must be set
            // by hand because setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws
            // with the bounds as given.
            int iconSize = statsPanel.displayHelper.dpToPx(42);
            statsPanel.stepsText = new TextView(statsPanel.activity);
            statsPanel.stepsText.setText(statsPanel.buildStepsLabel(MediaHelper.calendarSource.getSteps()));
            statsPanel.stepsText.setTextColor(-12285185);
            statsPanel.stepsText.setTypeface(AppUtils.getLightTypeface(statsPanel.activity));
            statsPanel.displayHelper.setTextSize(statsPanel.stepsText, 25);
            // mutate() gives this icon its own state, so the color filter does not tint other
            // drawables loaded from the same resource.
            Drawable stepsIcon = statsPanel.displayHelper.getDrawable(R.drawable.activity_icon_steps).mutate();
            stepsIcon.setColorFilter(-12285185, PorterDuff.Mode.MULTIPLY);
            stepsIcon.setBounds(0, 0, iconSize, iconSize);
            statsPanel.stepsText.setCompoundDrawables(null, stepsIcon, null, null);
            // Zero width with weights: the three stat columns split the row 0.325 : 0.35 : 0.325,
            // which sums to the full width, with the goal column slightly wider.
            LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(0, -2);
            localLayoutParams2.weight = 0.325F;
            localLayoutParams2.gravity = Gravity.CENTER_VERTICAL;
            statsPanel.stepsText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            statsPanel.stepsText.setLayoutParams(localLayoutParams2);
            statsLayout.addView(statsPanel.stepsText);

            statsPanel.goalText = new TextView(statsPanel.activity);
            statsPanel.goalText.setTypeface(AppUtils.getLightTypeface(statsPanel.activity));
            // Percent of a fixed 10000-step goal, cut down by the int cast: 7499 steps gives
            // 74.99, stored as 74; step counts above the goal give more than 100.
            int progressPercent = (int) (MediaHelper.calendarSource.getSteps() / 10000.0F * 100.0F);
            statsPanel.goalText.setText(statsPanel.buildGoalLabel(progressPercent, 10000));
            statsPanel.goalText.setTextColor(-12285185);
            statsPanel.displayHelper.setTextSize(statsPanel.goalText, 25);
            Drawable goalIcon = statsPanel.displayHelper.getDrawable(R.drawable.activity_icon_goal).mutate();
            goalIcon.setColorFilter(-12285185, PorterDuff.Mode.MULTIPLY);
            goalIcon.setBounds(0, 0, iconSize, iconSize);
            statsPanel.goalText.setCompoundDrawables(null, goalIcon, null, null);
            localLayoutParams2 = new LinearLayout.LayoutParams(0, -2);
            localLayoutParams2.weight = 0.35F;
            localLayoutParams2.gravity = Gravity.CENTER_VERTICAL;
            statsPanel.goalText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            statsPanel.goalText.setLayoutParams(localLayoutParams2);
            statsLayout.addView(statsPanel.goalText);

            statsPanel.distanceText = new TextView(statsPanel.activity);
            statsPanel.distanceText.setTypeface(AppUtils.getLightTypeface(statsPanel.activity));
            statsPanel.distanceText.setText(StatsPanel.buildDistanceLabel(statsPanel.activity, MediaHelper.calendarSource.getDistance()));
            statsPanel.distanceText.setTextColor(-12285185);
            statsPanel.displayHelper.setTextSize(statsPanel.distanceText, 25);
            Drawable distanceIcon = statsPanel.displayHelper.getDrawable(R.drawable.activity_icon_distance).mutate();
            distanceIcon.setColorFilter(-12285185, PorterDuff.Mode.MULTIPLY);
            distanceIcon.setBounds(0, 0, iconSize, iconSize);
            statsPanel.distanceText.setCompoundDrawables(null, distanceIcon, null, null);
            localLayoutParams2 = new LinearLayout.LayoutParams(0, -2);
            localLayoutParams2.weight = 0.325F;
            localLayoutParams2.gravity = Gravity.CENTER_VERTICAL;
            statsPanel.distanceText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            statsPanel.distanceText.setLayoutParams(localLayoutParams2);
            statsLayout.addView(statsPanel.distanceText);

            statsPanel.container.addView(statsLayout);

            statsPanel.summaryLayout = new LinearLayout(statsPanel.activity);
            statsPanel.summaryLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Wrap-content width, centered horizontally, so the two duration labels sit together
            // in the middle of the screen.
            localLayoutParams2 = new LinearLayout.LayoutParams(-2, 0);
            localLayoutParams2.weight = 0.15F;
            localLayoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
            statsPanel.summaryLayout.setLayoutParams(localLayoutParams2);

            // Gap between the two duration labels: each label gets 10% of the screen width as its
            // inner margin, for example 108 px on each side on a 1080 px wide screen, 216 px in
            // total.
            int margin = (int) (ScreenMetrics.screenWidth * 0.1F);

            statsPanel.primaryText = new TextView(statsPanel.activity);
            statsPanel.primaryText.setTypeface(AppUtils.getLightTypeface(statsPanel.activity));
            // The initial text is a zero duration; nothing in this method changes it.
            statsPanel.primaryText.setText("0h 00m");
            statsPanel.primaryText.setTextColor(-9671572);
            statsPanel.displayHelper.setTextSize(statsPanel.primaryText, 19);
            statsPanel.primaryText.setGravity(Gravity.CENTER);
            Drawable primaryIcon = statsPanel.displayHelper.getDrawable(R.drawable.icon_walking).mutate();
            primaryIcon.setColorFilter(-9671572, PorterDuff.Mode.MULTIPLY);
            statsPanel.primaryText.setCompoundDrawablesWithIntrinsicBounds(primaryIcon, null, null, null);
            statsPanel.primaryText.setCompoundDrawablePadding(statsPanel.displayHelper.dpToPx(10));
            localLayoutParams2 = new LinearLayout.LayoutParams(-2, -1);
            localLayoutParams2.gravity = Gravity.CENTER;
            localLayoutParams2.rightMargin = margin;
            statsPanel.primaryText.setLayoutParams(localLayoutParams2);
            statsPanel.summaryLayout.addView(statsPanel.primaryText);

            statsPanel.secondaryText = new TextView(statsPanel.activity);
            statsPanel.secondaryText.setTextColor(-9671572);
            statsPanel.secondaryText.setTypeface(AppUtils.getLightTypeface(statsPanel.activity));
            statsPanel.secondaryText.setText("0h 00m");
            statsPanel.displayHelper.setTextSize(statsPanel.secondaryText, 19);
            statsPanel.secondaryText.setGravity(Gravity.CENTER);
            Drawable secondaryIcon = statsPanel.displayHelper.getDrawable(R.drawable.icon_running).mutate();
            secondaryIcon.setColorFilter(-9671572, PorterDuff.Mode.MULTIPLY);
            statsPanel.secondaryText.setCompoundDrawablesWithIntrinsicBounds(secondaryIcon, null, null, null);
            statsPanel.secondaryText.setCompoundDrawablePadding(statsPanel.displayHelper.dpToPx(10));
            localLayoutParams2 = new LinearLayout.LayoutParams(-2, -1);
            localLayoutParams2.gravity = Gravity.CENTER;
            localLayoutParams2.leftMargin = margin;
            statsPanel.secondaryText.setLayoutParams(localLayoutParams2);
            statsPanel.summaryLayout.addView(statsPanel.secondaryText);

            statsPanel.container.addView(statsPanel.summaryLayout);

            // Fixed-height 100 dp row with 8 dp above and below; it starts GONE, so while it is
            // hidden the weighted rows share its space.
            statsPanel.chartView = new TileRowView(statsPanel.activity);
            localLayoutParams2 = new LinearLayout.LayoutParams(-1, statsPanel.displayHelper.dpToPx(100));
            localLayoutParams2.setMargins(0, statsPanel.displayHelper.dpToPx(8), 0, statsPanel.displayHelper.dpToPx(8));
            statsPanel.chartView.setLayoutParams(localLayoutParams2);
            statsPanel.container.addView(statsPanel.chartView);
            statsPanel.chartView.setVisibility(View.GONE);
        }
        // Runs on both first and later visits, after the panel is built or shown again and before
        // any day jump.
        this.dashboardScreen.onHide();
        // The day jump happens only for a positive argument; findTrack may return null, and then
        // the position is left as it was.
        if (msToShow > 0L) {
            StatsPanel screen = this.dashboardScreen;
            Track track = MediaHelper.calendarSource.findTrack(msToShow);
            if (track != null) {
                // Day index counted from getStartMillis(1L) to the track's date, minus one: if
                // daysBetween returns 10, the index is 9.
                int i = AppUtils.daysBetween(MediaHelper.calendarSource.getStartMillis(1L), track.unixDate) - 1;
                // The ranking mode picks how the day is reached: any mode but 1 switches to day
                // mode at that index and selects the daily tab, while mode 1 moves the pager
                // instead.
                if (MediaHelper.session.rankingMode != 1) {
                    screen.showDayMode(i);
                    screen.tabs.selectTab(0, false);
                } else {
                    screen.viewPager.setCurrentItem(i, false);
                }
            }
        }
        // Order matters: the toolbar is set up and the old panel hidden while currentTab still
        // names the previous tab, which getScreen must resolve to a built panel; only then is the
        // new id stored.
        this.showTab(4);
        this.getScreen(this.currentTab).hide();
        this.currentTab = 4;
    }

    /**
     * Shows the history tab (id 3) and builds its feed list on the first visit. The build also
     * wires readiness callbacks: each part either updates at once when the shared MediaHelper
     * state is ready, or registers a listener that updates it later.
     */
    public void showHistory() {
        if (this.historyScreen != null) {
            this.historyScreen.show(true);
            this.historyScreen.onHide();
        } else {
            // FrameLayout inserted at index 0 of the content layout, so it is drawn beneath every
            // sibling; unlike the dashboard and timeline containers, it gets no touch listener.
            ViewGroup parentContainer = new FrameLayout(this.activity);
            RelativeLayout.LayoutParams layoutParams;

            layoutParams =
                    new RelativeLayout.LayoutParams(-1, -1);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.core_app_bar);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_nav_view);
            parentContainer.setLayoutParams(layoutParams);
            this.activity.contentLayout.addView(parentContainer, 0);
            EventListPanel eventListPanel = new EventListPanel(this.activity, (FrameLayout) parentContainer);
            this.historyScreen = eventListPanel;
            eventListPanel.headerView = new HomeScreenView(eventListPanel.activity, eventListPanel.displayHelper);

            // Wrapping the context in the ScrollbarRecyclerView style is how the scrollbar styling
            // reaches a RecyclerView created in code with no XML attribute set (null).
            eventListPanel.recyclerView = new RecyclerView(new ContextThemeWrapper(eventListPanel.activity, R.style.ScrollbarRecyclerView), null);
            eventListPanel.recyclerView.setVerticalScrollBarEnabled(true);
            // A fixed size tells RecyclerView that adapter changes do not change its own size, so
            // those changes do not trigger a re-layout of its parent; overscroll effects are
            // turned off.
            eventListPanel.recyclerView.setHasFixedSize(true);
            eventListPanel.recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

            eventListPanel.layoutManager = new LinearLayoutManagerWithSmoothScroller(eventListPanel.activity, RecyclerView.VERTICAL, false);
            // Children are recycled when the list is detached from the window.
            eventListPanel.layoutManager.setRecycleChildrenOnDetach(true);
            eventListPanel.recyclerView.setLayoutManager(eventListPanel.layoutManager);

            eventListPanel.recyclerView.setItemAnimator(new FadeRemoveAnimator());
            DisplayHelper.setBackground(eventListPanel.recyclerView, new ColorDrawable(-657931));
            FrameLayout.LayoutParams localLayoutParams1 =
                    new FrameLayout.LayoutParams(-1, -1);
            eventListPanel.recyclerView.setLayoutParams(localLayoutParams1);
            // Scroll changes reach the panel through the view tree observer; showTimeline removes
            // this listener when it switches away from this tab.
            eventListPanel.recyclerView.getViewTreeObserver().addOnScrollChangedListener(eventListPanel.scrollListener);
            eventListPanel.container.addView(eventListPanel.recyclerView);

            // The header view is handed to the feed adapter rather than added to the container
            // directly.
            eventListPanel.eventAdapter = new FeedAdapter(eventListPanel.activity, eventListPanel.headerView);
            eventListPanel.recyclerView.setAdapter(eventListPanel.eventAdapter);

            // restart the header view's animation if it exists
            SpeedometerView planetView = eventListPanel.headerView.planetView;
            // Resets the header gauge so its animation restarts from progress 0 at the current
            // time; invalidate forces the redraw that starts it.
            if (planetView != null) {
                planetView.startTime = System.currentTimeMillis();
                planetView.progress = 0.0F;
                planetView.state = 1;
                planetView.invalidate();
            }

            eventListPanel.activity.getSupportActionBar().show();

            // Three readiness checks run independently: when a flag is already set the work is
            // done now, otherwise a listener is registered to do it later.
            if (MediaHelper.readyState.allStatesReady()) {
                if (eventListPanel.headerView != null)
                    eventListPanel.headerView.refresh();
                eventListPanel.activity.showBottomNav();
            } else {
                // The listener is stored in the panel's field as well as registered; the cast
                // applies to the value just assigned.
                DismissListener eventDismissListener = (DismissListener) (eventListPanel.dismissListener = new DismissListener(eventListPanel));
                MediaHelper.dispatcher.addContextListener(eventDismissListener);
            }

            if (MediaHelper.readyState.ready) {
                eventListPanel.animateHeader();
            } else {
                // The dispatcher holds only a WeakReference, so the panel's closeListener field is
                // what keeps this listener reachable; without that field it could be collected
                // before it fires.
                ClosedListener mEventRefreshListener = (ClosedListener) (eventListPanel.closeListener = new ClosedListener(eventListPanel));
                ListenerDispatcher dispatcher = MediaHelper.dispatcher;
                // The list is created on first use, so this registration works even if no refresh
                // listener was added before.
                if (dispatcher.refreshListeners == null)
                    dispatcher.refreshListeners = new ArrayList<>();
                dispatcher.refreshListeners.add(new WeakReference<>(mEventRefreshListener));
            }

            // When pending is set, the adapter takes the shared steps list itself, not a copy, and
            // sorts it in place, so the order of MediaHelper.steps.steps changes too; a null list
            // is assigned unsorted before the redraw.
            if (MediaHelper.readyState.pending) {
                eventListPanel.eventAdapter.items = MediaHelper.steps.steps;
                if (eventListPanel.eventAdapter.items != null)
                    Collections.sort(eventListPanel.eventAdapter.items);
                eventListPanel.eventAdapter.notifyDataSetChanged();
            } else {
                DataLoadListener eventListener = (DataLoadListener) (eventListPanel.dataListener = new DataLoadListener(eventListPanel));
                ListenerDispatcher dispatcher = MediaHelper.dispatcher;
                // Same rule as above: the tickListeners list is created on first use, and the
                // dataListener field is what keeps the weakly held listener reachable.
                if (dispatcher.tickListeners == null)
                    dispatcher.tickListeners = new ArrayList<>();
                dispatcher.tickListeners.add(new WeakReference<>(eventListener));
            }
            // Logged only when the panel is first built; checkSelfPermission returns
            // PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the parameter is the string "0"
            // or "-1".
            AppNavigator.getInstance().logEventWithParam("app_launch", "is_location_available", ContextCompat.checkSelfPermission(eventListPanel.activity, permission.ACCESS_FINE_LOCATION) + "");
        }
        showTab(3);
        // currentTab is 0 only before any tab has been shown, when there is no panel to hide; this
        // guard is what lets history be the first tab.
        if (this.currentTab != 0)
            getScreen(this.currentTab).hide();
        this.currentTab = 3;
    }

    /**
     * Shows the leaderboard tab (id 5) and builds its period tabs and ranking list on the first
     * visit. It can also select a ranking type in the toolbar spinner; a userType of -1 leaves the
     * selection as it is.
     */
    public void showTimeline(int userType) {
        if (this.timelineScreen != null) {
            this.timelineScreen.show(true);
        } else {
            RelativeLayout parentContainer = new RelativeLayout(this.activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.core_app_bar);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_nav_view);
            parentContainer.setLayoutParams(layoutParams);
            // consume all touches so they don't reach the views below
            parentContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent m) {
                    return true;
                }
            });
            this.activity.contentLayout.addView(parentContainer);
            HistoryScreen screen = new HistoryScreen(this.activity, parentContainer);
            this.timelineScreen = screen;
            DisplayHelper.setBackground(parentContainer, new ColorDrawable(-1));

            screen.tabBar = new LinearLayout(screen.activity);
            // A generated id lets the divider be placed BELOW the tab bar, because RelativeLayout
            // rules refer to views by id.
            screen.tabBar.setId(DeviceInfo.generateViewId());
            screen.tabBar.setOrientation(LinearLayout.HORIZONTAL);
            layoutParams = new RelativeLayout.LayoutParams(-1, screen.displayHelper.dpToPx(50));
            screen.tabBar.setLayoutParams(layoutParams);

            // Four period buttons from createTabButton, in daily, weekly, monthly, yearly order,
            // followed by a calendar button that shares the panel's tabClickListener.
            screen.dailyTab = screen.createTabButton(screen.activity.getString(R.string.tab_title_daily));
            screen.tabBar.addView(screen.dailyTab);

            screen.weeklyTab = screen.createTabButton(screen.activity.getString(R.string.tab_title_weekly));
            screen.tabBar.addView(screen.weeklyTab);

            screen.monthlyTab = screen.createTabButton(screen.activity.getString(R.string.tab_title_monthly));
            screen.tabBar.addView(screen.monthlyTab);

            screen.yearlyTab = screen.createTabButton(screen.activity.getString(R.string.tab_title_yearly));
            screen.tabBar.addView(screen.yearlyTab);

            screen.calendarButton = new ImageView(screen.activity);
            screen.calendarButton.setScaleType(ImageView.ScaleType.CENTER);
            DisplayHelper.setBackground(screen.calendarButton, screen.displayHelper.getDrawable(R.drawable.round_button_background));
            screen.calendarButton.setImageResource(R.drawable.date_range);
            screen.calendarButton.setPadding(screen.displayHelper.dpToPx(12), 0, screen.displayHelper.dpToPx(12), 0);
            LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, screen.displayHelper.dpToPx(32));
            localLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            // 6 dp on both sides of the 32 dp high button, which is centered vertically in the 50
            // dp bar.
            localLayoutParams.leftMargin = localLayoutParams.rightMargin = screen.displayHelper.dpToPx(6);
            screen.calendarButton.setLayoutParams(localLayoutParams);
            screen.calendarButton.setOnClickListener(screen.tabClickListener);
            screen.tabBar.addView(screen.calendarButton);

            screen.container.addView(screen.tabBar);

            // A 1 dp divider directly under the tab bar; the pager, the list and the top header
            // row are all anchored below it, so they overlap in the same area.
            View divider = new View(screen.activity);
            divider.setId(DeviceInfo.generateViewId());
            DisplayHelper.setBackground(divider, new ColorDrawable(-2565928));
            layoutParams = new RelativeLayout.LayoutParams(-1, screen.displayHelper.dpToPx(1));
            layoutParams.addRule(RelativeLayout.BELOW, screen.tabBar.getId());
            divider.setLayoutParams(layoutParams);
            screen.container.addView(divider);

            screen.placeholderView = new TabbedPager(screen.activity);
            screen.tabPager = new FriendsPagerAdapter(screen.activity, screen.placeholderView);
            screen.placeholderView.setAdapter(screen.tabPager);
            screen.placeholderView.setOffscreenPageLimit(1);
            screen.placeholderView.getTabStrip().setBackgroundColor(Color.WHITE);
            screen.placeholderView.getTabStrip().setTextColor(-12285185);
            screen.placeholderView.getTabStrip().setTabIndicatorColor(-12285185);
            // setElevation exists only from API 21, so older devices get a flat tab strip.
            if (DeviceInfo.getSdkVersion() >= 21)
                screen.placeholderView.getTabStrip().setElevation(8f);
            layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            layoutParams.addRule(RelativeLayout.BELOW, divider.getId());
            screen.placeholderView.setLayoutParams(layoutParams);
            screen.placeholderView.addOnPageChangeListener(new TabPageListener(screen));
            screen.container.addView(screen.placeholderView);

            // The list gets a 1 dp divider decoration at index 0 of its decorations, and its
            // scroll events go to TabScrollListener.
            screen.listView = new RecyclerView(screen.activity, null);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(AppNavigator.getInstance().imageCache.dpToPx(1));
            screen.listView.addItemDecoration(itemDecoration, 0);
            screen.layoutManager = new LinearLayoutManagerWithSmoothScroller(screen.activity, RecyclerView.VERTICAL, false);
            screen.listView.setLayoutManager(screen.layoutManager);
            layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            layoutParams.addRule(RelativeLayout.BELOW, divider.getId());
            screen.listView.setLayoutParams(layoutParams);
            screen.listView.addOnScrollListener(new TabScrollListener(screen));
            screen.container.addView(screen.listView);

            // Two 73 dp header rows, one pinned under the divider (true) and one to the parent's
            // bottom (false); both start GONE and are added last, so when shown they draw over the
            // list.
            screen.leftArrow = screen.createHeaderRow(true);
            layoutParams = new RelativeLayout.LayoutParams(-1, screen.displayHelper.dpToPx(73));
            layoutParams.addRule(RelativeLayout.BELOW, divider.getId());
            screen.leftArrow.setLayoutParams(layoutParams);
            screen.container.addView(screen.leftArrow);
            screen.leftArrow.setVisibility(View.GONE);

            screen.rightArrow = screen.createHeaderRow(false);
            layoutParams = new RelativeLayout.LayoutParams(-1, screen.displayHelper.dpToPx(73));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            screen.rightArrow.setLayoutParams(layoutParams);
            screen.container.addView(screen.rightArrow);
            screen.rightArrow.setVisibility(View.GONE);

            // The step log reports to this panel; the assignment replaces whatever listener the
            // single field held before.
            MediaHelper.stepLog.listener = screen;

            AppNavigator.getInstance().logEvent("activity_screen_opened");
        }
        // Leaving history: on every call its container is hidden and its scroll listener detached,
        // so historyScreen must already be built.
        EventListPanel fp = historyScreen;
        if (fp.container.getVisibility() != View.GONE)
            fp.container.setVisibility(View.GONE);
        fp.recyclerView.getViewTreeObserver().removeOnScrollChangedListener(fp.scrollListener);
        this.timelineScreen.onHide();
        // Same order as the other show methods: onHide, toolbar setup, hide the previous panel,
        // then store the id.
        this.showTab(5);
        this.getScreen(this.currentTab).hide();
        this.currentTab = 5;
        // This runs after showTab(5), so on a first visit the spinner already exists when the
        // selection is set.
        if (userType != -1) {
            FriendsToolbar toolbar = this.activity.toolbar;
            // The narrowing cast keeps the low 8 bits, so 257 becomes 1; then 1 selects position
            // 2, 2 selects position 1, and any other value position 0, as in showTab.
            byte tab = (byte) userType;
            if (toolbar.accountSpinner != null &&
                    toolbar.accountSpinner.getAdapter() != null) {
                int defaultTab = RankingTabAdapter.DEFAULT_TAB;
                toolbar.accountSpinner.setSelection(tab == 1 ? 2 :
                        tab == 2 ? 1 : 0);
            }
        }
    }

    /**
     * Shows the profile tab (id 6) and builds, on the first visit, a scroll view that holds a
     * GoalCard.
     */
    public void showProfile() {
        if (this.profileScreen != null) {
            this.profileScreen.show(true);

        } else {
            NestedScrollView scrollView = new NestedScrollView(this.activity, null);
            scrollView.setFillViewport(true);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
            // Anchored only above the bottom navigation and not below the app bar, so the content
            // runs under the toolbar; bringToFront then keeps the toolbar drawn above it, which
            // matches showTab(6) hiding the toolbar background.
            lp.addRule(RelativeLayout.ABOVE, R.id.bottom_nav_view);
            scrollView.setLayoutParams(lp);
            this.activity.contentLayout.addView(scrollView);
            this.activity.toolbar.bringToFront();
            this.profileScreen = new ScrollPanel(this.activity, scrollView);
            // The GoalCard is the panel's controller and is built on the scroll view container;
            // showTab(6) calls refreshAvatar on it.
            this.profileScreen.controller = new GoalCard((NestedScrollView) this.profileScreen.container,
                    this.profileScreen.displayHelper);
            this.profileScreen.controller.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            this.profileScreen.container.addView(this.profileScreen.controller);
        }
        // Same order as the other show methods, except that dismiss is called on the panel at the
        // end, after currentTab is updated.
        this.profileScreen.onHide();
        this.showTab(6);
        this.getScreen(this.currentTab).hide();
        this.currentTab = 6;
        this.profileScreen.dismiss();

    }

    /**
     * Maps a tab id to its panel: 3 history, 4 dashboard, 5 timeline, 6 profile, 7 settings. Any
     * other id, including 0 and 2, gives null, as does a tab whose panel has not been built;
     * callers here that call hide() or scrollToTop() on the result assume neither case.
     */
    public BasePanel getScreen(int id) {
        switch (id) {
            case 3:
                return historyScreen;
            case 5:
                return timelineScreen;
            case 7:
                return settingsScreen;
            case 4:
                return dashboardScreen;
            case 6:
                return profileScreen;
        }
        return null;
    }

    /**
     * Scrolls the leaderboard list back to the user's own row, the row its two header rows point
     * at. Nothing happens before that row has been found.
     */
    public void goBack() {
        HistoryScreen screen = timelineScreen;
        // A pendingIndex of -1 means the user's row has not been found; the null checks make the
        // call do nothing before the panel or its adapter exists.
        if (screen != null && screen.adapter != null && screen.adapter.pendingIndex != -1) {
            // Scrolls to the position after pendingIndex, for example to 12 when pendingIndex is
            // 11.
            screen.listView.smoothScrollToPosition(screen.adapter.pendingIndex + 1);
        }
    }

    /**
     * Despite its name, it only scrolls the tab's panel to the top and does not hide it; tab must
     * map to a built panel, because getScreen returns null otherwise.
     */
    public void hideScreen(int tab) {
        getScreen(tab).scrollToTop();
    }

}
