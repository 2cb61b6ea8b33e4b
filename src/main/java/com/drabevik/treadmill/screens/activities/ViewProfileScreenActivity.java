/*
 * Builds a screen that compares the current user with one friend, who is chosen by the long extra
 * "did" of the launching intent. onCreate creates the scroll container, the content layout and the
 * header, and sets up a shared-element enter transition when the "se" extra is present. It then
 * calls loadData, which stacks the other rows below the header with RelativeLayout BELOW rules
 * keyed by view ids and ends by calling loadFromIntent. loadFromIntent fills the rows from the
 * MediaHelper stores. It defers itself through a context listener until all ready states report
 * ready, and it runs again on onNewIntent and onContext. Dispatcher listeners, registered in
 * onStart and removed in onStop, drive onEvent and onFileSaved, which update the
 * friends-of-friends list, the last message and the toolbar chat button.
 */
package com.drabevik.treadmill.screens.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import app.sync.ResultCallback;
import app.listeners.ContextListener;
import app.listeners.FileSavedListener;
import app.listeners.TimedEventListener;
import app.treadmill.db.LoadLastMessageTask;
import app.treadmill.db.MessageStore;
import app.calendar.model.Tile;
import app.calendar.model.UserProfile;
import app.calendar.model.Record;
import app.report.listeners.BaseToolbarActivity;
import app.report.listeners.RefreshChartRunnable;
import app.calendar.ErrorRunnable;
import app.calendar.FriendsPanel;
import app.calendar.ProfileClickListener;
import app.calendar.CalendarPopupView;
import app.calendar.RoundImageView;
import app.calendar.ToggleScrollView;
import app.calendar.ProfileLayout;
import app.calendar.CompoundAdView;
import app.calendar.ProfileHeaderView;
import app.calendar.BadgesListener;
import app.calendar.BadgeListUpdater;
import app.calendar.FriendsToolbar;
import app.imaging.BitmapCallback;
import app.feed.FriendAdapter;
import app.fitness.FriendsOfFriendsThread;
import app.navigation.AppNavigator;
import app.imaging.util.MediaHelper;
import app.util.AppUtils;
import app.layout.LayoutHelper;
import app.common.Prefs;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that shows a comparison between current user and his friend.
 */
