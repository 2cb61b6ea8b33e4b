/*
 * Builds the tutorial's final screen. At the bottom is a "done" button whose click calls
 * activity.advanceFlow(). Above it is a weighted column with a smile image, a title and a contact
 * row: a round avatar with a tick badge, the user's name, and a label picked from dataSource. Name
 * and avatar come from the self entry in MediaHelper.friendsStore, falling back to Tile.USER_AGENT
 * and MediaHelper.defaultAvatar when the store or entry is missing. The outer structure matches
 * NoConnectionView: the column is placed above the button through the button's generated id.
 */
package app.tutorial.setup;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.calendar.RoundImageView;
import app.calendar.model.Tile;
import app.imaging.util.MediaHelper;
import app.sync.FriendsStore;
import app.util.AppUtils;
import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.SetupScreenActivity;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;

public class SuccessView extends TutorialLayout {

    public SuccessView(final SetupScreenActivity activity, DisplayHelper styleHelper, int dataSource) {
        super(activity, styleHelper);
        // Only an alias; both names point at the same helper, and the contact-row code uses this
        // one.
        DisplayHelper displayHelper = styleHelper;

        // Ten dp in pixels, shared as padding by the button and the title.
        final int padding = styleHelper.dpToPx(10);

        // success management
        TextView messageText = new TextView(getContext());
        // Set before the column's ABOVE rule reads it; otherwise the column would not know where
        // the button is.
        messageText.setId(DeviceInfo.generateViewId());
        messageText.setTextColor(AppUtils.createColorStateList(0xFF448AFF, Color.WHITE));
        messageText.setTypeface(AppUtils.getMediumTypeface(getContext()));
        messageText.setMaxLines(3);
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        messageText.setPadding(padding, padding, padding, padding);
        messageText.setEllipsize(TextUtils.TruncateAt.END);
        messageText.setText(getContext().getString(R.string.tutorial_done, getContext().getString(R.string.app_name)));
        messageText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping hands control back to the hosting activity, which decides what follows
                // the tutorial.
                activity.advanceFlow();
            }
        });
        styleHelper.setTextSize(messageText, 16);

        // Fill comes before stroke here, the opposite order from NoConnectionView, so this
        // button's two looks are swapped relative to that screen.
        Drawable drawable = AppUtils.createPressedStateDrawable(
            styleHelper.getDrawable(R.drawable.button_tutorial_fill), styleHelper.getDrawable(R.drawable.button_tutorial_stroke)
        );
        DisplayHelper.setBackground(messageText, drawable);
        // Fixed 235dp width, centred at the bottom with a 52dp margin, identical to the
        // no-connection screen so the button does not move between screens.
        RelativeLayout.LayoutParams messageTextParams = new RelativeLayout.LayoutParams(styleHelper.dpToPx(235), RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        messageTextParams.bottomMargin = styleHelper.dpToPx(52);
        messageText.setLayoutParams(messageTextParams);
        addView(messageText);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, messageText.getId());
        layout.setLayoutParams(layoutParams);
        addView(layout);

        ImageView logo = new ImageView(getContext());
        logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Drawable logoIcon = styleHelper.getDrawable(R.drawable.tut_smile);
        logo.setImageDrawable(logoIcon);
        // Weight 0.5 with zero height: the logo and the contact row (also 0.5) share the height
        // left after the title equally.
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(styleHelper.dpToPx(250), 0, 0.5f);
        logoParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        logo.setLayoutParams(logoParams);
        layout.addView(logo);

        TextView text1 = new TextView(getContext());
        text1.setTextColor(Color.WHITE);
        text1.setTypeface(AppUtils.getRegularTypeface(getContext()));
        text1.setMaxLines(3);
        text1.setGravity(Gravity.CENTER_HORIZONTAL);
        text1.setPadding(padding, padding, padding, padding);
        text1.setEllipsize(TextUtils.TruncateAt.END);
        text1.setText(getContext().getString(R.string.tutorial_finish_view_title));
        styleHelper.setTextSize(text1, 24);
        LinearLayout.LayoutParams text1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        text1Params.gravity = Gravity.CENTER_HORIZONTAL;
        text1.setLayoutParams(text1Params);
        layout.addView(text1);

        // dataSource 1 and 2 select one of two source labels; any other value keeps the label
        // empty.
        String telDescription = "";
        if (dataSource == 1) {
            telDescription = getContext().getString(R.string.google_fit);
        } else if (dataSource == 2) {
            telDescription = getContext().getString(R.string.s_health);
        }

        RelativeLayout contactLayout = new RelativeLayout(getContext());

        String name;
        Bitmap icon2;

        FriendsStore friendsStore = MediaHelper.friendsStore;
        // Both the store and its self entry must be non-null to use them. Otherwise the default
        // name and default avatar are used together.
        if (friendsStore != null && friendsStore.getSelfFriend() != null) {
            name = MediaHelper.friendsStore.getSelfFriend().name;
            // A null or empty name is replaced by Tile.USER_AGENT. The image, however, is taken
            // from the self entry as is, with no fallback.
            if (name == null || name.isEmpty())
                name = Tile.USER_AGENT;
            icon2 = MediaHelper.friendsStore.getSelfFriend().getImage();
        } else {
            name = Tile.USER_AGENT;
            icon2 = MediaHelper.defaultAvatar;
        }

        // A 69dp square round avatar with a 3dp stroke, pinned left and centred vertically in the
        // contact row.
        RoundImageView icon = new RoundImageView(getContext());
        icon.setStrokeWidth(displayHelper.dpToPx(3));
        icon.setId(DeviceInfo.generateViewId());
        icon.setImage(icon2);
        // The id is assigned a second time; the tick and info rules below read whichever id the
        // view holds at that point.
        icon.setId(DeviceInfo.generateViewId());
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(displayHelper.dpToPx(69), displayHelper.dpToPx(69));
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        icon.setLayoutParams(imageParams);
        contactLayout.addView(icon);


        // A 25dp tick is aligned to the avatar's top-left corner. It is added after the avatar, so
        // RelativeLayout draws it on top.
        ImageView tick = new ImageView(getContext());
        tick.setImageDrawable(displayHelper.getDrawable(R.drawable.tick_green));
        tick.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        RelativeLayout.LayoutParams tickParams = new RelativeLayout.LayoutParams(displayHelper.dpToPx(25), displayHelper.dpToPx(25));
        tickParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tickParams.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
        tick.setLayoutParams(tickParams);
        contactLayout.addView(tick);

        // The name and label column sits right of the avatar, 15dp away, and is vertically centred
        // with it.
        LinearLayout infoLayout = new LinearLayout(getContext());
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        infoParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        infoParams.leftMargin = displayHelper.dpToPx(15);
        infoLayout.setLayoutParams(infoParams);
        contactLayout.addView(infoLayout);

        // The text1 variable is reused for new views; the title view already added keeps its own
        // settings.
        text1 = new TextView(getContext());
        // The name is kept to one line and at most 300dp wide, so a long name cannot push the row
        // wider.
        text1.setMaxWidth(displayHelper.dpToPx(300));
        text1.setText(name);
        text1.setSingleLine();
        text1.setTextColor(AppUtils.createColorStateList(Color.WHITE, 0xFFFF8400));
        text1.setTypeface(AppUtils.getMediumTypeface(getContext()));
        displayHelper.setTextSize(text1, 18);
        text1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        infoLayout.addView(text1);

        text1 = new TextView(getContext());
        // The label chosen from dataSource; when it is empty this line shows no text.
        text1.setText(telDescription);
        text1.setSingleLine();
        text1.setTextColor(AppUtils.createColorStateList(Color.WHITE, 0xFFFF8400));
        text1.setTypeface(AppUtils.getRegularTypeface(getContext()));
        displayHelper.setTextSize(text1, 15);
        text1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        infoLayout.addView(text1);

        // The row wraps its width and is centred. Its 0.5 weight pairs it with the logo's share of
        // the column height.
        LinearLayout.LayoutParams contactParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 0, 0.5f);
        contactParams.gravity = Gravity.CENTER_HORIZONTAL;
        contactLayout.setLayoutParams(contactParams);
        layout.addView(contactLayout);
    }
}
