/*
 * Hosts the app's main tabbed screen, built from a bottom navigation bar, a toolbar menu and a
 * TabController whose currentTab number decides which screen each incoming event updates. While
 * started, the activity registers itself with MediaHelper.dispatcher for progress, list, count,
 * ready, timestamp and context events, and onStop removes most of those registrations again.
 * Launch intents and new intents both go through handleLaunchIntent, which stores a link until
 * MediaHelper.readyState is ready and replays it when onContext arrives. onResume and onPause pair
 * up database acquire and release, login tracker start and stop, and receiver registration. Shared
 * preferences under "prefs" carry the purchase flag, the consent launch count, the resume count
 * and the rating marker that decide which dialogs appear.
 */
package com.drabevik.treadmill.screens.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.facebook.AccessTokenTracker;
import com.facebook.ProfileTracker;
import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.FriendRequestsScreenActivity;

import common.ui.DeviceInfo;
import app.common.Prefs;
import app.push.TokenProvider;
import app.purchase.CallbackRegistry;
import app.purchase.ConnectivityReceiver;
import app.purchase.PurchaseManager;
import app.purchase.TimezoneChangeReceiver;
import app.feed.ModePagerAdapter;
import app.sync.StepSyncHandler;
import app.sync.NotifyResultListener;
import app.sync.ShareBestResultListener;
import app.sync.LoadDataTask;
import app.sync.FacebookLoginHelper;
import app.sync.ServerSync;
import app.sync.CalendarSource;
import app.treadmill.db.DatabaseManager;
import app.listeners.BitmapListener;
import app.listeners.ContextListener;
import app.listeners.CountListener;
import app.listeners.ListenerDispatcher;
import app.listeners.ProgressListener;
import app.listeners.ReadyListener;
import app.listeners.SyncDataListener;
import app.listeners.TimedEventListener;
import app.listeners.TimestampListener;
import app.calendar.model.CalendarDate;
import app.util.AppUtils;
import app.calendar.model.ScoreItem;
import app.calendar.model.Stats;
import app.calendar.model.Track;
import app.model.workout.Sample;
import app.model.workout.Tile;
import app.navigation.AppNavigator;
import app.friends.FriendsShareImage;
import app.friends.HistoryScreen;
import app.friends.SettingsScreen;
import app.friends.StatsPanel;
import app.report.listeners.BaseToolbarActivity;
import app.review.listeners.NegativeDialogListener;
import app.review.listeners.PositiveDialogListener;
import app.review.listeners.ReviewCompleteListener;
import app.review.listeners.TabController;
import app.imaging.BadgeDrawable;
import app.ui.settings.BottomNavView;
import app.calendar.BarChartView;
import app.calendar.CalendarPopupView;
import app.calendar.EditUserNameDialog;
import app.calendar.FriendsTimelineRow;
import app.calendar.FriendsToolbar;
import app.calendar.HomeScreenView;
import app.calendar.SpeedometerView;
import app.calendar.TabBar;
import app.calendar.TopAchievementsView;
import app.ui.share.ShareHelper;
import app.imaging.ImageMath;
import app.imaging.util.MediaHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executor;

public class MainActivity extends BaseToolbarActivity implements ProgressListener, SyncDataListener, TimedEventListener, CountListener, ReadyListener, TimestampListener, ContextListener, PurchaseManager.PurchaseListener {

    /**
     * Set true in onResume and false in onPause, so it is true only while an instance sits between
     * those two calls; being static, it is shared by every instance of this activity.
     */
    public static boolean sInAppPurchased = false;
    /**
     * In-memory copy of the "in_app_bought" preference: loaded in onCreate, set by onPurchased,
     * and used to choose the consent dialog's wording.
     */
    public boolean inAppBought = false;
    /**
     * Built in onCreate from the current network state, registered for CONNECTIVITY_ACTION in each
     * onResume and unregistered in each onPause, so it must exist before the first resume.
     */
    public ConnectivityReceiver connectivityReceiver;
    /**
     * Registered in onResume only while timeZoneReceiverRegistered is false; onDestroy unregisters
     * it if it is still registered and then sets it to null.
     */
    public TimezoneChangeReceiver timeZoneReceiver;
    public PurchaseManager helper;
    /**
     * The bundle passed to onCreate, kept as given; null on a fresh start.
     */
    public Bundle savedState;
    /**
     * Guard so the timezone receiver is registered at most once and unregistered only when
     * registered; unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public boolean timeZoneReceiverRegistered;
    /**
     * Owns the tab screens; most callbacks switch on its currentTab number to pick the screen to
     * update, and several use it without a null check, so it is expected to exist from onCreate
     * on.
     */
    public TabController screenController;
    /**
     * Allows one share action per resume: the share menu item clears it and onResume sets it back
     * to true.
     */
    public boolean shareEnabled = true;
    /**
     * Holds the newest launch intent that arrived before MediaHelper.readyState was ready; null
     * when nothing is waiting.
     */
    public Intent pendingIntent;

    /**
     * Full-screen popup overlay, created lazily by showTabBar and reused for every later call.
     */
    public CalendarPopupView tabBar;
    /**
     * Bottom bar added to rootLayout in onCreate, hidden at first and revealed by showBottomNav.
     */
    public BottomNavigationView bottomNavView;


    /**
     * Created during field initialisation with this activity, so the listener exists before
     * onCreate hands it to the bottom bar.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new MainActivityNavCallback(this);

    /**
     * The bottom bar's item listener. NavItemListener reads activity from it and switches the tab
     * itself.
     */
    public static class MainActivityNavCallback implements BottomNavView.BottomNavItemListener {
        public final MainActivity activity;

