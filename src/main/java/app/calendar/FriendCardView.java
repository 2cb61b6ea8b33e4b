/*
 * Builds one friend suggestion card: a circular avatar with name and activity level above a single
 * action button whose label, colors and click handler follow the friendship state. bindEntry
 * stores the UserInfo, starts loadAvatar and picks the button state; the inner click listeners
 * send, cancel or confirm requests through MediaHelper.serverSync and then swap the button to its
 * next state. The busy flag lets only one invite or cancel request run per card, and loadingAvatar
 * with reloadPending collapse overlapping avatar loads into one follow-up load. Tapping the avatar
 * opens either the full profile or the mutual-friend screen.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.purchase.CallbackRegistry;
import app.fitness.FriendsOfFriendsThread;
import app.imaging.BitmapConsumer;
import app.imaging.BitmapResultListener;
import app.imaging.ImageMath;
import app.imaging.KeyedFileSaveCallback;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.sync.ServerSync;
import app.sync.ServerSync.BooleanCallback;
import app.calendar.model.Tile;
import app.calendar.model.UserInfo;
import app.util.AppUtils;
import app.display.DisplayHelper;

public class FriendCardView extends LinearLayout {

    /**
     * Confirms an incoming request: the stored friend record is set to state 1, saved, confirmed
     * on the server and its event replaced, then the button is locked into the disabled "friends"
     * look with no click handler, so a second tap cannot confirm again.
     */
    class AcceptRequestListener implements View.OnClickListener {
        AcceptRequestListener() {
        }

        public void onClick(View v) {
            Tile tile = MediaHelper.friendsStore.findByRemoteId(FriendCardView.this.entry.deviceId);
            tile.state = 1;
            AppUtils.updateUser(tile);
            MediaHelper.serverSync.confirmFriendRequest(FriendCardView.this.getContext(), tile);
            MediaHelper.steps.replaceEvent(tile.localId);
            FriendCardView.this.actionButton.setText(FriendCardView.this.getContext().getString(R.string.friends));
            FriendCardView.this.actionButton.setEnabled(false);
            FriendCardView.this.actionButton.setTextColor(-10571008);
            FriendCardView.this.actionButton.setOnClickListener(null);
            DisplayHelper.setBackgroundDrawable(FriendCardView.this.actionButton, FriendCardView.this.resources.drawable(R.drawable.button_profile_inactive));
        }
    }

    
    /**
     * Sends a friend request for entry.deviceId; while busy is set further taps are ignored, and
     * the button stays disabled at half alpha until the server answers.
     */
    class InviteRequestListener implements View.OnClickListener {
        InviteRequestListener() {
        }

        public void onClick(View v) {
            if (!FriendCardView.this.busy) {
                FriendCardView.this.busy = true;
                FriendCardView.this.actionButton.setEnabled(false);
                FriendCardView.this.actionButton.setAlpha(0.5f);
                AppNavigator.getInstance().logEventWithParam("friends_invite_sent", "source", "auto_complete");
                MediaHelper.serverSync.sendFriendRequest(FriendCardView.this.getContext(), FriendCardView.this.entry.deviceId, new BooleanCallback() {

                    class InviteResultRunnable implements Runnable {
                        private final boolean success;

                        InviteResultRunnable(boolean success) {
                            this.success = success;
                        }

                        public void run() {
                            // On success, rebinding with requestSent set turns the button into
                            // "pending". On failure the button is enabled again at full alpha.
                            if (this.success) {
                                FriendCardView.this.entry.requestSent = true;
                                FriendCardView.this.bindEntry(FriendCardView.this.entry);
                                CallbackRegistry.getInstance().listeners.clear();
                            } else {
                                FriendCardView.this.actionButton.setEnabled(true);
                                FriendCardView.this.actionButton.setAlpha(1.0f);
                            }
                        }
                    }

                    // Clears busy but keeps the button disabled; the final look is set in
                    // InviteResultRunnable, posted to the view so the widget changes run on the UI
                    // thread.
                    public void onResult(boolean success) {
                        FriendCardView.this.busy = false;
                        FriendCardView.this.actionButton.setEnabled(false);
                        FriendCardView.this.actionButton.setAlpha(0.5f);
                        FriendCardView.this.post(new InviteResultRunnable(success));
                    }
                });
            }
        }
    }

    
    /**
     * Withdraws a pending request: like the invite path it sets busy and dims the button until the
     * answer arrives, but CallbackRegistry listeners are cleared right after the request is
     * issued, without waiting for it.
     */
    class CancelInviteListener implements View.OnClickListener {
        CancelInviteListener() {
        }

        public void onClick(View v) {
            if (!FriendCardView.this.busy) {
                FriendCardView.this.busy = true;
                FriendCardView.this.actionButton.setEnabled(false);
                FriendCardView.this.actionButton.setAlpha(0.5f);
                MediaHelper.serverSync.cancelFriendRequest(FriendCardView.this.getContext(), FriendCardView.this.entry.deviceId, new BooleanCallback() {

                    class CancelResultRunnable implements Runnable {
                        CancelResultRunnable() {
                        }

                        /**
                         * Restores the invite state whatever the server reported: busy and
                         * requestSent are reset and inviteListener is put back, so the next tap
                         * sends a fresh request.
                         */
                        public void run() {
                            FriendCardView.this.actionButton.setEnabled(true);
                            FriendCardView.this.actionButton.setAlpha(1.0f);
                            FriendCardView.this.busy = false;
                            FriendCardView.this.entry.requestSent = false;
                            FriendCardView.this.actionButton.setText(FriendCardView.this.getContext().getString(R.string.invite));
                            FriendCardView.this.actionButton.setTextColor(AppUtils.createColorStateList(-14978856, -1));
                            DisplayHelper.setBackgroundDrawable(FriendCardView.this.actionButton, AppUtils.createPressedStateDrawable(FriendCardView.this.resources.drawable(R.drawable.button_profile_invite_normal), FriendCardView.this.resources.drawable(R.drawable.button_profile_invite_pressed)));
                            FriendCardView.this.actionButton.setOnClickListener(FriendCardView.this.inviteListener);
                        }
                    }

                    public void onResult(boolean success) {
                        FriendCardView.this.actionButton.post(new CancelResultRunnable());
                    }
                });
                CallbackRegistry.getInstance().listeners.clear();
            }
        }
    }

    /**
     * Handles taps on the avatar badge; searchLayout may be null, in which case no keyboard is
     * hidden.
     */
    private class CardClickHandler implements View.OnClickListener {
        private final FriendCardView card;
        private final SearchLayout searchLayout;

        

        /**
         * Forwards a bitmap loaded from the cache to openProfile, so the cached-thumbnail path and
         * the load path end in the same navigation.
         */
        private class AvatarCallback implements BitmapConsumer {
            private final CardClickHandler handler;

            AvatarCallback(CardClickHandler cardClickHandler) {
                this.handler = cardClickHandler;
            }

            public void onBitmapReady(Bitmap overlay) {
                this.handler.openProfile(overlay);
            }
        }


        CardClickHandler(FriendCardView friendCardView, SearchLayout searchLayout) {
            this.card = friendCardView;
            this.searchLayout = searchLayout;
        }

        /**
         * Uses entry.thumbnail when loadAvatar has already set it; otherwise the avatar is loaded
         * through MediaHelper.loadCachedBitmap keyed by deviceId and the profile opens once the
         * bitmap arrives.
         */
        public void onClick(View v) {
            if (this.searchLayout != null) {
                this.searchLayout.hideKeyboard();
            }
            Bitmap thumbnail = this.card.entry.thumbnail;
            if (thumbnail == null) {
                MediaHelper.loadCachedBitmap(this.card.getContext(), this.card.entry.avatarPath, new AvatarCallback(this), this.card.entry.deviceId);
            } else {
                openProfile(thumbnail);
            }
        }

        /**
         * Does nothing unless there is an entry with a positive deviceId. A stored friend in state
         * 1 or 4 gets the full profile screen, except the user's own record, which opens nothing;
         * every other user, also when friendsStore is null, gets the mutual-friend screen with the
         * bitmap, name, activity level and requestSent flag.
         */
        private void openProfile(Bitmap bitmap) {
            if (this.card.entry != null && this.card.entry.deviceId > 0) {
                Tile tile = MediaHelper.friendsStore != null ? MediaHelper.friendsStore.findByRemoteId(this.card.entry.deviceId) : null;
                if (MediaHelper.friendsStore != null && tile != null && (tile.state == 1 || tile.state == 4)) {
                    if (tile.remoteId != MediaHelper.friendsStore.getSelfFriend().remoteId) {
                        AppNavigator.getInstance().openProfile(this.card.getContext(), tile.remoteId);
                    }
                } else {
                    AppNavigator.getInstance().openMutualFriend(this.card.getContext(), this.card.entry.deviceId, bitmap, this.card.entry.name, this.card.entry.activityLevel, this.card.entry.requestSent, true);
                }
            }
        }
    }

    /**
     * Currently bound user; loadAvatar's listener and every click handler read it when they run,
     * not when they were created.
     */
    public UserInfo entry;
    /**
     * True while an invite or cancel request is in flight; both of those listeners ignore taps
     * while it is set.
     */
    public boolean busy;
    public final TextView actionButton;
    /**
     * The three listeners are created once per card and swapped onto actionButton by bindEntry and
     * the result runnables.
     */
    public View.OnClickListener acceptListener = new AcceptRequestListener();

    public View.OnClickListener inviteListener = new InviteRequestListener();

    public View.OnClickListener cancelListener = new CancelInviteListener();
    /**
     * True from the start of a load until its listener runs; for a download that covers the whole
     * network fetch.
     */
    public boolean loadingAvatar;
    public final DisplayHelper resources;
    /**
     * Set when loadAvatar is called during a running load; the finishing load then starts one more
     * load with the current entry's path and id. Binding A, then B and C while A downloads sets it
     * once, and after A's result a single load for C follows.
     */
    public boolean reloadPending;

    /**
     * Delivers the avatar through resultListener either at once, for the placeholder or a cached
     * file, or later after a download, in which case the method returns early.
     */
    public final void loadAvatar(final String avatarPath, final long deviceId) {
        if (this.loadingAvatar) {
            this.reloadPending = true;
            return;
        }
        this.loadingAvatar = true;
        final BitmapResultListener resultListener = new BitmapResultListener() {
            
            // Runs at the end of every load path: stores the bitmap as entry.thumbnail for
            // CardClickHandler, shows it in the badge, clears loadingAvatar and then starts any
            // pending reload.
            public void onBitmapResult(Bitmap overlay, long originator) {
                BadgeImageView preview = (BadgeImageView) FriendCardView.this.findViewById(R.id.auto_complete_info);
                // originator is the deviceId the load was started for; if the card has since been
                // rebound to another user, a circular placeholder replaces the stale picture.
                if (FriendCardView.this.entry.deviceId != originator) {
                    overlay = MediaHelper.toCircle(MediaHelper.placeholderBitmap);
                }
                FriendCardView.this.entry.thumbnail = overlay;
                preview.setImage(overlay);
                FriendCardView.this.loadingAvatar = false;
                if (FriendCardView.this.reloadPending) {
                    FriendCardView.this.reloadPending = false;
                    FriendCardView.this.loadAvatar(FriendCardView.this.entry.avatarPath, FriendCardView.this.entry.deviceId);
                }
            }
        };
        FileInputStream fis;
        Bitmap avatar;
        // A null or empty avatarPath always yields the placeholder, with no lookup or download.
        if (avatarPath == null || avatarPath.length() <= 0) {
            avatar = MediaHelper.placeholderBitmap;
        } else {
            Context context = getContext();
            File cache = context.getCacheDir();
            int i;
            String[] names = cache.list();
            int length = names.length;
            boolean found = false;
            // Avatars are cached under the avatarPath as the file name inside the app cache
            // directory.
            for (i = 0; i < length; i++) {
                // Scanning stops at the first cache entry whose name equals avatarPath.
                if (avatarPath.equals(names[i])) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Not cached yet: download it and deliver the result through the listener
                MediaHelper.dispatcher.addBitmapRequest(deviceId, new KeyedFileSaveCallback(cache, avatarPath, resultListener, deviceId));
                // The download URL is ServerSync.uploadsUrl followed by the path ImageMath builds
                // from avatarPath; the dispatcher request registered just before is keyed by the
                // same deviceId.
                MediaHelper.startBitmapFetch(ServerSync.uploadsUrl + ImageMath.buildImagePath(avatarPath), deviceId);
                // Returns with loadingAvatar still true, so later calls only set reloadPending
                // until the download calls back.
                return;
            }
            File avatarFile = new File(cache, avatarPath);
            fis = null;
            try {
                fis = new FileInputStream(avatarFile);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
            // Decodes the whole cached file into one bitmap; the stream is closed right after.
            avatar = BitmapFactory.decodeStream(fis);
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Cached and placeholder results reach the same listener synchronously, before loadAvatar
        // returns.
        resultListener.onBitmapResult(avatar, deviceId);
    }

    /**
     * Rebinds the card: starts the avatar load, fills name and activity level, then picks one
     * button state in fixed priority: friends, confirm, pending, me, invite. Confirm, pending and
     * invite set their own listener and pressed-state background and return; friends and me fall
     * through to clear the listener and show the inactive background.
     */
    public void bindEntry(UserInfo entry) {
        this.entry = entry;
        loadAvatar(entry.avatarPath, entry.deviceId);
        BadgeImageView view = (BadgeImageView) findViewById(R.id.auto_complete_info);
        view.setPrimaryText(entry.name);
        view.setSecondaryText(AppUtils.getActivityLevelName(getContext(), entry.activityLevel));
        // True when the card shows the signed-in user's own record.
        boolean synced = entry.deviceId == MediaHelper.friendsStore.getSelfFriend().remoteId;
        boolean sent = entry.requestSent;
        // Same as (isCached || entry.acceptedYou) && !entry.deletedYou.
        boolean alreadyFriends = !((!FriendsOfFriendsThread.isCached(entry.deviceId) && !entry.acceptedYou) || entry.deletedYou);
        // Confirm is offered only when requestSent is false and FriendsOfFriendsThread finds the
        // deviceId among the active friends.
        boolean canConfirm = sent ? false : FriendsOfFriendsThread.containsFriend(entry.deviceId, MediaHelper.friendsStore.getActiveFriends());
        // Without an avatarPath the button is hidden (8 is GONE).
        if (entry.avatarPath != null) {
            this.actionButton.setVisibility(0);
            this.actionButton.setAlpha(1.0f);
            // Because this check comes first, a user who is already a friend shows "friends" even
            // while requestSent is still true.
            if (alreadyFriends) {
                this.actionButton.setText(getContext().getString(R.string.friends));
                this.actionButton.setEnabled(false);
                this.actionButton.setTextColor(-10571008);
            } else if (canConfirm) {
                this.actionButton.setText(getContext().getString(R.string.confirm));
                this.actionButton.setEnabled(true);
                this.actionButton.setTextColor(AppUtils.createColorStateList(-10571008, -1));
                this.actionButton.setOnClickListener(this.acceptListener);
                DisplayHelper.setBackgroundDrawable(this.actionButton, AppUtils.createPressedStateDrawable(this.resources.drawable(R.drawable.button_profile_confirm_normal), this.resources.drawable(R.drawable.button_profile_confirm_pressed)));
                return;
            } else if (sent) {
                this.actionButton.setText(getContext().getString(R.string.pending));
                this.actionButton.setEnabled(true);
                this.actionButton.setTextColor(AppUtils.createColorStateList(-31744, -1));
                this.actionButton.setOnClickListener(this.cancelListener);
                DisplayHelper.setBackgroundDrawable(this.actionButton, AppUtils.createPressedStateDrawable(this.resources.drawable(R.drawable.button_profile_pending_normal), this.resources.drawable(R.drawable.button_profile_pending_pressed)));
                return;
            } else if (synced) {
                this.actionButton.setText(getContext().getString(R.string.me));
                this.actionButton.setEnabled(false);
                this.actionButton.setTextColor(AppUtils.createColorStateList(-14978856, -1));
            } else {
                this.actionButton.setText(getContext().getString(R.string.invite));
                this.actionButton.setEnabled(true);
                this.actionButton.setTextColor(AppUtils.createColorStateList(-14978856, -1));
                this.actionButton.setOnClickListener(this.inviteListener);
                DisplayHelper.setBackgroundDrawable(this.actionButton, AppUtils.createPressedStateDrawable(this.resources.drawable(R.drawable.button_profile_invite_normal), this.resources.drawable(R.drawable.button_profile_invite_pressed)));
                return;
            }
            this.actionButton.setOnClickListener(null);
            DisplayHelper.setBackgroundDrawable(this.actionButton, this.resources.drawable(R.drawable.button_profile_inactive));
            return;
        }
        this.actionButton.setVisibility(8);
        this.actionButton.setEnabled(false);
    }

    /**
     * Builds the fixed 105 x 145 dp vertical card; host supplies the DisplayHelper and is kept by
     * the avatar's click handler for hiding the keyboard. The badge id auto_complete_info is what
     * bindEntry and loadAvatar look up later.
     */
    public FriendCardView(SearchLayout host) {
        super(host.getContext());
        this.resources = host.getRes();
        setLayoutParams(new LayoutParams(this.resources.dp(105), this.resources.dp(145)));
        setOrientation(1);
        DisplayHelper.setBackgroundDrawable(this, this.resources.drawable(R.drawable.f_friend_bg));
        int margin = this.resources.dp(3);
        BadgeImageView.Options config = new BadgeImageView.Options();
        config.centered = true;
        config.imageSize = this.resources.dp(45);
        config.primaryTextColor = -13456132;
        config.primaryTextSize = 14;
        config.secondaryTextSize = 12;
        config.secondaryTextColor = -7960954;
        config.textMargin = this.resources.dp(1);
        BadgeImageView preview = new BadgeImageView(getContext(), config);
        preview.setId(R.id.auto_complete_info);
        LayoutParams info_lp = new LayoutParams(-2, -2);
        // With margin at 3 dp the badge gets 6 dp left, 12 dp top, 3 dp right and 9 dp bottom;
        // gravity 1 centers it horizontally.
        info_lp.setMargins(margin * 2, margin * 4, margin, margin * 3);
        info_lp.gravity = 1;
        preview.setLayoutParams(info_lp);
        addView(preview);
        preview.setOnClickListener(new CardClickHandler(this, host));
        this.actionButton = new TextView(getContext());
        this.actionButton.setId(R.id.auto_complete_button);
        this.actionButton.setTextColor(-13456132);
        this.actionButton.setTypeface(AppUtils.getRegularTypeface(getContext()));
        this.actionButton.setSingleLine();
        this.actionButton.setEllipsize(TextUtils.TruncateAt.END);
        this.actionButton.setPadding(margin, 0, margin, 0);
        this.actionButton.setGravity(1);
        this.actionButton.setMaxWidth(this.resources.dp(100));
        // Starts with the invite background; bindEntry replaces it once an entry is bound.
        DisplayHelper.setBackgroundDrawable(this.actionButton, this.resources.drawable(R.drawable.button_profile_invite_normal));
        this.resources.setTextSizeSp(this.actionButton, 14);
        LayoutParams ll = new LayoutParams(-2, -2);
        ll.gravity = 1;
        // 12 dp below the button and 3 dp above it.
        ll.bottomMargin = margin * 4;
        ll.topMargin = margin;
        this.actionButton.setLayoutParams(ll);
        addView(this.actionButton);
    }
}
