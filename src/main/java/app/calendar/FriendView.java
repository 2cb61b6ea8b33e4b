/*
 * Builds one friend card: a vertical layout with an info block of avatar and text on top and a
 * single-line action button below. bind attaches a FriendActionListener to the button for one
 * user. That listener, its callbacks and their result runnables read the button, helper, adapter
 * and busy flag from this view to restyle the card after a server reply.
 */
package app.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.calendar.model.UserProfile;
import app.feed.FriendAdapter;
import app.imaging.util.MediaHelper;
import app.display.DisplayHelper;
import app.layout.LayoutHelper;
import app.util.AppUtils;
import com.drabevik.treadmill.R;

import java.util.List;

public class FriendView extends LinearLayout {
    public final FriendAdapter adapter;
    public final DisplayHelper helper;
    public final TextView button;
    /**
     * True while a send or cancel request is in flight; set by FriendActionListener and cleared by
     * the callbacks before they post the UI update.
     */
    public boolean busy;

    public FriendView(Context context, DisplayHelper displayHelper, FriendAdapter friendAdapter) {
        super(context);
        this.adapter = friendAdapter;
        this.helper = displayHelper;
        // The card is 98dp wide with wrap-content height; with 5dp margins on both sides, each
        // card takes 108dp of a row.
        LayoutParams layoutParams = new LayoutParams(displayHelper.dp(98), -2);
        layoutParams.leftMargin = layoutParams.rightMargin = displayHelper.dp(5);
        setLayoutParams(layoutParams);
        setOrientation(LinearLayout.VERTICAL);
        DisplayHelper.setBackgroundDrawable(this, displayHelper.drawable(R.drawable.f_friend_bg));
        int gap = displayHelper.dp(3);
        // Options for the info block: centered, a 45dp image, text lines of size 14 and 12,
        // starting with the default avatar.
        CompoundAdView.Options friendInfoLayoutConfig = new CompoundAdView.Options();
        friendInfoLayoutConfig.centered = true;
        friendInfoLayoutConfig.imageSize = displayHelper.dp(45);
        friendInfoLayoutConfig.primaryTextColor = -13456132;
        friendInfoLayoutConfig.primaryTextSize = 14;
        friendInfoLayoutConfig.secondaryTextSize = 12;
        friendInfoLayoutConfig.secondaryTextColor = -7960954;
        friendInfoLayoutConfig.textMargin = displayHelper.dp(1);
        friendInfoLayoutConfig.image = MediaHelper.defaultAvatar;
        RelativeLayout badgeImageView = new CompoundAdView(getContext(), friendInfoLayoutConfig);
        badgeImageView.setId(R.id.f_friend_info);
        LayoutParams layoutParams2 = new LayoutParams(-2, -2);
        // With gap = 3dp this is 12dp. It is reused for the badge's top and bottom margins and the
        // button's bottom margin.
        int verticalMargin = gap * 4;
        layoutParams2.setMargins(gap, verticalMargin, gap, verticalMargin);
        // 1 is Gravity.CENTER_HORIZONTAL, which centers the block within the vertical layout.
        layoutParams2.gravity = 1;
        badgeImageView.setLayoutParams(layoutParams2);
        addView(badgeImageView);
        this.button = new TextView(getContext());
        this.button.setId(R.id.f_friend_button);
        this.button.setPadding(displayHelper.dp(1), displayHelper.dp(2), displayHelper.dp(1), displayHelper.dp(2));
        this.button.setTypeface(AppUtils.getRegularTypeface(getContext()));
        this.button.setSingleLine();
        this.button.setEllipsize(TextUtils.TruncateAt.END);
        // 17 is Gravity.CENTER; with single line and end ellipsis, a long label is cut at the
        // 100dp max width.
        this.button.setGravity(17);
        this.button.setMaxWidth(displayHelper.dp(100));
        LayoutParams createParams = LayoutHelper.setTextSizeAndLayout(displayHelper, this.button, 14, -2, -2);
        createParams.gravity = 1;
        createParams.bottomMargin = verticalMargin;
        // 6dp above the button with gap = 3dp, half the 12dp below it.
        createParams.topMargin = gap * 2;
        this.button.setLayoutParams(createParams);
        addView(this.button);
    }

    /**
     * Each call replaces the previous listener.
     */
    public void bind(long userId, int action, List<UserProfile> friends, int index) {
        // no valid user id: the action button stays inactive
        if (userId <= 0) {
            this.button.setEnabled(false);
            this.button.setOnClickListener(null);
            return;
        }
        // A valid id re-enables the button, since an earlier bind with a non-positive id leaves it
        // disabled.
        this.button.setEnabled(true);
        this.button.setOnClickListener(new FriendActionListener(this, action, userId, friends, index));
    }
}
