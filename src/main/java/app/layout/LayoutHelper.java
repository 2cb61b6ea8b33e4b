package app.layout;

import android.graphics.Paint;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.display.DisplayHelper;

/**
 * Small layout, text and string-building steps shared by the views and queries built in code.
 */
public class LayoutHelper {
    /**
     * Sets the text size (in dp, through the helper) and gives the view new LinearLayout params of
     * the given width and height, which are also returned for further changes.
     */
    public static LinearLayout.LayoutParams setTextSizeAndLayout(DisplayHelper helper, TextView view, int textSize, int width, int height) {
        helper.setTextSize(view, textSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        view.setLayoutParams(params);
        return params;
    }

    public static String appendColumn(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static String qualifiedColumn(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    public static String appendJoin(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder builderOf(String first, String second) {
        StringBuilder builder = new StringBuilder(first);
        builder.append(second);
        return builder;
    }

    /**
     * Keeps text from start to end and adds the suffix: ("Wednesday 12:00", 0, 10, sb, "...")
     * gives "Wednesday ...".
     */
    public static String ellipsize(String text, int start, int end, StringBuilder builder, String suffix) {
        builder.append(text, start, end);
        builder.append(suffix);
        return builder.toString();
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * The x at which text drawn with the paint is centred on center, for a divisor of 2.
     */
    public static float offsetByText(Paint paint, String text, float divisor, float center) {
        return center - paint.measureText(text) / divisor;
    }

    /**
     * Moves from base towards base + (from - to) as fraction falls from 1 to 0: fraction 1 gives
     * base, fraction 0 gives base + from - to.
     */
    public static float interpolate(float from, float to, float fraction, float base) {
        return base + (from - to) * (1f - fraction);
    }
}
