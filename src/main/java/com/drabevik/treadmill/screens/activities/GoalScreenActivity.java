/*
 * Full-screen goal picker: the shared app bar is hidden and the screen draws its own back arrow
 * and title. A centred column shows the current goal from MediaHelper.timeline.defaultInterval as
 * a formatted number above a "steps" label. Below them is a GoalDial started at the same value,
 * with this activity as its listener. The back arrow closes the screen with RESULT_CANCELED.
 */
package com.drabevik.treadmill.screens.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;

import app.calendar.BackArrowView;
import app.calendar.GoalDial;
import app.imaging.util.MediaHelper;
import app.report.listeners.BaseToolbarActivity;
import app.display.DisplayHelper;
import common.ui.DeviceInfo;
import app.util.AppUtils;

public class GoalScreenActivity extends BaseToolbarActivity implements GoalDial.GoalDialListener {
    public GoalDial goalPicker;
    public TextView goalValueView;

    //=== [override methods] ===//
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hiding the app bar frees the top area for the custom header built in loadData.
        appBar.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        DisplayHelper.setBackground(rootLayout, new ColorDrawable(0xff1c477a));

        RelativeLayout mainLayout = new RelativeLayout(this);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(mainLayout);

        // Grey arrow, 56dp square, in the top-left corner. A click sets RESULT_CANCELED before
        // finish, so the caller sees a cancel.
        BackArrowView backButton = new BackArrowView(this, 1, config, Color.GRAY);
        // The title's RIGHT_OF rule below needs the arrow to have an id.
        backButton.setId(DeviceInfo.generateViewId());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                config.dp(56), config.dp(56));
        backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton.setLayoutParams(backParams);
        mainLayout.addView(backButton);

        TextView titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(AppUtils.getLightTypeface(this));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(getString(R.string.goal_changer_info));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        config.setTextSize(titleView, 20);

        // Wrap width, 56dp height and vertical centring line the title up with the 56dp arrow.
        // Single line with end ellipsis keeps long text on one row.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, config.dp(56));
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParams.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
        titleView.setLayoutParams(titleParams);
        mainLayout.addView(titleView);

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centred in the whole layout, independent of the header, so the value, label and dial sit
        // mid-screen.
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(containerParams);
        mainLayout.addView(container);

        // Read once here; both the number text and the dial's starting value use it, so they agree
        // when the screen opens.
        final int currentGoal = MediaHelper.timeline.defaultInterval;

        goalValueView = new TextView(this);
        goalValueView.setTextColor(Color.WHITE);
        goalValueView.setTypeface(AppUtils.getRegularTypeface(this));
        goalValueView.setSingleLine();
        goalValueView.setText(AppUtils.formatNumber(currentGoal));
        config.setTextSize(goalValueView, 48);
        container.addView(goalValueView);

        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Layout params set after addView still apply; CENTER_HORIZONTAL centres each child within
        // the wrap-width column.
        goalValueView.setLayoutParams(valueParams);

        TextView describeView = new TextView(this);
        describeView.setTextColor(Color.WHITE);
        describeView.setTypeface(AppUtils.getRegularTypeface(this));
        describeView.setSingleLine();
        describeView.setText(getString(R.string.steps));
        config.setTextSize(describeView, 22);
        container.addView(describeView);

        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.gravity = Gravity.CENTER_HORIZONTAL;
        describeView.setLayoutParams(descParams);

        goalPicker = new GoalDial(this, config, currentGoal, this);
        container.addView(goalPicker);

        // 300dp square dial, 25dp below the label.
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(config.dp(300), config.dp(300));
        pickerParams.topMargin = config.dp(25);
        pickerParams.gravity = Gravity.CENTER_HORIZONTAL;
        goalPicker.setLayoutParams(pickerParams);
    }
}
