/*
 * Builds the tutorial's no-connection screen in code, on the RelativeLayout base. A fixed-width
 * button text sits at the bottom. Above it, a vertical column holds a sad-face image, a title and
 * a message that embeds the app name. The column is placed through the button's generated view id,
 * so that id has to be set before the column's ABOVE rule reads it. Every size is converted from
 * dp to pixels through the style helper.
 */
package app.tutorial.setup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;
import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.SetupScreenActivity;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;

public class NoConnectionView extends TutorialLayout {

    public NoConnectionView (final SetupScreenActivity activity, DisplayHelper styleHelper) {
        super(activity, styleHelper);

        // Ten dp in pixels, used as the padding on all three text views.
        final int p = styleHelper.dpToPx(10);

        // setup main layout
        DisplayHelper.setBackground(this, new ColorDrawable(0xFF448AFF));

        // create button
        TextView messageText = new TextView(getContext());
        messageText.setTextColor(AppUtils.createColorStateList(Color.WHITE, 0xFF448AFF));
        // A generated id is needed because the column below is positioned relative to this view.
        messageText.setId(DeviceInfo.generateViewId());
        messageText.setTypeface(AppUtils.getMediumTypeface(getContext()));
        messageText.setMaxLines(3);
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        messageText.setPadding(p, p, p, p);
        messageText.setEllipsize(TextUtils.TruncateAt.END);
        messageText.setText(getContext().getString(R.string.tutorial_try_again));
        styleHelper.setTextSize(messageText, 16);
        // Stroke is passed before fill here; SuccessView passes them in the opposite order, so the
        // two screens' buttons swap their two looks.
        DisplayHelper.setBackground(messageText, AppUtils.createPressedStateDrawable(
            styleHelper.getDrawable(R.drawable.button_tutorial_stroke), styleHelper.getDrawable(R.drawable.button_tutorial_fill)
        ));
        // The button is 235dp wide, centred horizontally and lifted 52dp off the parent's bottom
        // edge.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(styleHelper.dpToPx(235), RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.bottomMargin = styleHelper.dpToPx(52);
        messageText.setLayoutParams(textParams);
        messageText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick (View view) {
            }
        });

        addView(messageText);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Limits the column to the space above the button; without this rule it would fill the
        // whole parent and run under the button.
        params.addRule(RelativeLayout.ABOVE, messageText.getId());
        layout.setLayoutParams(params);
        addView(layout);

        ImageView logo = new ImageView(getContext());
        logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Drawable icon = styleHelper.getDrawable( R.drawable.tut_sad_face);
        logo.setImageDrawable(icon);
        // Zero height with weight 0.5: the logo and the message (also 0.5) split the height left
        // after the title equally. For example, a 600px column with a 100px title gives each of
        // them 250px.
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(styleHelper.dpToPx(250), 0, 0.5f);
        // Bottom gravity pushes the image down against the title, so the three read as one group.
        logoParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        logo.setLayoutParams(logoParams);
        layout.addView(logo);

        TextView text1 = new TextView(getContext());
        text1.setTextColor(Color.WHITE);
        text1.setTypeface(AppUtils.getRegularTypeface(getContext()));
        text1.setMaxLines(3);
        text1.setGravity(Gravity.CENTER_HORIZONTAL);
        text1.setPadding(p, p, p, p);
        text1.setEllipsize(TextUtils.TruncateAt.END);
        text1.setText(getContext().getString(R.string.tutorial_no_connection_title));
        styleHelper.setTextSize(text1, 24);
        // The title wraps its content and takes no weight, so it keeps its natural height between
        // the two weighted views.
        LinearLayout.LayoutParams text1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        text1Params.gravity = Gravity.CENTER_HORIZONTAL;
        text1.setLayoutParams(text1Params);

        layout.addView(text1);

        TextView text2 = new TextView(getContext());
        text2.setGravity(Gravity.CENTER_HORIZONTAL);
        text2.setTextColor(Color.WHITE);
        text2.setTypeface(AppUtils.getRegularTypeface(getContext()));
        text2.setGravity(Gravity.CENTER_HORIZONTAL);
        text2.setPadding(p, p, p, p);
        text2.setEllipsize(TextUtils.TruncateAt.END);
        // The message string takes the app name as its format argument.
        text2.setText(getContext().getString(R.string.tutorial_no_connection_message, getContext().getString(R.string.app_name)));
        styleHelper.setTextSize(text2, 15);
        // Unlike the title, the message sets no line limit, so its weighted height alone bounds
        // how much text shows.
        LinearLayout.LayoutParams text2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0.5f);
        text2Params.gravity = Gravity.CENTER_HORIZONTAL;
        text2.setLayoutParams(text2Params);

        layout.addView(text2);
    }
}
