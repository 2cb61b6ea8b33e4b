/*
 * Builds the first setup screen in code. It has a fixed-width button near the bottom and, filling
 * the space above it, a vertical column with an illustration, a title and a message. Both texts
 * are format strings filled with the app name. Tapping the button hands control back to the
 * activity through advanceFlow, so the page keeps no state and decides nothing about what comes
 * next. All pixel sizes are taken from styleHelper.dp.
 */
package app.tutorial.setup;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.SetupScreenActivity;

import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.util.AppUtils;

public class GetStartedPage extends TutorialLayout {

    public GetStartedPage(final SetupScreenActivity activity, DisplayHelper styleHelper) {
        super(activity, styleHelper);

        // One base spacing unit. The button uses twice this on its sides, so its side padding is
        // 20 against 10 at top and bottom.
        int padding = styleHelper.dp(10);

        TextView ngbutton = new TextView(getContext());
        // A generated id is required because the column below is positioned with an ABOVE rule
        // that refers to this id; without an id that rule has nothing to anchor to.
        ngbutton.setId(DeviceInfo.generateViewId());
        ngbutton.setTextColor(AppUtils.createColorStateList(0xff448aff, 0xffffffff));
        ngbutton.setTypeface(AppUtils.getMediumTypeface(getContext()));
        ngbutton.setMaxLines(3);
        ngbutton.setGravity(Gravity.CENTER_HORIZONTAL);
        ngbutton.setPadding(padding * 2, padding, padding * 2, padding);
        ngbutton.setEllipsize(TextUtils.TruncateAt.END);
        ngbutton.setText(getContext().getString(R.string.tutorial_get_started));
        styleHelper.setTextSize(ngbutton, 16);
        DisplayHelper.setBackground(ngbutton, AppUtils.createPressedStateDrawable(
            styleHelper.getDrawable(R.drawable.button_tutorial_fill),
            styleHelper.getDrawable(R.drawable.button_tutorial_stroke)
        ));
        // The width is fixed at 235 and the height wraps, so the button can grow for up to three
        // lines of text; the 52 bottom margin keeps it off the screen edge.
        RelativeLayout.LayoutParams ngParams = new RelativeLayout.LayoutParams(styleHelper.dp(235), ViewGroup.LayoutParams.WRAP_CONTENT);
        ngParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ngParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ngParams.bottomMargin = styleHelper.dp(52);
        ngbutton.setLayoutParams(ngParams);

        ngbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page only signals; the activity chooses and shows what follows.
                activity.advanceFlow();
            }
        });

        addView(ngbutton);



        LinearLayout acRoot = new LinearLayout(getContext());
        acRoot.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams acParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The column fills the parent but ends above the button, so the two never overlap whatever
        // the screen height.
        acParams.addRule(RelativeLayout.ABOVE, ngbutton.getId());
        acRoot.setLayoutParams(acParams);
        addView(acRoot);



        ImageView manImageView = new ImageView(getContext());
        manImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        manImageView.setImageDrawable(styleHelper.getDrawable(R.drawable.tut_running_man));

        // Zero height with weight 0.5 means the image and the message share whatever height is
        // left after the title wraps its text, half each. For example, 600 spare gives each 300.
        LinearLayout.LayoutParams manLp = new LinearLayout.LayoutParams(
            styleHelper.dp(250), 0, 0.5f
        );
        manLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        manImageView.setLayoutParams(manLp);

        acRoot.addView(manImageView);



        TextView hello = new TextView(getContext());
        hello.setTextColor(0xffffffff);
        hello.setTypeface(AppUtils.getRegularTypeface(getContext()));
        hello.setMaxLines(3);
        hello.setGravity(Gravity.CENTER_HORIZONTAL);
        hello.setPadding(padding, padding, padding, padding);
        hello.setEllipsize(TextUtils.TruncateAt.END);
        // The title resource is a format string whose argument is the app name.
        hello.setText(getContext().getString(R.string.tutorial_get_started_view_title,
            getContext().getString(R.string.app_name)
        ));
        styleHelper.setTextSize(hello, 24);
        LinearLayout.LayoutParams helloLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        helloLp.gravity = Gravity.CENTER_HORIZONTAL;
        hello.setLayoutParams(helloLp);

        acRoot.addView(hello);



        TextView msgText = new TextView(getContext());
        msgText.setGravity(Gravity.CENTER_HORIZONTAL);
        msgText.setTextColor(0xffffffff);
        msgText.setTypeface(AppUtils.getRegularTypeface(getContext()));
        msgText.setGravity(Gravity.CENTER_HORIZONTAL);
        // The message gets wider side padding (25) than the title (10), which keeps its longer
        // lines further from the screen edges.
        msgText.setPadding(styleHelper.dp(25), padding, styleHelper.dp(25), padding);
        msgText.setEllipsize(TextUtils.TruncateAt.END);
        msgText.setText(getContext().getString(R.string.tutorial_get_started_view_message,
            getContext().getString(R.string.app_name)
        ));
        styleHelper.setTextSize(msgText, 16);
        // The message takes the other half of the leftover height, matching the image's 0.5
        // weight.
        LinearLayout.LayoutParams msgTextLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            0, 0.5f
        );
        msgTextLp.gravity = Gravity.CENTER_HORIZONTAL;
        msgText.setLayoutParams(msgTextLp);

        acRoot.addView(msgText);
    }
}
