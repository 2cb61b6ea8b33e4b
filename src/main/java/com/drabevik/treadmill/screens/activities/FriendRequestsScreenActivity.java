/*
 * Lists the entries returned by MediaHelper.friendsStore.getActiveFriends in a RecyclerView, or a
 * centred message when there are none. Every path that can change the data ends in refreshList:
 * resume, dispatcher events and setting callbacks. Setting callbacks carry a JSON array whose
 * entries name users by "did". A bitmap request is queued for each, and the list is refreshed
 * again as each image arrives. Between onStart and onStop the activity is registered on
 * MediaHelper.dispatcher as an event listener and, through a weak reference, as a setting
 * listener.
 */
package com.drabevik.treadmill.screens.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;

import app.calendar.model.Tile;
import app.feed.FriendRequestAdapter;
import app.imaging.util.MediaHelper;
import app.listeners.BitmapListener;
import app.listeners.ListenerDispatcher;
import app.listeners.SettingListener;
import app.listeners.TimedEventListener;
import app.report.listeners.BaseToolbarActivity;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestsScreenActivity extends BaseToolbarActivity implements TimedEventListener, SettingListener {
    public RecyclerView requestsList;
    public FriendRequestAdapter requestsAdapter;
    public TextView emptyText;
    //=== [override methods] ===//
    @Override
    public void loadData() {
        // The adapter starts with the current list; refreshList replaces it later.
        requestsList = new RecyclerView(this, null);
        requestsAdapter = new FriendRequestAdapter(this, MediaHelper.friendsStore.getActiveFriends());
        requestsList.setAdapter(requestsAdapter);
        requestsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, appBar.getId());
        requestsList.setLayoutParams(params);
        rootLayout.addView(requestsList);

        // Sits over the list area in the same root layout; refreshList shows exactly one of the
        // two views.
        emptyText = new TextView(this);
        emptyText.setText(R.string.no_more_requests);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setTypeface(AppUtils.getRegularTypeface(this));
        emptyText.setTextColor(0xff32acfc);
        emptyText.setEllipsize(TextUtils.TruncateAt.END);
        config.setTextSize(emptyText, 22);

        final RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.leftMargin = textParams.rightMargin = config.dp(30);
        emptyText.setLayoutParams(textParams);
        rootLayout.addView(emptyText);

        refreshList();
    }

    /**
     * When the list is empty only visibility changes, so the adapter keeps its previous list
     * behind the hidden RecyclerView.
     */
    public void refreshList() {
        final ArrayList<Tile> requestsArray = MediaHelper.friendsStore.getActiveFriends();
        if (requestsArray.size() > 0) {
            requestsList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            requestsAdapter.requests = requestsArray;
            requestsAdapter.notifyDataSetChanged();
        }
        else {
            requestsList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
        overridePendingTransition(0, R.anim.activity_exit_slide);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.friend_requests));
    }

    @Override
    public void onStart() {
        super.onStart();
        MediaHelper.dispatcher.addEventListener(this);
        final ListenerDispatcher dispatcher = MediaHelper.dispatcher;
        if (dispatcher.settingListeners == null) {
            dispatcher.settingListeners = new ArrayList<>();
        }
        // onStop must remove the entry added here, so each start is paired with a stop.
        dispatcher.settingListeners.add(new WeakReference<>(this));
    }

    @Override
    public void onStop() {
        MediaHelper.dispatcher.removeEventListener(this);
        final ListenerDispatcher dispatcher = MediaHelper.dispatcher;
        // Scans every entry and removes only the last one whose referent is this activity; entries
        // of other listeners stay.
        WeakReference reference = null;
        for (WeakReference listenerRef : dispatcher.settingListeners) {
            if (listenerRef.get() == this) {
                reference = listenerRef;
            }
        }
        if (reference != null) {
            dispatcher.settingListeners.remove(reference);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // refreshList dereferences requestsList and emptyText, so it is skipped until loadData has
        // created them.
        if (requestsList != null) {
            refreshList();
        }
    }

    @Override
    public void onEvent(final long deviceId, final String updatePath) {
        refreshList();
    }

    @Override
    public void onSetting(final Context context, final String eventName, final boolean isPublic) {
        try {
            // eventName is parsed as a JSON array of objects with an int "did". A bitmap request
            // is queued for each entry, and each arriving bitmap refreshes the list; failures do
            // nothing. A parse error or a missing "did" stops the loop at that entry, leaving
            // earlier requests queued, and the list is refreshed either way.
            final JSONArray array = new JSONArray(eventName);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject json = array.getJSONObject(i);
                final int did = json.getInt("did");
                MediaHelper.dispatcher.addBitmapRequest(did, new BitmapListener() {
                    @Override
                    public void onBitmap(final Bitmap bitmap) {
                        refreshList();
                    }

                    @Override
                    public void onBitmapFailed() {

                    }
                });
            }
        }
        catch (JSONException ignored) {
        }
        refreshList();
    }
}