        public MainActivityNavCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Returning true tells the navigation view to show the tapped item as selected;
            // nothing else happens in this method.
            return true;
        }
    };

    /**
     * Routes an incoming intent by its action: a friend link with data, launch_chat and
     * launch_mutual each start their own flow, while a null intent, a null action or any other
     * action is ignored. Called from onCreate, onNewIntent and onContext.
     */
    public final void handleLaunchIntent(Intent launchIntent) {
        if (launchIntent == null) {
            return;
        }
        if (MediaHelper.readyState.allStatesReady()) {
            String action = launchIntent.getAction();
            Uri data = launchIntent.getData();
            if (action == null) {
                return;
            }
            // Friend link: the last path segment of the URI supplies the remote user id, a pending
            // friend Tile is made for it and stored where missing, then a server pull starts.
            if (action.equals("com.drabevik.treadmill.screens.main.k_l_data") && data != null) {
                ServerSync serverSync = MediaHelper.serverSync;
                String link = data.toString();
                // String.split drops trailing empty strings, so a link ending in "/" still yields
                // its last real segment: ".../add/42/" splits to [..., "add", "42"].
                String[] parts = link.split("/");
                int userId = -1;
                // A link made only of slashes splits into an empty array, which leaves userId at
                // -1.
                if (parts.length > 0) {
                    try {
                        // the last path segment carries the user id, keep its digits only
                        String digits = parts[parts.length - 1].replaceAll("\\D+", "");
                        if (digits.length() > 0) {
                            // Example: a last segment "u1234x" keeps "1234" and gives 1234. A
                            // segment without digits leaves userId at -1, and more digits than an
                            // int can hold throw NumberFormatException, caught below with userId
                            // still -1.
                            userId = Integer.parseInt(digits);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // The new Tile starts in state 0 with the current time as its request date; the
                // same object may go both to the user table and to the in-memory friends list.
                app.calendar.model.Tile invitation = new app.calendar.model.Tile();
                invitation.remoteId = userId;
                invitation.requestDate = System.currentTimeMillis();
                invitation.state = 0;
                // Both lookups use the parsed id, so a repeated link for the same id adds no
                // second row or list entry; an id that could not be parsed is handled as -1 like
                // any other id.
                if (AppUtils.findUserByRemoteId(invitation.remoteId) == null) {
                    AppUtils.insertUser(invitation);
                }
                if (MediaHelper.friendsStore.findByRemoteId(invitation.remoteId) == null) {
                    MediaHelper.friendsStore.friends.add(invitation);
                }
                // The pull starts whether or not anything was added; ShareBestResultListener
                // receives the sync object and this activity.
                serverSync.pullData(this, new ShareBestResultListener(serverSync, this));
            }
            // The action checks are separate ifs, but the actions are distinct strings, so at most
            // one branch runs.
            if (action.equals("com.drabevik.treadmill.launch_chat")) {
                ServerSync serverSync = MediaHelper.serverSync;
                // The "did" extra is read as a long, with -1 when it is missing.
                final long id = launchIntent.getLongExtra("did", -1L);
                serverSync.pullData(this, new NotifyResultListener(serverSync, this, id));
            }
            if (action.equals("com.drabevik.treadmill.launch_mutual")) {
                final MainActivity activity = this;
                final Intent intent = launchIntent;
                // The listener is registered under the "did" id before the fetch below is started,
                // so it is already in place however the fetch ends.
                MediaHelper.dispatcher.addBitmapRequest(launchIntent.getLongExtra("did", -1L), new BitmapListener() {
                    @Override
                    public void onBitmapFailed() {
                        // If the bitmap cannot be loaded, the same screen opens with MediaHelper.defaultAvatar as the
                        // image. Both paths use the same extras and defaults: did -1, al 1,
                        // pending false.
                        AppNavigator.getInstance().openMutualFriend(activity, intent.getLongExtra("did", -1L), MediaHelper.defaultAvatar,
                                intent.getStringExtra("cu"), intent.getIntExtra("al", 1), intent.getBooleanExtra("pending", false), false,
                                intent.getBooleanExtra("nfr", false));
                    }

                    @Override
                    public void onBitmap(Bitmap bitmap) {
                        AppNavigator.getInstance().openMutualFriend(activity, intent.getLongExtra("did", -1L), bitmap,
                                intent.getStringExtra("cu"), intent.getIntExtra("al", 1), intent.getBooleanExtra("pending", false), false,
                                intent.getBooleanExtra("nfr", false));
                    }
                });
                // The image URL is ServerSync.uploadsUrl followed by the path built from the "ap"
                // extra; the fetch is keyed by the same "did" value as the listener.
                MediaHelper.startBitmapFetch(ServerSync.uploadsUrl + ImageMath.buildImagePath(launchIntent.getStringExtra("ap")), launchIntent.getLongExtra("did", -1L));
            }
        } else {
            // Links that arrive before MediaHelper.readyState is ready are kept and replayed from onContext. Only
            // the newest one is kept; a later intent replaces an earlier one.
            pendingIntent = launchIntent;
        }
    }


    /**
     * Shows the given TabBar in a full-screen overlay on rootLayout. The showing flag keeps the
     * overlay from being added twice, since adding a view that already has a parent throws
     * IllegalStateException.
     */
    public void showTabBar(TabBar tabBarItem) {
        if (tabBar == null) {
            tabBar = new CalendarPopupView(this);
            // 0x80000000 is ARGB black with alpha 0x80 (128 of 255), so the content behind shows
            // through at about half strength.
            tabBar.setBackgroundColor(0x80000000);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabBar.setLayoutParams(params);
        }
        tabBar.setTabBar(tabBarItem);
        CalendarPopupView popup = tabBar;
        ViewGroup root = rootLayout;
        if (!popup.showing) {
            popup.showing = true;
            root.addView(popup);
        }
        // From Lollipop on, a 25dp elevation draws the overlay above its siblings; older versions
        // have no elevation, so a posted task moves it to the end of the child order instead.
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            tabBar.setElevation(config.dp(25));
        } else {
            tabBar.post(new Runnable() {
                @Override
                public void run() {
                    tabBar.bringToFront();
                }
            });
        }
    }

    @Override
    public void onReady() {
        // Any link of this chain may still be missing, for example before the profile tab is
        // built, so each is checked before the avatar is refreshed.
        if (screenController != null && screenController.profileScreen != null && screenController.profileScreen.controller != null) {
            screenController.profileScreen.controller.refreshAvatar();
        }
    }

    @Override
    public void onPurchased() {
        // The flag is saved right away so the next onCreate reads it back; the settings text and
        // the ad view are refreshed only if their screens have been built.
        inAppBought = true;
        SharedPreferences.Editor edit = getSharedPreferences("prefs", MODE_PRIVATE).edit();
        edit.putBoolean("in_app_bought", true);
        Prefs.save(edit, false);
        if (screenController.settingsScreen != null) {
            screenController.settingsScreen.refreshAnalyticsText();
        }
        if (screenController.historyScreen != null) {
            screenController.historyScreen.headerView.leaderboardView.loadAd();
        }
    }

    @Override
    public void onList(ArrayList<Sample> list) {
        switch (screenController.currentTab) {
            case 3:
                if (screenController.historyScreen.headerView != null) {
                    screenController.historyScreen.headerView.updateBadge();
                }
                screenController.historyScreen.sortEvents();
                break;
            case 4:
                if (screenController.dashboardScreen.viewPager != null) {
                    if (screenController.dashboardScreen.modeModel != null) {
                        if (screenController.dashboardScreen.isLastPage()) {
                            screenController.dashboardScreen.loadChart(screenController.dashboardScreen.viewPager.getCurrentItem());
                        }
                    }
                }
                break;
            case 6:
                // For tab 6 each sample's count is looked up as an achievement, and samples
                // without one are skipped.
                TopAchievementsView topBadgesCategory = screenController.profileScreen.controller.getTopBadgesCategory();
                Tile first = null;
                Tile second = null;
                Tile third = null;
                for (Sample sample : list) {
                    Tile achievement = MediaHelper.achievements.findAchievement(sample.count);
                    if (achievement == null) {
                        continue;
                    }
                    // The best candidate is kept per kind: for kinds 2 and 4 the highest sortKey
                    // wins, while kind 5 keeps the last one met in list order. Example: kind-2
                    // achievements with sortKeys 3, 7 and 5 leave first at 7.
                    switch (achievement.kind) {
                        case 2:
                            if (first == null) {
                                first = achievement;
                            } else {
                                if (achievement.sortKey > first.sortKey) {
                                    first = achievement;
                                }
                            }
                            break;
                        case 4:
                            if (second == null) {
                                second = achievement;
                            } else {
                                if (achievement.sortKey > second.sortKey) {
                                    second = achievement;
                                }
                            }
                            break;
                        case 5:
                            third = achievement;
                            break;
                    }
                }
                // A candidate replaces the shown one only if none is shown or its sortKey is
                // higher: with 7 shown, a new 5 is ignored and a new 9 is drawn. The kind-5 slot
                // has no such check and is always replaced. layoutItems runs before bindItem each
                // time.
                if (first != null) {
                    if (topBadgesCategory.firstAchievement == null || first.sortKey > topBadgesCategory.firstAchievement.sortKey) {
                        topBadgesCategory.firstAchievement = first;
                        topBadgesCategory.layoutItems();
                        topBadgesCategory.bindItem(topBadgesCategory.firstAchievement, topBadgesCategory.firstItem);
                    }
                }
                if (second != null) {
                    if (topBadgesCategory.secondAchievement == null || second.sortKey > topBadgesCategory.secondAchievement.sortKey) {
                        topBadgesCategory.secondAchievement = second;
                        topBadgesCategory.layoutItems();
                        topBadgesCategory.bindItem(topBadgesCategory.secondAchievement, topBadgesCategory.secondItem);
                    }
                }
                if (third != null) {
                    topBadgesCategory.thirdAchievement = third;
                    topBadgesCategory.layoutItems();
                    topBadgesCategory.bindItem(topBadgesCategory.thirdAchievement, topBadgesCategory.thirdItem);
                }
                break;
        }
    }

    @Override
    public void onEvent(long timestamp, String username) {
        // Any event that arrives while tab 5 is current hides the timeline screen; the timestamp
        // and username are not read.
        if (screenController.currentTab == 5) {
            screenController.timelineScreen.onHide();
        }
    }

    @Override
    public void onCount(int count) {
        // Only when the dashboard is built, on its last page and in mode 1 does a new count redraw
        // it, with a newly constructed CalendarDate; the count value itself is not read.
        if (screenController != null) {
            if (screenController.dashboardScreen != null && screenController.dashboardScreen.viewPager != null) {
                if (screenController.dashboardScreen.modeModel != null) {
                    if (screenController.dashboardScreen.isLastPage()) {
                        if (screenController.dashboardScreen.modeModel.mode == 1) {
                            screenController.dashboardScreen.showDate(new CalendarDate());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSkuDetails(SkuDetails sku) {
        screenController.settingsScreen.showRemoveAdsPrice(sku);
    }

    @Override
    public void onBackPressed() {
        // Dismissing the popup uses up the back press.
        if (tabBar != null) {
            if (tabBar.showing) {
                tabBar.dismiss();
                return;
            }
        }
        boolean used = false;
        // Tabs 4 to 7 return to the history screen instead of closing; any other tab number ends
        // the activity with finish().
        switch (screenController.currentTab) {
            case 4:
            case 5:
            case 6:
            case 7:
                screenController.showHistory();
                used = true;
                break;
        }
        if (used) {
            return;
        }
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before the window's content is set, which is why these calls
        // come before super.onCreate; calling it later throws AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);

        // Restores the flag written by onPurchased; it is false on a first run.
        inAppBought = getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("in_app_bought", false);

        helper = new PurchaseManager(this, this);

        // Called for its side effect; the returned instance is not kept.
        FirebaseAnalytics.getInstance(this);

        savedState = savedInstanceState;
        screenController = new TabController(this);


        bottomNavView = new BottomNavView(this);
        bottomNavView.setId(R.id.bottom_nav_view);
        bottomNavView.setBackground(new ColorDrawable(Color.WHITE));

        bottomNavView.inflateMenu(R.menu.bottom_navigation_menu);

        // ColorStateList uses the first state set that matches, so the checked entry must come
        // before the empty set, which matches every state and acts as the default.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        // Icons are blue when checked and grey otherwise; the text colors below are the same blue
        // in both states.
        int[] iconColors = new int[]{
                0xFF217FDF,
                0xFF8B8B8B};
        ColorStateList iconColor = new ColorStateList(states, iconColors);
        bottomNavView.setItemIconTintList(iconColor);
        int[] textColors = new int[]{
                0xFF217FDF,
                0xFF217FDF};
        ColorStateList listColor = new ColorStateList(states, textColors);
        bottomNavView.setItemTextColor(listColor);
        bottomNavView.setOnNavigationItemSelectedListener(navListener);

        // The bar is 56dp high and pinned to the bottom of rootLayout; showBottomNav starts its
        // slide from this same 56dp offset.
        int navHeight = config.dp(56);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomNavView.setLayoutParams(params);
        rootLayout.addView(bottomNavView);
        // Stays hidden until showBottomNav is called.
        bottomNavView.setVisibility(View.GONE);


        // The receiver starts with the network state at creation time.
        connectivityReceiver = new ConnectivityReceiver(TokenProvider.isNetworkAvailable(this));
        timeZoneReceiver = new TimezoneChangeReceiver();

        // Handled before the consent logic because the early return below can end onCreate.
        handleLaunchIntent(getIntent());

        // The first three launches only store the launch count. From the fourth launch on, the
        // consent dialog appears unless MediaHelper.isAnalyticsConsentRequested reports true. In that case nothing more is stored and
        // onCreate ends here.
        int count = MediaHelper.getConsentLaunchCount(this) + 1;
        // Example: a stored count of 2 gives 3, which is saved; a stored count of 3 gives 4 and
        // moves to the else branch.
        if (count < 4) {
            SharedPreferences.Editor edit = getSharedPreferences("prefs", MODE_PRIVATE).edit();
            edit.putInt("analytics_consent_launch_count", count);
            Prefs.save(edit, false);
        } else {
            if (MediaHelper.isAnalyticsConsentRequested(this)) {
                return;
            }
            // Both the count and the requested flag are saved before the dialog is shown, so they
            // are written whatever the user later picks.
            SharedPreferences.Editor edit = getSharedPreferences("prefs", MODE_PRIVATE).edit();
            edit.putInt("analytics_consent_launch_count", count);
            Prefs.save(edit, false);

            edit = getSharedPreferences("prefs", MODE_PRIVATE).edit();
            edit.putBoolean("analytics_consent_requested", true);
            Prefs.save(edit, false);

            String title, message, positiveButtonString, negativeButtonString;
            // Buyers see the analytics wording and the others the personalisation choice; both
            // cases use the same two listener classes.
            if (inAppBought) {
                title = getString(R.string.analytics_consent_title);
                message = getString(R.string.analytics_consent_enable_request_message);
                positiveButtonString = getString(R.string.yes_i_agree);
                negativeButtonString = getString(R.string.no_thank_you);
            } else {
                title = getString(R.string.consent_title);
                message = getString(R.string.consent_enable_request_message);
                positiveButtonString = getString(R.string.personalize);
                negativeButtonString = getString(R.string.impersonalize);
            }
            // setCancelable(false) stops back presses and outside taps from closing the dialog, so
            // one of the two buttons must be chosen.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveButtonString, new PositiveDialogListener(this))
                    .setNegativeButton(negativeButtonString, new NegativeDialogListener(this))
                    .create();
            dialog.show();
        }
    }


    /**
     * Builds the five toolbar actions into appBar's fields, each always shown in the bar, and
     * keeps the menu on the toolbar so its items can be changed later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        FriendsToolbar toolbar = appBar;
        toolbar.menu = menu;
        toolbar.friendRequestsItem = menu.add(0, R.id.app_bar_friend_requests, 0, toolbar.activity.getString(R.string.menu_add_friend));
        toolbar.friendRequestsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The friend-request icon is wrapped in a BadgeDrawable with 10dp text, so a count can be
        // drawn over it.
        toolbar.requestsBadge = new BadgeDrawable(toolbar.config.getDrawable(R.drawable.action_friend_request));
        toolbar.requestsBadge.textPaint.setTextSize(toolbar.config.dp(10));
        toolbar.friendRequestsItem.setIcon(toolbar.requestsBadge);
        toolbar.findFriendsItem = menu.add(0, R.id.app_bar_find_friends, 0, toolbar.activity.getString(R.string.find_friends));
        toolbar.findFriendsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.findFriendsItem.setIcon(toolbar.config.getDrawable(R.drawable.add_friend));
        toolbar.shareItem = menu.add(0, R.id.app_bar_share, 0, toolbar.activity.getString(R.string.share));
        toolbar.shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.shareItem.setEnabled(true);
        toolbar.shareItem.setIcon(R.drawable.icon_share);
        toolbar.editNameItem = menu.add(0, R.id.app_bar_edit_name, 0, toolbar.activity.getString(R.string.menu_edit_name));
        toolbar.editNameItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.editNameItem.setIcon(toolbar.config.getDrawable(R.drawable.material_edit_icon));
        toolbar.sendLinkItem = menu.add(0, R.id.app_bar_send_link, 0, toolbar.activity.getString(R.string.menu_send_link));
        toolbar.sendLinkItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.sendLinkItem.setIcon(toolbar.config.getDrawable(R.drawable.icon_invite));
        // visibility requested before the menu existed is applied once here
        boolean[] visibility = toolbar.pendingVisibility;
        if (visibility != null) {
            // Index order is share, friend requests, edit name, find friends, send link, which
            // differs from the order in which the items are added.
            toolbar.shareItem.setVisible(visibility[0]);
            toolbar.friendRequestsItem.setVisible(toolbar.pendingVisibility[1]);
            toolbar.editNameItem.setVisible(toolbar.pendingVisibility[2]);
            toolbar.findFriendsItem.setVisible(toolbar.pendingVisibility[3]);
            toolbar.sendLinkItem.setVisible(toolbar.pendingVisibility[4]);
            toolbar.pendingVisibility = null;
        }
        // Returning true makes the menu show.
        return true;
    }


    @Override
    public void onDestroy() {
        // The shared registry's listeners are cleared and the singleton reference dropped, so no
        // listener held there outlives this activity through it.
        CallbackRegistry callbackRegistry = CallbackRegistry.getInstance();
        callbackRegistry.listeners.clear();
        callbackRegistry.listeners = null;
        CallbackRegistry.instance = null;
        // onPause has normally unregistered already; the flag check prevents a second unregister,
        // and the receiver is then set to null.
        if (timeZoneReceiverRegistered && timeZoneReceiver != null) {
            timeZoneReceiverRegistered = false;
            unregisterReceiver(timeZoneReceiver);
            timeZoneReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.app_bar_edit_name:
                // The name dialog gets a fixed 280 by 160dp window.
                Dialog editNameDialog = new EditUserNameDialog(this, false);
                editNameDialog.getWindow().setLayout(config.dp(280), config.dp(160));
                editNameDialog.show();
                return true;
            case R.id.app_bar_find_friends:
                AppNavigator.getInstance().openFindFriends(this);
                return true;
            case R.id.app_bar_friend_requests:
                // Friend requests open in their own activity with slide-in and slide-out
                // animations.
                startActivity(new Intent(this, FriendRequestsScreenActivity.class),
                        ActivityOptions.makeCustomAnimation(this, R.anim.activity_enter_slide, R.anim.activity_exit_slide).toBundle());
                return true;
            case R.id.app_bar_send_link:
                MediaHelper.friendsStore.shareInvite(this);
                return true;
            case R.id.app_bar_share:
                // After one press the flag stays false until onResume, so further presses in the
                // same resumed period do nothing.
                if (shareEnabled) {
                    shareEnabled = false;

                    // Tab 5 builds the leaderboard image asynchronously: a LoadDataTask runs on
                    // the sync handler's executor and passes its data through a
                    // StepSyncHandler.Request to FriendsShareImage, using the date of the visible
                    // pager page.
                    if (screenController.currentTab == 5) {
                        HistoryScreen controller = screenController.timelineScreen;
                        Toast.makeText(controller.activity, "Generating image ...", Toast.LENGTH_SHORT).show();
                        int timelineMode = controller.tabPager.mode;
                        CalendarDate date = MediaHelper.calendarSource.getDate(timelineMode, controller.placeholderView.getCurrentItem(), 1L);
                        StepSyncHandler worker = MediaHelper.syncHandler;
                        FriendsShareImage shareImage = new FriendsShareImage(controller, date, timelineMode);
                        StepSyncHandler.Request callback = new StepSyncHandler.Request(shareImage);
                        worker.executor.submit(new LoadDataTask(worker, timelineMode, date, callback));
                        AppNavigator.getInstance().logEvent("share_leaderboard");
                    }

                    if (screenController.currentTab == 4) {
                        StatsPanel controller = screenController.dashboardScreen;
                        if (controller.modeModel != null) {
                            Toast.makeText(controller.activity, "Generating image ...", Toast.LENGTH_SHORT).show();
                            Bitmap bmp;
                            ModePagerAdapter adapter = controller.modeModel;
                            // Mode 1 shares one day from its Track; when no Track exists for that
                            // date, 0 steps and 0 distance are drawn with the same time bounds.
                            if (adapter.mode == 1) {
                                MediaHelper.achievements.unlockAchievement(-4);
                                CalendarDate date = MediaHelper.calendarSource.getDate(1, controller.viewPager.getCurrentItem(), 1L);
                                long[] times = MediaHelper.calendarSource.getBounds(date, 1);
                                Track track = MediaHelper.calendarSource.findTrack(date);
                                if (track != null) {
                                    bmp = ShareHelper.drawShareImage(controller.activity, track.steps, track.distance, times);
                                } else {
                                    bmp = ShareHelper.drawShareImage(controller.activity, 0, 0.0F, times);
                                }
                            } else {
                                // Other modes sum the Stats of the visible page, whose time bounds
                                // come from the same mode and page position.
                                int position = controller.viewPager.getCurrentItem();
                                Stats stats = adapter.items.get(position);
                                CalendarSource store = MediaHelper.calendarSource;
                                long[] times = store.getBounds(store.getDate(controller.modeModel.mode, controller.viewPager.getCurrentItem(), 1L), controller.modeModel.mode);
                                bmp = ShareHelper.drawShareImage(controller.activity, stats.sumValues(), stats.sumWeights(), times);
                            }
                            // drawShareImage may return null, and then nothing is shared.
                            if (bmp != null) {
                                ShareHelper.shareImage(controller.activity, bmp);
                            }
                        }
                        AppNavigator.getInstance().logEvent("share_activity");
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Each step here mirrors one in onResume: the static flag, database acquire and release,
        // both login trackers, the connectivity receiver and the timezone receiver.
        sInAppPurchased = false;

        DatabaseManager.getInstance().release();
        FacebookLoginHelper loginHelper = MediaHelper.facebookLogin;
        ProfileTracker tokenTracker = loginHelper.accessTokenTracker;
        boolean tokenTracking = tokenTracker.isTracking();
        // Trackers are stopped only if running, and onResume starts them only if stopped, so each
        // pause and resume pair switches them once.
        if (tokenTracking) {
            tokenTracker.stopTracking();
        }
        AccessTokenTracker profileTracker = loginHelper.profileTracker;
        boolean profileTracking = profileTracker.isTracking();
        if (profileTracking) {
            profileTracker.stopTracking();
        }
        // Matches the register call in onResume; since onPause always follows onResume, the
        // receiver is registered at this point.
        unregisterReceiver(connectivityReceiver);

        if (screenController != null) {
            // The current tab screen, when present, gets onEnter here, while onResume calls
            // onLeave on it.
            if (screenController.getScreen(screenController.currentTab) != null) {
                screenController.getScreen(screenController.currentTab).onEnter();
            }
        }

        if (timeZoneReceiverRegistered && timeZoneReceiver != null) {
            timeZoneReceiverRegistered = false;
            unregisterReceiver(timeZoneReceiver);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 300 opens the gallery picker only if the first permission was granted; an empty
        // result array, which Android delivers when a request is interrupted, counts as a denial.
        if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppNavigator.pickFromGallery(this);
            }
        }

        // Request 100 refreshes the timeline pager whatever the outcome, but location tracking
        // starts only on a grant, and only when the timeline screen exists.
        if (requestCode == 100) {
            boolean granted = grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (screenController.timelineScreen != null) {
                androidx.viewpager.widget.PagerAdapter pagerAdapter = screenController.timelineScreen.tabPager;
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
                if (granted) {
                    AppNavigator.getInstance().startLocationTracking();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sInAppPurchased = true;

        DatabaseManager.getInstance().acquire();
        FacebookLoginHelper loginHelper = MediaHelper.facebookLogin;
        ProfileTracker tokenTracker = loginHelper.accessTokenTracker;
        if (!tokenTracker.isTracking()) {
            tokenTracker.startTracking();
        }
        AccessTokenTracker profileTracker = loginHelper.profileTracker;
        if (!profileTracker.isTracking()) {
            profileTracker.startTracking();
        }
        // Registered on every resume because onPause unregisters it each time.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if (screenController != null) {
            if (screenController.getScreen(screenController.currentTab) != null) {
                screenController.getScreen(screenController.currentTab).onLeave();
            }
            shareEnabled = true;
        }

        // Registers only when not already registered and the receiver exists.
        if (!timeZoneReceiverRegistered) {
            if (timeZoneReceiver != null) {
                timeZoneReceiverRegistered = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.TIMEZONE_CHANGED");
                registerReceiver(timeZoneReceiver, filter);
            }
        }

        int count = 0;
        // The resume count only grows while MediaHelper.isAnalyticsConsentRequested reports true.
        if (MediaHelper.isAnalyticsConsentRequested(this)) {
            count = MediaHelper.getAppResumeCount(this);
            SharedPreferences.Editor edit = getSharedPreferences("prefs", MODE_PRIVATE).edit();
            // The pre-increment stores the new value: a stored 6 becomes 7.
            edit.putInt("ina_app_resume_count", ++count);
            Prefs.save(edit, false);
            if (screenController.historyScreen != null) {
                screenController.historyScreen.headerView.leaderboardView.loadAd();
            }
        }

        SharedPreferences preferences = getSharedPreferences("prefs", MODE_PRIVATE);
        int build_number = preferences.getInt("app_rated_build_number", 0);

        // Read again after the update above. Example: counts 7, 11 and 15 pass, being above 5 and
        // leaving remainder 3 when divided by 4; 3 fails the first test and 8 the second. The
        // stored marker must also be below 27, and the 29 written at the end of this branch blocks
        // later prompts.
        int resumeCount = MediaHelper.getAppResumeCount(this);
        boolean rateApp = (resumeCount > 5 && resumeCount % 4 == 3 && build_number < 27);
        if (rateApp) {
            PackageManager pm = getPackageManager();
            // The named component is passed to AppUtils.enableComponentIfNeeded with the enabled
            // state before the review request starts.
            ComponentName compName = new ComponentName(this.getPackageName(), "com.google.android.play.core.common.PlayCoreDialogWrapperActivity");
            AppUtils.enableComponentIfNeeded(pm, compName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

            // Falls back to the activity itself when no application context is returned.
            Context context = this.getApplicationContext();
            if (context == null) {
                context = this;
            }
            d.f.b.e.a.f.c manager = new d.f.b.e.a.f.c(new d.f.b.e.a.f.g_2(context));
            d.f.b.e.a.f.g_2 reviewService = manager.a;
            d.f.b.e.a.d.f_2 logger = d.f.b.e.a.f.g_2.c;
            logger.b(4, "requestInAppReview (%s)", new Object[]{reviewService.b});
            d.f.b.e.a.h.p task;
            if (reviewService.a == null) {
                logger.b(6, "Play Store app is either not installed or not the official version", new Object[0]);
                com.google.android.play.core.review.e_2 reviewError = new com.google.android.play.core.review.e_2();
                task = new d.f.b.e.a.h.p();
                task.c(reviewError);
            } else {
                d.f.b.e.a.h.m taskSource = new d.f.b.e.a.h.m<>();
                reviewService.a.a(new d.f.b.e.a.f.e_2(reviewService, taskSource, taskSource));
                task = taskSource.a;
            }
            // ReviewCompleteListener gets this activity and the manager built above.
            ReviewCompleteListener listener = new ReviewCompleteListener(this, manager);

            Executor executor = d.f.b.e.a.h.d_2.a;
            task.b.a(new d.f.b.e.a.h.f_2<>(executor, listener));
            task.d();

            // The marker is written right after the request is started, without waiting for the
            // listener, so the prompt is not offered again whatever the request's outcome.
            SharedPreferences.Editor edit = getSharedPreferences("prefs", MODE_PRIVATE).edit();
            edit.putInt("app_rated_build_number", 29);
            Prefs.save(edit, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The database is initialised first, then this activity joins each MediaHelper.dispatcher
        // list; onStop removes the registrations in the same order.
        DatabaseManager.getInstance().init(this);
        MediaHelper.dispatcher.addEventListener(this);
        MediaHelper.dispatcher.addListListener(this);
        MediaHelper.dispatcher.addProgressListener(this, false);
        ListenerDispatcher dispatcher = MediaHelper.dispatcher;
        // The count and timestamp lists are created on first use and hold WeakReferences, so these
        // lists alone do not keep this activity from being garbage collected.
        if (dispatcher.countListeners == null) {
            dispatcher.countListeners = new ArrayList<>();
        }
        dispatcher.countListeners.add(new WeakReference<>(this));
        MediaHelper.dispatcher.addReadyListener(this);
        ListenerDispatcher timestampDispatcher = MediaHelper.dispatcher;
        if (timestampDispatcher.timestampListeners == null) {
            timestampDispatcher.timestampListeners = new ArrayList<>();
        }
        timestampDispatcher.timestampListeners.add(new WeakReference<>(this));
        MediaHelper.dispatcher.addContextListener(this);
    }

    @Override
    public void onStop() {
        MediaHelper.dispatcher.removeEventListener(this);
        MediaHelper.dispatcher.removeListListener(this);
        MediaHelper.dispatcher.removeProgressListener(this);
        ListenerDispatcher dispatcher = MediaHelper.dispatcher;
        WeakReference reference = null;
        // The count list is scanned for the reference whose referent is this activity; if several
        // match, the last one found is removed. The list must exist here, which onStart ensures.
        for (WeakReference candidate : dispatcher.countListeners) {
            if (candidate.get() == this) {
                reference = candidate;
            }
        }
        if (reference != null) {
            dispatcher.countListeners.remove(reference);
        }
        MediaHelper.dispatcher.removeReadyListener(this);
        MediaHelper.dispatcher.removeTimestampListener(this);
        super.onStop();
    }

    @Override
    public void onProgress(int samples, float weight) {
        // Acts only for the visible tab: tab 3 redraws the history header and leaderboard, tab 4
        // refreshes the dashboard when it is on its last page; other tabs ignore the update.
        switch (screenController.currentTab) {
            case 3:
                HomeScreenView header = screenController.historyScreen.headerView;
                if (header != null) {
                    // The header shows running totals from MediaHelper.calendarSource rather than
                    // the samples and weight passed in; those totals are also written to the debug
                    // log.
                    int totalSteps = MediaHelper.calendarSource.getSteps();
                    float totalDistance = MediaHelper.calendarSource.getDistance();
                    MediaHelper.session.saveDebugLog(header.getContext(), totalSteps, totalDistance);
                    SpeedometerView planetView = header.planetView;
                    // Setting the target values and invalidating makes the view redraw toward the
                    // new totals.
                    planetView.toSpeed = totalSteps;
                    planetView.toValue = totalDistance;
                    planetView.invalidate();
                    FriendsTimelineRow leaderboardView = header.leaderboardView;
                    // A null item list or a negative selectedIndex skips the leaderboard update.
                    if (leaderboardView.items != null && leaderboardView.selectedIndex >= 0) {
                        ScoreItem item = leaderboardView.items.get(leaderboardView.selectedIndex);
                        // Adds the new samples to the selected row's steps. With more than one row
                        // the list is re-sorted. A single row only gets its text refreshed.
                        item.steps += samples;
                        if (leaderboardView.items.size() > 1) {
                            Collections.sort(leaderboardView.items, ScoreItem.ORDER);
                            leaderboardView.setItems(leaderboardView.items);
                        } else {
                            // Example: a selected row at 1200 steps that receives 30 samples shows
                            // 1230 in the x_steps text.
                            leaderboardView.currentCell.setSecondaryText(leaderboardView.getContext().getString(R.string.x_steps_lowercase, AppUtils.formatNumber(item.steps)));
                        }
                    }
                    header.updateBadge();
                }
                break;
            case 4:
                if (screenController.dashboardScreen.viewPager != null) {
                    if (screenController.dashboardScreen.modeModel != null) {
                        if (screenController.dashboardScreen.isLastPage()) {
                            // Mode 0 needs no refresh, mode 1 shows the date of the visible page,
                            // and modes 2 to 4 rebuild the current period's stats.
                            switch (screenController.dashboardScreen.modeModel.mode) {
                                case 0:
                                    break;
                                case 1:
                                    CalendarDate date = MediaHelper.calendarSource.getDate(1, screenController.dashboardScreen.viewPager.getCurrentItem(), 1L);
                                    screenController.dashboardScreen.showDate(date);
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    CalendarDate now = new CalendarDate();
                                    // Mode 2 passes the value from AppUtils.getWeekYear as the
                                    // year argument and the other modes pass now.year; all pass
                                    // now.month - 1 and the week from refreshWeekOfYear.
                                    Stats currentStats = MediaHelper.calendarSource.getStats(screenController.dashboardScreen.modeModel.mode, 1L, screenController.dashboardScreen.modeModel.mode == 2
                                            ? AppUtils.getWeekYear(now.year, now.month - 1, now.refreshWeekOfYear()) : now.year, now.month - 1, now.refreshWeekOfYear());
                                    if (screenController.dashboardScreen.modeModel.items != null) {
                                        // The list must hold at least one entry here, as its last
                                        // index is removed without a check.
                                        ArrayList<Stats> items = screenController.dashboardScreen.modeModel.items;
                                        // the last page shows the current period, replace it with fresh stats
                                        items.remove(items.size() - 1);
                                        screenController.dashboardScreen.modeModel.items.add(currentStats);
                                    }
                                    screenController.dashboardScreen.loadChart(screenController.dashboardScreen.viewPager.getCurrentItem());
                                    // Pages are found by a tag equal to their position, compared
                                    // with equals on the boxed Integer; if that page view is not
                                    // built yet, only the chart load above applies.
                                    View page = screenController.dashboardScreen.viewPager.findViewWithTag(screenController.dashboardScreen.viewPager.getCurrentItem());
                                    if (page != null) {
                                        BarChartView barChartView = (BarChartView) page;
                                        barChartView.setDataSet(currentStats.values);
                                    }
                                    break;
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void loadData() {
        // A data load request shows the history screen.
        screenController.showHistory();
    }

    public void showBottomNav() {
        // Made visible first so the animation can be seen; the bar then slides up 56dp, its own
        // height, while fading from transparent to opaque, both over 200ms.
        bottomNavView.setVisibility(View.VISIBLE);
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(bottomNavView, "translationY", config.dp(56), 0f);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(bottomNavView, "alpha", 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slideIn, fadeIn);
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 sends an image picked with a returned URI to cropping as kind 1; code 3 needs
        // only RESULT_OK and sends it as kind 2.
        if (requestCode == 2) {
            if (data != null) {
                Uri uri = data.getData();

                if (resultCode == RESULT_OK && uri != null) {
                    Bitmap bitmap = MediaHelper.loadPickedImage(this, requestCode, resultCode, data);
                    if (bitmap != null) {
                        AppNavigator.getInstance().openCropImage(this, (byte) 1, bitmap);
                    }
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Bitmap bitmap = MediaHelper.loadPickedImage(this, requestCode, resultCode, data);
                if (bitmap != null) {
                    AppNavigator.getInstance().openCropImage(this, (byte) 2, bitmap);
                }
            }
        } else {
            // Code 5 is the goal dial's result; every other code is passed unchanged to
            // MediaHelper.facebookLogin.
            if (requestCode != 5) {
                MediaHelper.facebookLogin.onActivityResult(requestCode, resultCode, data);
            } else if (resultCode == RESULT_OK && screenController.profileScreen != null) {
                // The goal dial's choice goes to the profile tab's card and is saved (onResume shows it).
                screenController.profileScreen.controller.goal = data.getIntExtra("new steps", screenController.profileScreen.controller.goal);
                screenController.profileScreen.controller.saveGoal();
            }
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity takes the same route as the launch intent,
        // including being stored while MediaHelper.readyState is not ready.
        handleLaunchIntent(intent);
    }


    @Override
    public void onPurchaseFailed() {
        // Any exception while building or showing the dialog is swallowed, so a failed purchase
        // cannot crash here. The button's listener is empty because AlertDialog buttons close the
        // dialog on their own.
        try {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.inapp_failed_title))
                    .setMessage(getString(R.string.inapp_failed_text))
                    .setNegativeButton(getString(R.string.inapp_failed_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
            dialog.show();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onTimestamp(long timestamp) {
    }

    @Override
    public void onContext(Context context) {
        // Replays the link stored by handleLaunchIntent, then clears the field.
        if (pendingIntent != null) {
            handleLaunchIntent(pendingIntent);
            pendingIntent = null;
        }
    }
}
