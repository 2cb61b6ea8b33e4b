/*
 * Builds a white rounded card listing friends side by side: a title at the top left, a loading
 * spinner centered in the card, and a horizontal RecyclerView below the title backed by a
 * FriendAdapter. setFriend writes a friend-count title; setFriends either loads the list and posts
 * ShowFriendsRunnable, which removes the spinner and attaches the adapter, or replaces the spinner
 * with a "no mutual friends" caption. The progress field is shared with ErrorRunnable, and each
 * path nulls it after removing the view so a later path skips the removal.
 */
package app.calendar;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;

import java.util.ArrayList;

import app.feed.FriendAdapter;
import app.calendar.model.Tile;
import app.calendar.model.UserProfile;
import app.util.AppUtils;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;

public class FriendsPanel extends RelativeLayout {
    public final FriendAdapter adapter;
    public boolean expanded;
    public Tile friend;
    public boolean hideProgress;
    /**
     * Non-null only while the spinner is in the layout.
     */
    public ProgressBar progress;
    public final RecyclerView recyclerView;
    public DisplayHelper resources;
    public TextView title;
    public boolean pinned;

    /**
     * The adapter is attached only here, so the list shows nothing before the first non-empty
     * setFriends; scrolling to position 0 starts each new list at its first item.
     */
    class ShowFriendsRunnable implements Runnable {
        ShowFriendsRunnable() {
        }

        public void run() {
            if (FriendsPanel.this.progress != null) {
                FriendsPanel.this.progress.setVisibility(4);
                FriendsPanel.this.removeView(FriendsPanel.this.progress);
                FriendsPanel.this.progress = null;
            }
            FriendsPanel.this.recyclerView.setAdapter(FriendsPanel.this.adapter);
            FriendsPanel.this.recyclerView.scrollToPosition(0);
        }
    }

    public FriendsPanel(Context context, DisplayHelper resources, boolean hideProgress) {
        super(context);
        this.resources = resources;
        int corner = resources.dp(5);
        // Every corner gets the same 5 dp radius for the outer rounded rectangle, with no inner
        // cutout.
        float[] radii = new float[]{(float) corner, (float) corner, (float) corner, (float) corner, (float) corner, (float) corner, (float) corner, (float) corner, (float) corner};
        ShapeDrawable sh = new ShapeDrawable(new RoundRectShape(radii, null, null));
        sh.getPaint().setColor(-1);
        DisplayHelper.setBackgroundDrawable(this, sh);
        int margin = resources.dp(3);
        this.title = new TextView(getContext());
        this.title.setId(DeviceInfo.generateViewId());
        this.title.setTypeface(AppUtils.getRegularTypeface(getContext()));
        this.title.setSingleLine();
        this.title.setEllipsize(TextUtils.TruncateAt.END);
        this.title.setPadding(0, margin, 0, margin);
        this.title.setTextColor(-9342607);
        resources.setTextSizeSp(this.title, 18);
        LayoutParams tvTitleParams = new LayoutParams(-2, -2);
        // Rules 10 and 9 align the title with the panel's top and left edges.
        tvTitleParams.addRule(10, -1);
        tvTitleParams.addRule(9, -1);
        tvTitleParams.leftMargin = resources.dp(10);
        this.title.setLayoutParams(tvTitleParams);
        addView(this.title);
        if (!this.hideProgress) {
            this.progress = new ProgressBar(getContext());
            LayoutParams pbParams = new LayoutParams(-2, -2);
            // Rule 13 centers the spinner in the panel.
            pbParams.addRule(13, -1);
            this.progress.setLayoutParams(pbParams);
            addView(this.progress);
        }
        // Orientation 0 makes the list scroll horizontally, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 0, false);
        this.adapter = new FriendAdapter(getContext(), resources, hideProgress);
        // From here margin is 6 dp: 6 dp on three sides of the list and 12 dp below it.
        margin *= 2;
        this.recyclerView = new RecyclerView(getContext(), null);
        this.recyclerView.setLayoutManager(layoutManager);
        LayoutParams plParams = new LayoutParams(-2, -2);
        // Rule 3 places the list below the title, using the id generated for the title above.
        plParams.addRule(3, this.title.getId());
        plParams.setMargins(margin, margin, margin, margin * 2);
        this.recyclerView.setLayoutParams(plParams);
        addView(this.recyclerView);
    }

    /**
     * The title shows friend.friendsCount as the friend count.
     */
    public void setFriend(Tile friend) {
        this.friend = friend;
        this.title.setText(getContext().getString(R.string.friends_count, friend.friendsCount));
    }

    /**
     * Ignores a null list. Any other call first empties the adapter and notifies it, so the
     * previous friends never stay visible. A list of 3 sets the mutual-friends title to 3 and
     * hands that list itself to the adapter; an empty list leaves the title as it was and shows
     * the caption instead.
     */
    public void setFriends(ArrayList<UserProfile> friends) {
        if (friends != null) {
            this.adapter.items = new ArrayList<>();
            this.adapter.notifyDataSetChanged();
            if (friends.size() > 0) {
                this.title.setText(getContext().getString(R.string.mutual_friends_count, friends.size()));
                this.adapter.items = friends;
                // Posted to the RecyclerView so the adapter is attached on a later UI-thread turn.
                this.recyclerView.post(new ShowFriendsRunnable());
                return;
            }
            if (this.progress != null) {
                this.progress.setVisibility(4);
                removeView(this.progress);
                this.progress = null;
            }
            TextView tvCaption = new TextView(getContext());
            tvCaption.setId(DeviceInfo.generateViewId());
            tvCaption.setTypeface(AppUtils.getRegularTypeface(getContext()));
            tvCaption.setSingleLine();
            tvCaption.setEllipsize(TextUtils.TruncateAt.END);
            tvCaption.setTextColor(-9342607);
            tvCaption.setText(getContext().getString(R.string.no_mutual_friends));
            this.resources.setTextSizeSp(tvCaption, 24);
            LayoutParams tvTitleParams = new LayoutParams(-2, -2);
            tvTitleParams.addRule(13, -1);
            tvCaption.setLayoutParams(tvTitleParams);
            addView(tvCaption);
        }
    }
}
