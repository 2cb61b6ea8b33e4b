/*
 * Builds a horizontal row of two equal stat cells, one for steps and one for distance. Each cell
 * holds a blue value with an icon above it and a smaller grey label below, and a 1 dp grey line
 * separates the two. The constructor lays out both cells and fills the distance through
 * updateDistance, which can be called again later to replace it. Both texts are built by
 * buildStatLabel.
 */
package app.calendar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;

import app.display.DisplayHelper;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.layout.LayoutHelper;
import app.util.AppUtils;

public class WalkStatsView extends LinearLayout {
    public Context context;
    public final TextView distanceText;

    public WalkStatsView(Context context, int steps, float distance) {
        super(context);
        this.context = context;
        // Sizes, drawables and text sizes come from the shared AppNavigator instance's imageCache,
        // not from a helper passed in.
        DisplayHelper displayHelper = AppNavigator.getInstance().imageCache;
        setOrientation(HORIZONTAL);

        TextView stepText = new TextView(context);
        stepText.setTypeface(AppUtils.getRegularTypeface(context));

        stepText.setText(buildStatLabel(R.string.x_steps, AppUtils.formatNumber(steps)));
        stepText.setTextColor(0xFF32ACFC);
        displayHelper.setTextSize(stepText, 26);
        stepText.setGravity(Gravity.CENTER_HORIZONTAL);
        stepText.setCompoundDrawablesWithIntrinsicBounds(null, displayHelper.getDrawable(R.drawable.icon_profile_steps), null, null);
        stepText.setCompoundDrawablePadding(displayHelper.dp(5));
        // Width 0 with weight 0.5 on both cells splits the row evenly, whatever the text widths;
        // -2 is WRAP_CONTENT.
        LinearLayout.LayoutParams vl = new LinearLayout.LayoutParams(0, -2);
        vl.weight = 0.5f;
        vl.topMargin = displayHelper.dp(10);
        vl.bottomMargin = displayHelper.dp(10);
        stepText.setLayoutParams(vl);
        addView(stepText);

        View sep = new View(context);
        DisplayHelper.setBackground(sep, new ColorDrawable(0xFFD7D7D7));
        // -1 is MATCH_PARENT, so the separator spans the full row height.
        sep.setLayoutParams(new LinearLayout.LayoutParams(displayHelper.dp(1), -1));
        addView(sep);

        distanceText = new TextView(context);
        distanceText.setTypeface(AppUtils.getRegularTypeface(context));
        distanceText.setTextColor(0xFF32ACFC);
        displayHelper.setTextSize(distanceText, 26);
        distanceText.setGravity(Gravity.CENTER_HORIZONTAL);
        distanceText.setCompoundDrawablesWithIntrinsicBounds(null, displayHelper.getDrawable(R.drawable.icon_profile_distance), null, null);
        distanceText.setCompoundDrawablePadding(displayHelper.dp(5));
        vl = new LinearLayout.LayoutParams(0, -2);
        vl.weight = 0.5f;
        vl.topMargin = displayHelper.dp(10);
        vl.bottomMargin = displayHelper.dp(10);
        distanceText.setLayoutParams(vl);
        addView(distanceText);

        updateDistance(distance);
    }

    // The value line keeps the default style; the label after the line break is dimmed and smaller
    public final SpannableString buildStatLabel(int resId, String text) {
        StringBuilder sb = LayoutHelper.newBuilder(text);
        // i is used as an index into the formatted string, so the label span starts right after
        // the value only when the resource text begins with the value placeholder. For the value
        // "1,234", i is 5, and the span covers the newline and everything after it.
        int i = sb.length();
        sb.append('\n');
        String statText = getContext().getString(resId, sb.toString());
        SpannableString spanString = new SpannableString(statText);
        spanString.setSpan(new ForegroundColorSpan(0xFF717171), i, spanString.length(), 0);
        spanString.setSpan(new RelativeSizeSpan(0.48f), i, spanString.length(), 0);
        return spanString;
    }

    public void updateDistance(float meters) {
        StringBuilder sb = new StringBuilder();
        String formatted;

        if (MediaHelper.session.isMetric()) {
            // The cast truncates: 1500 m shows as 1 km, and 1500 / 1609.344 = 0.93 shows as 0
            // miles.
            formatted = context.getString(R.string.x_km, sb.append(AppUtils.formatNumber((int) (meters / 1000f))).append(' ').toString());
        } else {
            formatted = context.getString(R.string.x_mile, sb.append(AppUtils.formatNumber((int) (meters / 1609.344f))).append(' ').toString());
        }
        // The formatted unit string becomes the value passed to buildStatLabel, nested inside the
        // x_distance text.
        distanceText.setText(buildStatLabel(R.string.x_distance, formatted));
    }
}
