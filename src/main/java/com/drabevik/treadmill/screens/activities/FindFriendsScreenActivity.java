/*
 * Shows a searchable friends list in a SearchLayout, fills it with suggestions from a background
 * FriendSuggestionTask, and keeps it in step with callbacks from the shared
 * MediaHelper.dispatcher. Event callbacks clear the adapter cache and refresh one friend's status,
 * and timestamp callbacks drop a matching entry from the results. Event listening runs between
 * onStart and onStop, while the weak timestamp registration lasts until onDestroy. onResume also
 * applies one pending status update left in AppNavigator and then clears it. A toolbar menu item
 * shares an invite link.
 */
package com.drabevik.treadmill.screens.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.drabevik.treadmill.R;

import app.calendar.SearchCallback;
import app.calendar.SearchLayout;
import app.calendar.model.UserInfo;
import app.imaging.util.MediaHelper;
import app.listeners.ListenerDispatcher;
import app.listeners.TimedEventListener;
import app.listeners.TimestampListener;
import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;
import app.display.DisplayHelper;
import app.sync.FriendSuggestionTask;
import app.sync.ServerSync;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FindFriendsScreenActivity extends BaseToolbarActivity implements TimedEventListener, TimestampListener {
    public SearchLayout friendsView;
    public MenuItem inviteItem;

    /**
     * Keeps the suggestion task from being started twice for this activity instance if loadData
     * runs again.
     */
    public boolean loadStarted;

    //=== [override methods] ===//
    @Override
    public void loadData() {
        DisplayHelper.setBackground(rootLayout, new ColorDrawable(0xfff3f3f3));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        friendsView = new SearchLayout(this, config);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, appBar.getId());
        friendsView.setLayoutParams(params);
        rootLayout.addView(friendsView);


        if (friendsView != null && !loadStarted) {
            loadStarted = true;
            final ServerSync client = MediaHelper.serverSync;
            // Suggestions load on a new thread. SearchCallback receives the results for
            // friendsView, and the view's maxColumns is passed to the task.
            new Thread(new FriendSuggestionTask(client, friendsView.getContext(), friendsView.maxColumns,
                    new SearchCallback(friendsView))).start();
        }

        AppNavigator.getInstance().logEvent("custom_filter");
    }

    @Override
    public void onEvent(final long deviceId, final String updatePath) {
        // Clears the adapter cache, when present, then updates the entry for deviceId with
        // updatePath; nothing happens before the adapter exists.
        if (friendsView != null && friendsView.adapter != null) {
            if (friendsView.adapter.cache != null) {
                friendsView.adapter.cache.clear();
            }
            friendsView.adapter.updateFriendStatus(deviceId, updatePath);
        }
    }

    @Override
    public void onTimestamp(final long id) {
        if (friendsView != null && friendsView.searchItems != null && !friendsView.searchItems.isEmpty()) {
            // Only search mode 0 reacts. The first item whose deviceId equals id is removed and
            // the adapter gets the shortened list, e.g. ids [5, 7, 9] with id 7 leave [5, 9]. No
            // match changes nothing.
            if (friendsView.searchMode == 0) {
                int removeIndex = -1;
                for (int i = 0; i < friendsView.searchItems.size(); i++) {
                    final UserInfo item = friendsView.searchItems.get(i);
                    if (item.deviceId == id) {
                        removeIndex = i;
                        break;
                    }
                }
                if (removeIndex != -1) {
                    friendsView.searchItems.remove(removeIndex);
                    friendsView.adapter.updateResults(friendsView.searchItems);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
        overridePendingTransition(0, R.anim.activity_exit_slide);
    }

    @Override
    public void onDestroy() {
        // The timestamp listener is removed here rather than in onStop, so entries keep being
        // dropped while the screen is stopped.
        MediaHelper.dispatcher.removeTimestampListener(this);
        if (friendsView != null) {
            friendsView.searchEnabled = false;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the window from resizing or panning when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onStart() {
        super.onStart();
        MediaHelper.dispatcher.addEventListener(this);
        final ListenerDispatcher dispatcher = MediaHelper.dispatcher;
        if (dispatcher.timestampListeners == null) {
            dispatcher.timestampListeners = new ArrayList<>();
        }
        // Removing before adding keeps one weak entry per instance when onStart runs again after
        // onStop.
        dispatcher.removeTimestampListener(this);
        dispatcher.timestampListeners.add(new WeakReference<>(this));
    }

    @Override
    public void onStop() {
        MediaHelper.dispatcher.removeEventListener(this);
        super.onStop();
    }

    /**
     * Search is turned off and the keyboard hidden whenever the screen leaves the foreground;
     * onResume turns search back on.
     */
    @Override
    public void onPause() {
        if (friendsView != null) {
            friendsView.searchEnabled = false;
            friendsView.hideKeyboard();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (friendsView != null) {
            friendsView.searchEnabled = true;
            if (friendsView.emptyView != null) {
                friendsView.emptyView.connectPending = false;
            }
            // The pending update kept in AppNavigator is applied only when the id is positive and
            // the adapter exists. Both values are then reset to -1 and null so it runs once; if
            // the adapter is missing, the update is dropped.
            final long userId = AppNavigator.getInstance().lastUpdateTime;
            final String jsonArray = AppNavigator.getInstance().tempPhotoPath;
            if (friendsView.adapter != null && userId > 0) {
                if (friendsView.adapter.cache != null) {
                    friendsView.adapter.cache.clear();
                }
                friendsView.adapter.updateFriendStatus(userId, jsonArray);
            }

            AppNavigator.getInstance().lastUpdateTime = -1;
            AppNavigator.getInstance().tempPhotoPath = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inviteItem = menu.add(0, R.id.app_bar_invite, 0, getString(R.string.invite));
        inviteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        inviteItem.setIcon(config.getDrawable(R.drawable.icon_invite));
        // The listener sits on the app bar itself and reports any other item as not handled. The
        // invite shares a link and logs the event with source "link".
        appBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                if (item.getItemId() != R.id.app_bar_invite) {
                    return false;
                }
                MediaHelper.friendsStore.shareInvite(FindFriendsScreenActivity.this);

                AppNavigator.getInstance().logEventWithParam("friends_invite_sent", "source", "link");

                return true;
            }
        });

        return true;
    }
}
