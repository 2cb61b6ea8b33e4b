/*
 * Builds a horizontal button-like row: a square icon followed by a single-line, centered label, on
 * a background that switches between a normal and a pressed drawable. The constructor sets
 * padding, optional elevation and both children; the setters later change colors, icon or text in
 * place.
 */
package app.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;
import app.layout.LayoutHelper;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;

public class IconLabelView extends LinearLayout {
    public final ImageView icon;
    public final TextView label;
    public final DisplayHelper res;

    /**
     * All dp arguments are turned into pixels with round-to-nearest. verticalPaddingDp is used for
     * both top and bottom padding.
     */
    public IconLabelView(Context context, DisplayHelper resources, int iconRes, String text, Drawable normal, Drawable pressed, int color, int labelTextSize, int iconDp, int leftPaddingDp, int verticalPaddingDp, boolean hasElevation) {
        super(context);
        setOrientation(0);
        res = resources;
        // Example: iconDp 24 at density 2.0 gives 48.5, truncated to 48 px.
        int iconSize = (int) ((iconDp * resources.density) + 0.5f);
        applyBackground(normal, pressed);
        // The right padding reuses the icon size in pixels rather than a separate dp argument.
        setPadding((int) ((leftPaddingDp * resources.density) + 0.5f), (int) ((verticalPaddingDp * resources.density) + 0.5f), iconSize, (int) ((verticalPaddingDp * resources.density) + 0.5f));
        // Elevation is applied only on API 21 or later, where View.setElevation exists.
        if (hasElevation && DeviceInfo.getSdkVersion() >= 21) {
            setElevation(resources.dp(3));
        }
        Drawable icnDr = resources.drawable(iconRes);
        icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setImageDrawable(icnDr);
        LayoutParams params = new LayoutParams(iconSize, iconSize);
        // Gravity 16 centers the icon vertically in the row.
        params.gravity = 16;
        icon.setLayoutParams(params);
        addView(icon);
        label = new TextView(getContext());
        label.setSingleLine();
        label.setTypeface(AppUtils.getRegularTypeface(getContext()));
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setText(text);
        label.setTextColor(color);
        // Gravity 17 centers the text inside the label's own bounds.
        label.setGravity(17);
        LayoutParams params2 = LayoutHelper.setTextSizeAndLayout(resources, label, labelTextSize, -1, -2);
        // The label is centered vertically in the row as well.
        params2.gravity = 16;
        label.setLayoutParams(params2);
        addView(label);
    }

    public void applyBackground(Drawable normal, Drawable pressed) {
        DisplayHelper.setBackgroundDrawable(this, AppUtils.createPressedStateDrawable(normal, pressed));
    }

    /**
     * Replaces the constructor's single text color with a color list built from a normal and a
     * pressed color.
     */
    public void setLabelColor(int normal, int pressed) {
        if (this.label != null) {
            this.label.setTextColor(AppUtils.createColorStateList(normal, pressed));
        }
    }

    public void setImg(Drawable img) {
        if (this.icon != null) {
            this.icon.setImageDrawable(img);
        }
    }

    public void setText(CharSequence text) {
        if (this.label != null) {
            this.label.setText(text);
        }
    }
}