public class ViewProfileScreenActivity extends BaseToolbarActivity implements
        TimedEventListener, FileSavedListener, ContextListener {
    /**
     * Displays last message from chat with friend.
     */
    public class LastMessageView extends RelativeLayout {
        /**
         * These three child views are public so that onFileSaved in the enclosing activity can
         * write into them directly, without going through refreshLastMessage.
         */
        public final RoundImageView avatar;
        public final TextView nameText;
        public final TextView messageText;
        /**
         * Friend whose chat is previewed; loadFromIntent assigns it just before calling
         * refreshLastMessage, and onResume only refreshes once it is non-null.
         */
        public Tile user;

        /**
         * Lays out a fixed row: the avatar pinned left, the reply icon pinned right, and a
         * vertical name/message column stretched between them by RIGHT_OF and LEFT_OF rules.
         */
        public LastMessageView(Context context) {
            super(context);
            // The background swaps from a white rounded shape to a second colored rounded shape
            // while pressed, both with 5 dp corners, so the whole row acts as a button for the
            // click listener set in loadData.
            DisplayHelper.setBackground(this, AppUtils.createPressedStateDrawable(AppUtils
                    .createRoundedDrawable(Color.WHITE, config.dp(5)),
                    AppUtils.createRoundedDrawable(0xFFFF8400, config.dp(5))));
            avatar = new RoundImageView(getContext());
            // A generated id is required because the text column's RIGHT_OF rule refers to
            // avatar.getId(); without it the rule would have no anchor.
            avatar.setId(DeviceInfo.generateViewId());
            avatar.setImage(MediaHelper.defaultAvatar);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(config.dp(56), config.dp(56));
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = config.dp(10);
            avatar.setLayoutParams(params);
            this.addView(avatar);
            final ImageView reply = new ImageView(getContext());
            // Same reason as the avatar id: the text column's LEFT_OF rule refers to this icon's
            // id.
            reply.setId(DeviceInfo.generateViewId());
            reply.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            reply.setImageDrawable(config.getDrawable(R.drawable.icon_reply));
            final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.addRule(RelativeLayout.CENTER_VERTICAL);
            params2.rightMargin = config.dp(10);
            reply.setLayoutParams(params2);
            this.addView(reply);
            final LinearLayout linear = new LinearLayout(getContext());
            linear.setOrientation(LinearLayout.VERTICAL);
            final RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Between the two rules the column can never grow under the avatar or the reply icon,
            // so long text is ellipsized instead of overlapping them.
            params3.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
            params3.addRule(RelativeLayout.LEFT_OF, reply.getId());
            params3.addRule(RelativeLayout.CENTER_VERTICAL);
            params3.leftMargin = params3.rightMargin = config.dp(10);
            linear.setLayoutParams(params3);
            this.addView(linear);
            nameText = new TextView(getContext());
            nameText.setPadding(config.dp(1), config.dp(1), 0, config.dp(1));
            nameText.setTextColor(0xFF448AFF);
            nameText.setTypeface(AppUtils.getRegularTypeface(getContext()));
            // Single line with end ellipsis keeps the name to one row inside the fixed 80 dp
            // height the row gets in loadData.
            nameText.setSingleLine();
            nameText.setEllipsize(TextUtils.TruncateAt.END);
            // Starts empty; the callback in refreshLastMessage or onFileSaved fills it.
            nameText.setText("");
            LayoutHelper.setTextSizeAndLayout(config, nameText, 18,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linear.addView(nameText);
            messageText = new TextView(getContext());
            messageText.setPadding(config.dp(1), 0, config.dp(1), config.dp(1));
            messageText.setTextColor(0xFF000000);
            messageText.setTypeface(AppUtils.getRegularTypeface(getContext()));
            messageText.setSingleLine();
            messageText.setEllipsize(TextUtils.TruncateAt.END);
            LayoutHelper.setTextSizeAndLayout(config, messageText, 14,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linear.addView(messageText);
        }

        /**
         * Starts LoadLastMessageTask on a new thread for the friend's chat and hands it a
         * callback. The callback hides or fills this row and the "messages" label. Every call
         * starts a separate thread, and onResume calls it again on each resume.
         */
        public void refreshLastMessage() {
            // Requires user to be set first, since it is dereferenced at once. The friend's
            // remoteId is the chat key here, the same value used by openChat and compared in
            // onFileSaved.
            final long id = user.remoteId;
            final MessageStore.MessageCallback callback = new MessageStore.MessageCallback() {
                @Override
                public void onMessagesLoaded(final List<Record> records,
                                             final long nextTimestamp) {
                    // The view changes are posted to this view's queue, so they run on the UI
                    // thread whichever thread delivers onMessagesLoaded.
                    LastMessageView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            // The label is a sibling that loadData adds to the same content layout
                            // under this id, so it is looked up through the parent. The null
                            // checks cover a parent that does not contain it.
                            final View label = ((View) getParent())
                                    .findViewById(R.id.view_profile_screen_messages_label);
                            // An empty result hides both this row and its label; a later non-empty
                            // result shows them again in the other branch.
                            if (records.isEmpty()) {
                                LastMessageView.this.setVisibility(View.GONE);
                                if (label != null) {
                                    label.setVisibility(View.GONE);
                                }
                            } else {
                                LastMessageView.this.setVisibility(View.VISIBLE);
                                if (label != null) {
                                    label.setVisibility(View.VISIBLE);
                                }
                                // Only the first record of the list is shown; nextTimestamp is not
                                // used here.
                                final Record record = records.get(0);
                                messageText.setText(record.text);
                                // The sender is looked up by the record's senderId. When no
                                // user matches, the current user's name is shown instead.
                                Tile user = MediaHelper.friendsStore.findByRemoteId(record.senderId);
                                if (user == null) {
                                    user = MediaHelper.friendsStore.getSelfFriend();
                                }
                                nameText.setText((user != null ? user.name : null));
                                user = MediaHelper.friendsStore.findByRemoteId(record.senderId);
                                if (user == null) {
                                    user = MediaHelper.friendsStore.getSelfFriend();
                                }
                                // The avatar gets the sender's image, or the current user's image
                                // as a fallback, and null when neither lookup returns a user.
                                avatar.setImage((user != null ? user.getImage() : null));
                            }
                        }
                    });
                }
            };
            final Object lock = MessageStore.dbLock;
            // The callback above is the only link back to this view; the task receives just the
            // chat id and the callback.
            new Thread(new LoadLastMessageTask(id, callback)).start();
        }
    }

    /**
     * A three-column card: the current user's badge fills the left half, a center column holds a
     * divider, an optional icon and a caption, and the friend's badge fills the right half. mode 2
     * selects distance texts; the constructor treats every other value as steps, while bindBadge
     * only queries for modes 1 and 2.
     */
    public class CompareBadgesView extends LinearLayout {
        /**
         * The badge image size in dp. bindBadge converts the same value to pixels and uses it as
         * the width and height for loading the achievement bitmap.
         */
        public byte imageSizeDp = 100;
        /**
         * Left-side badge, filled with the current user's achievement by bindBadge; friendBadge
         * below is the right-side counterpart.
         */
        public CompoundAdView myBadge;
        public CompoundAdView friendBadge;
        /**
         * Kept so loadFromIntent can pass the same mode back into bindBadge for both badges of
         * this card.
         */
        public int mode;

        /**
         * loadIcon may be null, and then the center column has only the divider and the caption;
         * loadData passes an icon for the steps card and null for the distance card.
         */
        public CompareBadgesView(final Context context, final int id,
                          final Drawable loadIcon, final int mode) {
            super(context);
            this.mode = mode;
            setId(id);
            setOrientation(LinearLayout.HORIZONTAL);
            DisplayHelper.setBackground(this, AppUtils.createRoundedDrawable(Color.WHITE, config.dp(5)));
            final RelativeLayout myLayout = new RelativeLayout(context);
            // Width 0 with weight 0.5 on both side columns splits whatever width the center column
            // leaves equally between the two badges.
            final LinearLayout.LayoutParams params = new LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0.5F);
            myLayout.setLayoutParams(params);
            this.addView(myLayout);
            final int margin = config.dp(8);
            final CompoundAdView.Options myBadgeOptions = new CompoundAdView.Options();
            myBadgeOptions.centered = (true);
            myBadgeOptions.imageSize = (config.dp(imageSizeDp));
            myBadgeOptions.primaryTextColor = (0xFF32ACFC);
            myBadgeOptions.primaryTextSize = (16);
            myBadgeOptions.secondaryTextColor = (0xFF868686);
            myBadgeOptions.secondaryTextSize = (13);
            myBadgeOptions.textMargin = (0);
            myBadgeOptions.strokeWidth = (config.dp(3));
            myBadgeOptions.margin = (0);
            myBadgeOptions.addPadding = (false);
            myBadgeOptions.strokePadding = (config.dp(2));
            // Both the option and the explicit call start the stroke in the no-badge color;
            // bindBadge replaces it with the achievement's color once a result arrives.
            myBadgeOptions.strokeColor = (ContextCompat.getColor(context, R.color.color_stroke_no_badge));
            myBadgeOptions.image = (MediaHelper.placeholderBitmap);
            myBadge = new CompoundAdView(getContext(), myBadgeOptions);
            myBadge.setImageStrokeColor(ContextCompat.getColor(context, R.color.color_stroke_no_badge));
            myBadge.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
            // Until an achievement loads, the primary text is the category name (distance for mode
            // 2, steps otherwise) and the secondary text says there is no badge yet.
            myBadge.setPrimaryText(getContext().getString((mode == 2 ? R.string.distance : R.string.steps_upper_case)));
            myBadge.setSecondaryText(getContext().getString(R.string.no_badge_yet));
            // A fixed 140 dp height keeps both badges the same size whatever their texts, and
            // parentHeight below depends on it.
            final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, config.dp(140));
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Vertical margins are twice the horizontal one; parentHeight below adds them in.
            params2.setMargins(margin, margin * 2, margin, margin * 2);
            myBadge.setLayoutParams(params2);
            myLayout.addView(myBadge);
            // Height of the middle column: the badge's top and bottom margins (margin * 2 each)
            // plus its height. Example: margin 16 and badge height 280 give 16 * 4 + 280 = 344.
            // The divider below fills this height.
            final int parentHeight = margin * 4 + params2.height;
            final RelativeLayout handLayout = new RelativeLayout(getContext());
            final View line = new View(getContext());
            DisplayHelper.setBackground(line, new ColorDrawable(0xFFF3F3F3));
            final RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    config.dp(1), ViewGroup.LayoutParams.MATCH_PARENT);
            params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            line.setLayoutParams(params3);
            handLayout.addView(line);
            // The icon's top margin is a quarter of the column height minus the icon's own height,
            // floored at zero. Example: parentHeight 344 and an icon 60 px tall give 86 - 60 = 26;
            // an icon 100 px tall gives -14, which becomes 0.
            if (loadIcon != null) {
                final ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                image.setImageDrawable(loadIcon);
                final RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params4.topMargin = Math.max(0, parentHeight / 4 - loadIcon.getIntrinsicHeight());
                image.setLayoutParams(params4);
                handLayout.addView(image);
            }
            // For a mode other than 1 or 2 the caption stays empty, although the badges still show
            // the steps texts.
            String label = "";
            if (mode == 1) {
                label = getContext().getString(R.string.steps_upper_case);
            } else if (mode == 2) {
                label = getContext().getString(R.string.distance);
            }
            final int textMargin = config.dp(5);
            final TextView caption = new TextView(getContext());
            caption.setText(label);
            caption.setTypeface(AppUtils.getRegularTypeface(getContext()));
            caption.setSingleLine();
            caption.setMaxWidth(config.dp(100));
            caption.setEllipsize(TextUtils.TruncateAt.END);
            caption.setTextColor(0xFF32ACFC);
            caption.setPadding(0, textMargin, 0, textMargin);
            caption.setGravity(Gravity.CENTER);
            DisplayHelper.setBackground(caption, config.getDrawable(R.drawable.badge_compare_round));
            config.setTextSize(caption, 16);
            final RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                    config.dp(100), ViewGroup.LayoutParams.WRAP_CONTENT);
            params5.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The caption sits at parentHeight / 3.5, truncated to an int. Example: 344 / 3.5 =
            // 98.28, so the top margin is 98 px.
            params5.topMargin = (int) (parentHeight / 3.5F);
            caption.setLayoutParams(params5);
            handLayout.addView(caption);
            // The center column gets parentHeight explicitly, so the MATCH_PARENT divider inside
            // it spans the full card height next to the two badges.
            final LinearLayout.LayoutParams params6 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, parentHeight);
            params6.gravity = Gravity.CENTER_VERTICAL;
            handLayout.setLayoutParams(params6);
            this.addView(handLayout);
            final RelativeLayout friendLayout = new RelativeLayout(context);
            final LinearLayout.LayoutParams params7 = new LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0.5F);
            friendLayout.setLayoutParams(params7);
            this.addView(friendLayout);
            final CompoundAdView.Options friendBadgeOptions = new CompoundAdView.Options();
            friendBadgeOptions.centered = (true);
            friendBadgeOptions.imageSize = (config.dp(imageSizeDp));
            friendBadgeOptions.primaryTextColor = (0xFFFF8400);
            friendBadgeOptions.primaryTextSize = (16);
            friendBadgeOptions.secondaryTextColor = (0xFF868686);
            friendBadgeOptions.secondaryTextSize = (13);
            friendBadgeOptions.textMargin = (0);
            friendBadgeOptions.strokeWidth = (config.dp(3));
            friendBadgeOptions.addPadding = (false);
            friendBadgeOptions.margin = (0);
            friendBadgeOptions.strokePadding = (config.dp(2));
            friendBadgeOptions.strokeColor = (ContextCompat.getColor(context, R.color.color_stroke_no_badge));
            friendBadgeOptions.image = MediaHelper.placeholderBitmap;
            // Built with the same options as myBadge except the primary text color, so the two
            // sides differ only by color.
            friendBadge = new CompoundAdView(context, friendBadgeOptions);
            friendBadge.setPrimaryText(getContext().getString((mode == 2 ? R.string.distance : R.string.steps_upper_case)));
            friendBadge.setSecondaryText(getContext().getString(R.string.no_badge_yet));
            friendBadge.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
            final RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, config.dp(140));
            params8.addRule(RelativeLayout.CENTER_IN_PARENT);
            params8.setMargins(margin, margin * 2, margin, margin * 2);
            friendBadge.setLayoutParams(params8);
            friendLayout.addView(friendBadge);
        }

        /**
         * Asks MediaHelper.syncHandler for the user's achievement, keyed by localId plus a
         * per-mode number (2 for steps, 4 for distance). On a non-null result it sets the title,
         * the value text and the stroke color, then loads the achievement image. A null result
         * leaves the placeholder texts, and modes other than 1 or 2 issue no query.
         */
        public final void bindBadge(final Tile user, final CompoundAdView badge, final int mode) {
            // Despite its name, this is the badge image size in pixels, used below as both the
            // width and the height of the requested bitmap.
            final int margin = config.dp(imageSizeDp);
            if (mode == 1) {
                MediaHelper.syncHandler.queryAchievement(new ResultCallback() {
                    @Override
                    public void onResult(final Object o) {
                        if (o != null) {
                            // The result arrives as Object and is cast to the workout Tile type;
                            // any other type would throw a ClassCastException here.
                            final app.model.workout.Tile achievement = (app.model.workout.Tile) o;
                            badge.setPrimaryText(achievement.title);
                            final int sortKey = achievement.sortKey;
                            // The steps count is passed into the x_steps string as sortKey
                            // followed by a space, so the format string decides where the number
                            // goes.
                            badge.setSecondaryText(getContext().getString(R.string.x_steps, sortKey + " "));
                            badge.setImageStrokeColor(achievement.resolveColor(getContext()));
                            // The bitmap is fetched by achievementId at the badge size, and the
                            // callback swaps it into the badge's round image.
                            MediaHelper.loadBitmapInto(getContext(), badge, new BitmapCallback() {
                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap) {
                                    badge.setRoundImage(bitmap);
                                }
                            }, achievement.achievementId, margin, margin, false);
                        }
                    }
                }, user.localId, 2);
            } else if (mode == 2) {
                MediaHelper.syncHandler.queryAchievement(new ResultCallback() {
                    @Override
                    public void onResult(Object o) {
                        if (o != null) {
                            final app.model.workout.Tile achievement = (app.model.workout.Tile) o;
                            badge.setPrimaryText(achievement.title);
                            // For the distance card, sortKey is shown through the shared distance
                            // formatter instead of the steps string.
                            badge.setSecondaryText(AppUtils.formatDistance(ViewProfileScreenActivity.this, achievement.sortKey,
                                    false, 0, true));
                            badge.setImageStrokeColor(achievement.resolveColor(getContext()));
                            MediaHelper.loadBitmapInto(getContext(), badge, new BitmapCallback() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap) {
                                    badge.setRoundImage(bitmap);
                                }
                            }, achievement.achievementId, margin, margin, false);
                        }
                    }
                }, user.localId, 4);
            }
        }
    }

    /**
     * Created in onCreate with the view_profile_screen_cpv id; the comparison view in loadData is
     * positioned below it by that id.
     */
    public ProfileLayout header;
    public ToggleScrollView scrollContainer;
    public RelativeLayout contentLayout;
    /**
     * The four value fields are assigned only by createComparisonRow, so they stay null until
     * loadData has run.
     */
    public TextView myStepsValue;
    public TextView friendStepsValue;
    public TextView myDistanceValue;
    public TextView friendDistanceValue;
    public ProfileHeaderView comparisonView;
    public TextView myLabel;
    public TextView friendLabel;
    /**
     * onBackPressed dismisses this panel first when it is showing.
     */
    public CalendarPopupView sidePanel;
    /**
     * The friend being viewed. loadFromIntent sets it, and the delete dialog clears it before
     * finishing, so the click handlers and onResume check it for null.
     */
    public Tile profileUser;
    /**
     * Also written by onFileSaved, so its texts can come either from the database load or from a
     * saved-file event.
     */
    public LastMessageView messageView;
    public FriendsPanel friendsView;
    public TextView activeSinceLabel;
    public TextView deleteButton;
    public CompareBadgesView stepsBadges;
    public CompareBadgesView distanceBadges;

    /**
     * Adds every row below the header as a chain of BELOW rules: comparison view, labels, steps
     * row, distance row, steps badges, distance badges, messages label, message row, friends
     * panel, "active since" label and the delete button. It then binds them with loadFromIntent.
     * onCreate must already have created header, scrollContainer and contentLayout.
     */
    @Override
    public void loadData() {
        final int margin = config.dp(12);
        (comparisonView = new ProfileHeaderView(
                scrollContainer,
                contentLayout,
                header,
                config)).setId(R.id.view_profile_screen_comparison);
        final RelativeLayout.LayoutParams comparisonParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        comparisonParams.addRule(RelativeLayout.BELOW, R.id.view_profile_screen_cpv);
        // The negative top margin pulls the comparison view 100 dp up, so that it overlaps the
        // bottom of the header.
        comparisonParams.topMargin = -config.dp(100);
        comparisonView.setLayoutParams(comparisonParams);
        contentLayout.addView(comparisonView);

        final LinearLayout labelsLayout = new LinearLayout(this);
        labelsLayout.setOrientation(LinearLayout.HORIZONTAL);
        labelsLayout.setId(R.id.view_profile_screen_labels);
        final RelativeLayout.LayoutParams labelsParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each row anchors to the id of the row above it, so changing an id here means changing
        // the matching BELOW rule of the next row.
        labelsParams.addRule(RelativeLayout.BELOW, R.id.view_profile_screen_comparison);
        labelsParams.rightMargin = margin;
        labelsParams.leftMargin = labelsParams.rightMargin;
        labelsLayout.setLayoutParams(labelsParams);
        contentLayout.addView(labelsLayout);

        final int textMargin = config.dp(5);

        myLabel = new TextView(this);
        myLabel.setMaxLines(2);
        myLabel.setTypeface(AppUtils.getRegularTypeface(this));
        myLabel.setPadding(0, textMargin, 0, textMargin);
        myLabel.setTextColor(0xFF32ACFC);
        myLabel.setMaxWidth(config.dp(180));
        // Left and right gravity mirror the two users across the card: the current user on the
        // left and the friend on the right, matching the value and badge columns below.
        myLabel.setGravity(Gravity.LEFT);
        config.setTextSize(myLabel, 14);
        final LinearLayout.LayoutParams myLabelParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5F);
        myLabel.setLayoutParams(myLabelParams);
        labelsLayout.addView(myLabel);

        friendLabel = new TextView(this);
        friendLabel.setMaxLines(2);
        friendLabel.setTypeface(AppUtils.getRegularTypeface(this));
        friendLabel.setPadding(0, textMargin, 0, textMargin);
        friendLabel.setTextColor(0xFFFF8400);
        friendLabel.setMaxWidth(config.dp(180));
        friendLabel.setGravity(Gravity.RIGHT);
        config.setTextSize(friendLabel, 14);
        final LinearLayout.LayoutParams friendLabelParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5F);
        friendLabel.setLayoutParams(friendLabelParams);
        labelsLayout.addView(friendLabel);
        // Type 1 makes createComparisonRow assign the steps value fields; the call below with type
        // 2 assigns the distance fields.
        final View stepsRow = createComparisonRow(
                1,
                R.id.view_profile_screen_comparison_steps,
                R.drawable.compare_steps);
        final RelativeLayout.LayoutParams stepsParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        stepsParams.addRule(RelativeLayout.BELOW, R.id.view_profile_screen_labels);
        stepsParams.rightMargin = margin;
        stepsParams.leftMargin = stepsParams.rightMargin;
        stepsRow.setLayoutParams(stepsParams);
        contentLayout.addView(stepsRow);
        // Moves the header to the end of the child order so that it is drawn above the comparison
        // view and rows that the negative margin made overlap it.
        header.bringToFront();


        final View distanceRow = createComparisonRow(
                2,
                R.id.view_profile_screen_comparison_distance,
                R.drawable.compare_distance);
        final RelativeLayout.LayoutParams distanceParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        distanceParams.addRule(RelativeLayout.BELOW, R.id.view_profile_screen_comparison_steps);
        distanceParams.topMargin = textMargin;
        distanceParams.rightMargin = margin;
        distanceParams.leftMargin = distanceParams.rightMargin;
        distanceRow.setLayoutParams(distanceParams);
        contentLayout.addView(distanceRow);


        // Only the steps card gets the center icon; the distance card passes null.
        stepsBadges = new CompareBadgesView(this, R.id.view_profile_screen_steps_badges,
                config.getDrawable(R.drawable.compare_badges), 1);
        final RelativeLayout.LayoutParams stepsBadgesParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        stepsBadgesParams.addRule(RelativeLayout.BELOW, R.id.view_profile_screen_comparison_distance);
        stepsBadgesParams.topMargin = textMargin;
        stepsBadgesParams.rightMargin = margin;
        stepsBadgesParams.leftMargin = stepsBadgesParams.rightMargin;
        stepsBadges.setLayoutParams(stepsBadgesParams);
        contentLayout.addView(stepsBadges);

        distanceBadges = new CompareBadgesView(this, R.id.view_profile_screen_distance_badges,
                null, 2);
        final RelativeLayout.LayoutParams distanceBadgesParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        distanceBadgesParams.addRule(RelativeLayout.BELOW, R.id.view_profile_screen_steps_badges);
        distanceBadgesParams.rightMargin = margin;
        distanceBadgesParams.leftMargin = distanceBadgesParams.rightMargin;
        distanceBadges.setLayoutParams(distanceBadgesParams);
        contentLayout.addView(distanceBadges);


        final TextView messageLabel = new TextView(this);
        // LastMessageView.refreshLastMessage finds this label by its id to hide or show it
        // together with the row.
        messageLabel.setId(R.id.view_profile_screen_messages_label);
        messageLabel.setSingleLine();
        messageLabel.setTypeface(AppUtils.getRegularTypeface(this));
        messageLabel.setTextColor(0xFF717171);
        messageLabel.setText(getString(R.string.messages));
        config.setTextSize(messageLabel, 14);
        final RelativeLayout.LayoutParams messageLabelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        messageLabelParams.addRule(RelativeLayout.BELOW, R.id.view_profile_screen_distance_badges);
        messageLabelParams.leftMargin = config.dp(10) + margin;
        messageLabelParams.topMargin = textMargin;
        messageLabel.setLayoutParams(messageLabelParams);
        contentLayout.addView(messageLabel);

        (messageView = new LastMessageView(this)).setId(R.id.view_profile_screen_message);
        // Opens the chat keyed by the friend's remoteId, the same id the last-message load uses;
        // it does nothing before a friend is bound.
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profileUser != null) {
                    AppNavigator.getInstance().openChat(ViewProfileScreenActivity.this, profileUser.remoteId, false);
                }
            }
        });
        final RelativeLayout.LayoutParams messageViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, config.dp(80));
        messageViewParams.addRule(RelativeLayout.BELOW, R.id.view_profile_screen_messages_label);
        messageViewParams.rightMargin = margin;
        messageViewParams.leftMargin = messageViewParams.rightMargin;
        messageViewParams.topMargin = textMargin;
        messageView.setLayoutParams(messageViewParams);
        contentLayout.addView(messageView);
        // loadFromIntent, which runs at the end of this method, applies the same level rule and
        // also shows the row again when the level is positive.
        if (profileUser != null && profileUser.level <= 0) {
            messageView.setVisibility(View.GONE);
        }

        friendsView = new FriendsPanel(this, config, true);
        friendsView.setId(R.id.view_profile_screen_f_friends);
        friendsView.setMinimumHeight(config.dp(125));
        final RelativeLayout.LayoutParams friendsParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sits below the message row even when that row is GONE; RelativeLayout then places it at
        // the gone row's position.
        friendsParams.addRule(RelativeLayout.BELOW, R.id.view_profile_screen_message);
        friendsParams.rightMargin = margin;
        friendsParams.leftMargin = friendsParams.rightMargin;
        friendsParams.topMargin = textMargin;
        friendsView.setLayoutParams(friendsParams);
        contentLayout.addView(friendsView);


        activeSinceLabel = new TextView(this);
        activeSinceLabel.setId(R.id.view_profile_screen_active_since);
        activeSinceLabel.setTypeface(AppUtils.getRegularTypeface(this), Typeface.BOLD);
        activeSinceLabel.setTextColor(0xFF717171);
        activeSinceLabel.setGravity(Gravity.CENTER);
        config.setTextSize(activeSinceLabel, 18);
        activeSinceLabel.setLineSpacing(0, 1.2F);
        final RelativeLayout.LayoutParams activeSinceParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        activeSinceParams.addRule(RelativeLayout.BELOW, R.id.view_profile_screen_f_friends);
        activeSinceParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        activeSinceParams.setMargins(0, config.dp(8), 0, config.dp(8));
        activeSinceLabel.setLayoutParams(activeSinceParams);
        contentLayout.addView(activeSinceLabel);

        deleteButton = new TextView(this);
        deleteButton.setId(R.id.view_profile_screen_delete);
        deleteButton.setText(getString(R.string.delete_friend));
        deleteButton.setTypeface(AppUtils.getRegularTypeface(this));
        config.setTextSize(deleteButton, 18);
        // Text color and background both switch in the pressed state, so the label stays readable
        // on the pressed background.
        deleteButton.setTextColor(AppUtils.createColorStateList(0xFFDB0016, Color.WHITE));
        deleteButton.setGravity(Gravity.CENTER);
        final Drawable normalDrawable = config.getDrawable(R.drawable.button_delete_friend_normal);
        DisplayHelper.setBackground(deleteButton, AppUtils.createPressedStateDrawable(
                normalDrawable,
                config.getDrawable(R.drawable.button_delete_friend_pressed)));
        final RelativeLayout.LayoutParams deleteButtonParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteButtonParams.addRule(RelativeLayout.BELOW, R.id.view_profile_screen_active_since);
        deleteButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        deleteButtonParams.setMargins(0, config.dp(10), 0, config.dp(15));
        deleteButton.setLayoutParams(deleteButtonParams);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profileUser != null) {
                    // The dialog needs a bound friend, because its message includes the friend's
                    // name.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ViewProfileScreenActivity.this);
                    builder.setTitle(ViewProfileScreenActivity.this.getString(R.string.attention));
                    builder.setMessage(getString(R.string.delete_friend_message, profileUser.name));
                    // The positive button only dismisses; the removal is wired to the negative
                    // button below.
                    builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.delete_friend_remove_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Marks the user with state 3, saves it, deletes the user's records,
                            // asks the server sync to pull data, then clears profileUser and
                            // finishes the screen. The null check protects against a second tap
                            // after the field is cleared.
                            if (profileUser != null) {
                                profileUser.state = 3;
                                AppUtils.updateUser(profileUser);
                                MediaHelper.syncHandler.deleteRecords(ViewProfileScreenActivity.this, profileUser);
                                MediaHelper.serverSync.pullData(ViewProfileScreenActivity.this, null);
                                profileUser = null;
                                ViewProfileScreenActivity.this.finish();
                            }
                        }
                    });
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    builder.setCancelable(false);
                    builder.create().show();
                }
            }
        });
        contentLayout.addView(deleteButton);
        // Throws IllegalStateException if the activity has no intent or the intent does not name a
        // known friend.
        loadFromIntent(getIntent());
    }

    /**
     * Builds one 56 dp tall card: the current user's value on the left, a center column with a
     * divider and the icon, and the friend's value on the right. type 1 stores the two value views
     * in the steps fields, and any other type stores them in the distance fields. The returned
     * layout carries the given id for the BELOW rules.
     */
    public final View createComparisonRow(final int type, final int id, final int icon) {
        final LinearLayout layout = new LinearLayout(this);
        layout.setId(id);
        DisplayHelper.setBackground(layout, AppUtils.createRoundedDrawable(Color.WHITE, config.dp(5)));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final TextView valueText = new TextView(this);
        valueText.setPadding(config.dp(10), 0, 0, 0);
        valueText.setTextColor(0xFF32ACFC);
        valueText.setTypeface(AppUtils.getRegularTypeface(this));
        valueText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        valueText.setSingleLine();
        valueText.setEllipsize(TextUtils.TruncateAt.END);
        valueText.setMaxWidth(config.dp(180));
        config.setTextSize(valueText, 22);
        final int height = config.dp(56);
        final LinearLayout.LayoutParams valueTextParams = new LinearLayout.LayoutParams(
                0, height, 0.5F);
        valueText.setLayoutParams(valueTextParams);
        layout.addView(valueText);
        // The icon sits over the divider, centered in the middle column, whose width wraps the
        // icon.
        final Drawable image = config.getDrawable(icon);
        final RelativeLayout handLayout = new RelativeLayout(this);
        final View line = new View(this);
        DisplayHelper.setBackground(line, new ColorDrawable(0xFFF3F3F3));
        final RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                config.dp(1), ViewGroup.LayoutParams.MATCH_PARENT);
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        line.setLayoutParams(params3);
        handLayout.addView(line);
        final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height);
        final ImageView handView = new ImageView(this);
        handView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        handView.setImageDrawable(image);
        final RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params7.addRule(RelativeLayout.CENTER_IN_PARENT);
        handView.setLayoutParams(params7);
        handLayout.addView(handView);
        handLayout.setLayoutParams(params2);
        layout.addView(handLayout);
        final TextView friendValue = new TextView(this);
        friendValue.setPadding(0, 0, config.dp(10), 0);
        friendValue.setTextColor(0xFFFF8400);
        friendValue.setTypeface(AppUtils.getRegularTypeface(this));
        friendValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        friendValue.setSingleLine();
        friendValue.setEllipsize(TextUtils.TruncateAt.END);
        friendValue.setMaxWidth(config.dp(180));
        config.setTextSize(friendValue, 22);
        final LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                0, height, 0.5F);
        friendValue.setLayoutParams(params4);
        layout.addView(friendValue);
        if (type == 1) {
            myStepsValue = valueText;
            this.friendStepsValue = friendValue;
        } else {
            myDistanceValue = valueText;
            this.friendDistanceValue = friendValue;
        }
        return layout;
    }

    /**
     * Binds every section to the friend named by the "did" extra. When the MediaHelper states are
     * not all ready, it registers as a context listener and returns, and onContext then calls it
     * again with getIntent(). After the friend checks pass, it fills the labels, values, badges,
     * message row, friends panel and "active since" text, and updates the viewed-profiles list and
     * the chat button.
     */
    public final void loadFromIntent(final Intent intent) {
        if (intent == null) {
            throw new IllegalStateException("Intent can't be null!");
        }
        if (!MediaHelper.readyState.allStatesReady()) {
            MediaHelper.dispatcher.addContextListener(this);
            return;
        }
        // The label text is "you", a newline, then the activity level name. Both spans run from
        // the newline to the end, so only the second line is shrunk to 0.75 size and recolored.
        // Example: in "You\nLight" the spans cover offsets 3 to 9.
        final String myLabelValue = getString(R.string.you) + "\n"
                + AppUtils.getActivityLevelName(this,
                MediaHelper.friendsStore.getSelfFriend().activityLevel);
        final SpannableString spannable = new SpannableString(myLabelValue);
        spannable.setSpan(new RelativeSizeSpan(0.75F),
                myLabelValue.indexOf("\n"), myLabelValue.length(), 0);
        spannable.setSpan(new ForegroundColorSpan(0xFF717171),
                myLabelValue.indexOf("\n"), myLabelValue.length(), 0);
        myLabel.setText(spannable);
        // A missing extra reads as -1 and throws, so a friend whose id is really -1 cannot be
        // opened this way.
        final long friendId = intent.getLongExtra("did", -1L);
        if (friendId == -1L) {
            throw new IllegalStateException("Invalid user id!");
        }
        // The friend must already be in friendsStore; an unknown id throws instead of showing an
        // empty screen.
        final Tile friend = MediaHelper.friendsStore.findByRemoteId(friendId);
        if (friend == null) {
            throw new IllegalStateException("Such an user doesn't exists!");
        }
        profileUser = friend;
        // The message row is shown only for a friend with level above 0, and hidden again when the
        // new friend's level is 0 or lower.
        if (messageView != null) {
            if (friend.level <= 0) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
            }
        }
        getSupportActionBar().setTitle(friend.name);
        header.setImageBitmap(friend.getImage());
        header.setFriend(friend);
        final String friendLabelText = friend.name + "\n"
                + AppUtils.getActivityLevelName(this, friend.activityLevel);
        SpannableString spannable2 = new SpannableString(friendLabelText);
        spannable2.setSpan(new RelativeSizeSpan(0.75F),
                friendLabelText.indexOf("\n"), friendLabelText.length(), 0);
        spannable2.setSpan(new ForegroundColorSpan(0xFF717171),
                friendLabelText.indexOf("\n"), friendLabelText.length(), 0);
        friendLabel.setText(spannable2);
        // The current user's figures are read with key 1L and the friend's with friend.localId,
        // the same key the badge queries use.
        myStepsValue.setText(AppUtils.formatNumber(MediaHelper.calendarSource.getSteps(1L)));
        friendStepsValue.setText(AppUtils.formatNumber(MediaHelper.calendarSource.getSteps(friend.localId)));
        myDistanceValue.setText(AppUtils.formatDistance(this, MediaHelper.calendarSource.getDistance(1L), true, 2, false));
        friendDistanceValue.setText(AppUtils.formatDistance(this, MediaHelper.calendarSource.getDistance(friend.localId), true, 2, false));
        // There are four independent asynchronous queries, one for each user in each card, so the
        // badges may fill in any order after this method returns.
        stepsBadges.bindBadge(MediaHelper.friendsStore.getSelfFriend(), stepsBadges.myBadge, stepsBadges.mode);
        stepsBadges.bindBadge(friend, stepsBadges.friendBadge, stepsBadges.mode);
        distanceBadges.bindBadge(MediaHelper.friendsStore.getSelfFriend(), distanceBadges.myBadge, distanceBadges.mode);
        distanceBadges.bindBadge(friend, distanceBadges.friendBadge, distanceBadges.mode);
        // Must come before refreshLastMessage, which dereferences user at once.
        messageView.user = friend;
        messageView.refreshLastMessage();
        // setFriend must run before the FriendsOfFriendsThread below, which reads
        // friendsView.friend.remoteId.
        friendsView.setFriend(friend);
        comparisonView.setFriend(friend);
        long loadDate = MediaHelper.calendarSource.getStartMillis(friend.localId);
        // The start time is formatted as day.month.year with the default locale and time zone.
        final String dateString = new SimpleDateFormat("dd.MM.yyyy").format(loadDate);
        final StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.active_since));
        // i marks the end of the "active since" text, so the spans cover the newline and the date:
        // 0.82 size in the given color.
        final int i = sb.length();
        sb.append('\n').append(dateString);
        final SpannableString string = new SpannableString(sb.toString());
        string.setSpan(new RelativeSizeSpan(0.82F), i, sb.length(), 0);
        string.setSpan(new ForegroundColorSpan(0xFF000000), i, sb.length(), 0);
        activeSinceLabel.setText(string);
        if (header != null) {
            // Both activity levels are passed shifted down by one.
            header.setFriendActivity(friend.activityLevel - 1);
            header.setMyActivity(MediaHelper.friendsStore.getSelfFriend().activityLevel - 1);
        }
        comparisonView.refresh();
        // The friends list is cleared and redrawn empty first, then FriendsOfFriendsThread and
        // BadgesListener fill it for the new friend.
        friendsView.adapter.items = new ArrayList<>();
        friendsView.adapter.notifyDataSetChanged();
        new FriendsOfFriendsThread(friendsView.getContext(), friendsView.friend.remoteId,
                new BadgesListener(friendsView)).start();
        // Remembers viewed profiles and unlocks the achievement once five of them were viewed.
        if (!MediaHelper.achievements.findAchievement(-12).unlocked) {
            // "vp" holds the viewed localId values as one comma-separated string, and it is
            // written back on every view even when unchanged.
            final long localId = friend.localId;
            // The "prefs" file is opened with mode 0, the private mode.
            final SharedPreferences.Editor editor = getSharedPreferences("prefs", 0).edit();
            String friendsOfFriends = getSharedPreferences("prefs", 0).getString("vp", null);
            // The viewed id is appended after a comma when it is not found in the stored string;
            // the first view starts the string with just this id.
            if (friendsOfFriends != null && !friendsOfFriends.contains(String.valueOf(localId))) {
                friendsOfFriends = friendsOfFriends + "," + localId;
            } else if (friendsOfFriends == null) {
                friendsOfFriends = String.valueOf(localId);
            }
            editor.putString("vp", friendsOfFriends);
            Prefs.save(editor, true);
            // Counts the stored entries. Example: "4,9,12" splits into 3, and one more distinct
            // view makes 4; a string without a comma counts as 1.
            int length = 1;
            if (friendsOfFriends.contains(",")) {
                length = friendsOfFriends.split(",").length;
            }
            if (length >= 5) {
                MediaHelper.achievements.unlockAchievement(-12);
            }
        }
        // Posting to the header's queue makes the chart refresh run after this method returns.
        header.post(new RefreshChartRunnable(this));
        // profileUser is non-null here, because the friend lookup above throws otherwise.
        updateChatButton(profileUser.unreadMessages > 0);
    }

    /**
     * Creates the chat button in the toolbar on first use and only makes it visible again on later
     * calls. It then styles the button for the new-message or the normal state.
     */
    public final void updateChatButton(final boolean withNewMessage) {
        final FriendsToolbar toolbar = appBar;
        // A new drawable is obtained on every call, and mutate() keeps the color filter from
        // changing other users of the same drawable resource; the normal branch therefore starts
        // untinted.
        final Drawable icon = toolbar.config.getDrawable(R.drawable.material_chat_icon).mutate();
        // setCompoundDrawables uses the drawable's own bounds, so the 20 dp square bounds must be
        // set before the call at the end of this method.
        icon.setBounds(0, 0, toolbar.config.dp(20), toolbar.config.dp(20));
        final TextView button = toolbar.chatButton;
        if (button == null) {
            (toolbar.chatButton = new TextView(toolbar.getContext())).setText(toolbar.activity.getString(R.string.menu_chat));
            toolbar.chatButton.setTypeface(AppUtils.getMediumTypeface(toolbar.activity));
            toolbar.chatButton.setPadding(toolbar.config.dp(15), toolbar.config.dp(5),
                    toolbar.config.dp(15), toolbar.config.dp(5));
            toolbar.config.setTextSize(toolbar.chatButton, 16);
            toolbar.chatButton.setGravity(Gravity.CENTER_VERTICAL);
            toolbar.chatButton.setCompoundDrawablePadding(toolbar.config.dp(5));
            // The click listener receives the toolbar, not this activity.
            toolbar.chatButton.setOnClickListener(new ProfileClickListener(toolbar));
            final Toolbar.LayoutParams chatParams = new Toolbar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            chatParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            chatParams.rightMargin = toolbar.config.dp(12);
            toolbar.chatButton.setLayoutParams(chatParams);
            toolbar.addView(toolbar.chatButton);
        } else {
            button.setVisibility(View.VISIBLE);
        }
        if (withNewMessage) {
            // MULTIPLY with a red color tints the icon, matching the red text and the new-message
            // background.
            icon.setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
            toolbar.chatButton.setTextColor(AppUtils.createColorStateList(0xFFFF0000, Color.WHITE));
            DisplayHelper.setBackground(toolbar.chatButton,
                    toolbar.config.getDrawable(R.drawable.round_button_background_chat_new_message));
        } else {
            // The normal branch sets a plain white text color without a pressed state and leaves
            // the icon untinted.
            DisplayHelper.setBackground(toolbar.chatButton,
                    toolbar.config.getDrawable(R.drawable.round_button_background_chat_normal));
            toolbar.chatButton.setTextColor(Color.WHITE);
        }
        toolbar.chatButton.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * Marks the first friends-of-friends item whose deviceId equals eventId as no request sent,
     * whatever the type. "friend_deleted_you" then returns to MainActivity with a cleared top.
     * type must not be null.
     */
    @Override
    public void onEvent(long eventId, String type) {
        final FriendAdapter adapter = friendsView.adapter;
        // A null or empty list is skipped; the loop stops at the first matching item, so a
        // duplicate deviceId further down keeps its flag.
        if (adapter.items != null && adapter.items.size() > 0) {
            for (int i = 0; i < adapter.items.size(); ++i) {
                final UserProfile friend = adapter.items.get(i);
                if (friend.deviceId == eventId) {
                    friend.requestSent = false;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
        if (type.equals("friend_deleted_you")) {
            final Intent i = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes activities above an existing MainActivity, so the user lands back
            // on it when this friendship is gone.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // When the friends panel exists, it is pinned; a panel in hideProgress state gets
        // BadgeListUpdater, otherwise an expanded panel gets ErrorRunnable, and neither is posted
        // in any other case.
        if (friendsView != null) {
            friendsView.pinned = true;
            if (friendsView.hideProgress) {
                friendsView.post(new BadgeListUpdater(friendsView));
            } else if (friendsView.expanded) {
                friendsView.post(new ErrorRunnable(friendsView));
            }
        }
        // profileOpened is reset 200 ms after attach, and also at once in onPause and onDestroy.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppNavigator.getInstance().profileOpened = false;
            }
        }, 200L);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open side panel and consumes the press; only a second press reaches
        // the default behavior.
        if (sidePanel != null && sidePanel.showing) {
            sidePanel.dismiss();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        AppNavigator.getInstance().profileOpened = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Like onDestroy, this resets the navigator flag, so any pause clears it.
        AppNavigator.getInstance().profileOpened = false;
        super.onPause();
    }

    /**
     * Applies the navigator's pending friend update to the friends-of-friends list, then clears
     * that update, refreshes the last message and restyles the chat button.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (friendsView != null && friendsView.adapter != null) {
            // lastUpdateTime and tempPhotoPath form a one-time pair that is reset to -1 and null
            // below on every resume, whether or not an item matched.
            final long expired = AppNavigator.getInstance().lastUpdateTime;
            final String photo = AppNavigator.getInstance().tempPhotoPath;
            final FriendAdapter adapter = friendsView.adapter;
            if (adapter.items != null && !adapter.items.isEmpty()) {
                for (int i = 0; i < adapter.items.size(); ++i) {
                    final UserProfile item = adapter.items.get(i);
                    // An item for the current user is redrawn on each resume.
                    if (item.deviceId == MediaHelper.friendsStore.getSelfFriend().remoteId) {
                        adapter.notifyItemChanged(i);
                    }
                    // Only an update with a positive id and a non-null type string applies.
                    // Example: type "frs" sets requestSent true and the other two flags false on
                    // the item whose deviceId equals the id.
                    if (expired > 0L && photo != null) {
                        final UserProfile candidate = adapter.items.get(i);
                        if (candidate.deviceId == expired) {
                            candidate.requestSent = "frs".equals(photo);
                            candidate.acceptedYou = "friend_accepted_you".equals(photo);
                            candidate.deletedYou = "friend_deleted_you".equals(photo);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
        AppNavigator.getInstance().lastUpdateTime = -1L;
        AppNavigator.getInstance().tempPhotoPath = null;
        // The reload happens only after loadFromIntent has bound a friend to the row.
        if (messageView != null && messageView.user != null) {
            messageView.refreshLastMessage();
        }
        if (profileUser != null) {
            updateChatButton(profileUser.unreadMessages > 0);
        }
    }

    /**
     * Shows the saved path as the last message when it comes from the profile's friend, and always
     * marks the chat button as new. Before loadFromIntent has bound a friend, only the button is
     * marked.
     */
    @Override
    public void onFileSaved(Context context, long userId, String path, String type) {
        // The comparison is against the friend's remoteId, the same key as the chat; files from
        // other users change only the chat button.
        if (messageView != null && profileUser != null && userId == profileUser.remoteId) {
            final Tile sender = MediaHelper.friendsStore.findByRemoteId(userId);
            if (sender != null) {
                messageView.messageText.setText(path);
                messageView.nameText.setText(sender.name);
                messageView.avatar.setImage(sender.getImage());
                messageView.setVisibility(View.VISIBLE);
            }
        }
        // Runs for every saved file, whatever the sender or type, so the button shows the
        // new-message state even for files from other chats.
        updateChatButton(true);
    }

    /**
     * Called back after loadFromIntent registered this activity because the MediaHelper states
     * were not ready; it binds the original intent.
     */
    @Override
    public void onContext(final Context context) {
        loadFromIntent(getIntent());
    }

    /**
     * Sets up the window transitions, the scroll container, the content layout and the header,
     * then calls loadData. Window features are requested before super.onCreate, because
     * requestFeature must precede adding content.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A color of 0 is fully transparent, so the window shows no background behind the
        // transition.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Holds the enter transition until startPostponedEnterTransition is called; in the code
        // shown that call is made only in the "se" branch's pre-draw listener.
        postponeEnterTransition();
        scrollContainer = new ToggleScrollView(this);
        scrollContainer.setOverScrollMode(ToggleScrollView.OVER_SCROLL_NEVER);
        final RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The scroll container sits below the toolbar, so the header scrolls under it.
        scrollParams.addRule(RelativeLayout.BELOW, appBar.getId());
        scrollContainer.setLayoutParams(scrollParams);
        rootLayout.addView(scrollContainer);
        scrollContainer.setBackgroundColor(0xFFF3F3F3);
        contentLayout = new RelativeLayout(this);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollContainer.addView(contentLayout);
        // Each scroll change passes the current scrollY to the header, which applies it as an
        // offset.
        scrollContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                header.applyScrollOffset(scrollContainer.getScrollY());
            }
        });
        final Intent intent = getIntent();
        if (intent != null) {
            // The "se" string is passed to ProfileLayout; its presence also turns on the
            // shared-element enter transition set up below.
            final String photo = intent.getStringExtra("se");
            if (photo != null) {
                header = new ProfileLayout(this, photo);
                final View decor = getWindow().getDecorView();
                if (decor != null) {
                    postponeEnterTransition();
                    // The listener removes itself on the first pre-draw and starts the postponed
                    // transition, so the transition begins when the first frame is about to be
                    // drawn.
                    decor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            decor.getViewTreeObserver().removeOnPreDrawListener(this);
                            startPostponedEnterTransition();
                            return true;
                        }
                    });
                }
                final TransitionSet set = new TransitionSet();
                set.setDuration(300L);
                // Ordering 0 is ORDERING_TOGETHER: bounds and image-matrix changes run at the same
                // time over 300 ms.
                set.setOrdering(0);
                set.addTransition(new ChangeBounds());
                set.addTransition(new ChangeImageTransform());
                // The avatar's in-transition flag is cleared when the transition ends, is
                // cancelled or pauses; start and resume change nothing.
                set.addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionCancel(final Transition transition) {
                        header.setAvatarInTransition(false);
                    }

                    @Override
                    public void onTransitionEnd(final Transition transition) {
                        header.setAvatarInTransition(false);
                    }

                    @Override
                    public void onTransitionPause(final Transition transition) {
                        header.setAvatarInTransition(false);
                    }

                    @Override
                    public void onTransitionResume(final Transition transition) {
                    }

                    @Override
                    public void onTransitionStart(final Transition transition) {
                    }
                });
                getWindow().setAllowEnterTransitionOverlap(true);
                getWindow().setAllowReturnTransitionOverlap(true);
                getWindow().setSharedElementEnterTransition(set);
                // Non-shared views fade in over 200 ms, while the shared element moves over 300
                // ms.
                getWindow().setEnterTransition(new Fade().setDuration(200L));
            } else {
                header = new ProfileLayout(this, null);
            }
        }
        // loadData's comparison view uses this id in its BELOW rule, so the id must be set before
        // loadData runs.
        header.setId(R.id.view_profile_screen_cpv);
        header.setPrimaryColor(0xFF448AFF);
        final RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                config.dp(325));
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        header.setLayoutParams(headerParams);
        contentLayout.addView(header);
        // Needs the header already added, since loadData positions the comparison view against it
        // and brings it to the front.
        loadData();
        AppNavigator.getInstance().logEvent("friend_profile_opened");
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Binds all sections to the friend in the new intent's extra, with the same checks and
        // exceptions as the first load.
        loadFromIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart and removal in onStop limit onEvent and onFileSaved to the time
        // the screen is visible.
        MediaHelper.dispatcher.addEventListener(this);
        MediaHelper.dispatcher.addFileListener(this);
    }

    @Override
    public void onStop() {
        // Removes both listeners before super.onStop, mirroring the order of registration in
        // onStart.
        MediaHelper.dispatcher.removeEventListener(this);
        MediaHelper.dispatcher.removeFileListener(this);
        super.onStop();
    }
}
