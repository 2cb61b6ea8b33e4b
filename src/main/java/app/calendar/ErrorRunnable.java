/*
 * Shows an error state in a FriendsPanel: when run, it removes the panel's loading spinner if one
 * is still there and adds a single-line error caption centered in the panel. It reads and nulls
 * the panel's shared progress field, the same field setFriends and ShowFriendsRunnable clear, so
 * whichever runs first removes the spinner and later ones skip it.
 */
package app.calendar;

import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;

import app.util.AppUtils;
import common.ui.DeviceInfo;

public class ErrorRunnable implements Runnable {
    public final FriendsPanel owner;

    public ErrorRunnable(FriendsPanel friendsPanel) {
        this.owner = friendsPanel;
    }

    public void run() {
        if (this.owner.progress != null) {
            this.owner.progress.setVisibility(4);
            this.owner.removeView(this.owner.progress);
            this.owner.progress = null;
        }
        TextView tvCaption = new TextView(this.owner.getContext());
        tvCaption.setId(DeviceInfo.generateViewId());
        tvCaption.setTypeface(AppUtils.getRegularTypeface(this.owner.getContext()));
        tvCaption.setSingleLine();
        tvCaption.setEllipsize(TextUtils.TruncateAt.END);
        tvCaption.setTextColor(-9342607);
        tvCaption.setText(this.owner.getContext().getString(R.string.error));
        this.owner.resources.setTextSizeSp(tvCaption, 24);
        RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 13 with -1 is CENTER_IN_PARENT set to true, so the caption takes the spinner's
        // centered spot.
        tvTitleParams.addRule(13, -1);
        tvCaption.setLayoutParams(tvTitleParams);
        this.owner.addView(tvCaption);
    }
}
