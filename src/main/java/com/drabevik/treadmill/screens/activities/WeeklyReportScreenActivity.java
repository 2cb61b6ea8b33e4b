/*
 * Builds a weekly step report screen entirely in code, without a layout file. onCreate reads the
 * selected date and two Stats objects from the intent: the current week and the previous week. It
 * sets reportWeek to one week before the selected date. loadData uses those fields, so it must run
 * after onCreate. It fills a scrolling column with a summary comparing the two weekly totals,
 * three stat cells, a bar chart of both weeks with a goal per day, a goals-beaten line, and a card
 * for adjusting the daily goal. The goal's minus and plus buttons are disabled at 2000 and 22000,
 * and the toolbar gets a share action that renders the report week into an image.
 */
package com.drabevik.treadmill.screens.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.drabevik.treadmill.R;

import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.display.ScreenMetrics;
import app.calendar.BarChartView;
import app.calendar.ToggleScrollView;
import app.ui.share.ShareHelper;
import app.report.listeners.BaseToolbarActivity;
import app.report.listeners.CloseClickListener;
import app.report.listeners.DecreaseGoalClickListener;
import app.report.listeners.SaveGoalClickListener;
import app.report.listeners.WeeklyReportClickListener;
import app.calendar.model.CalendarDate;
import app.calendar.model.Stats;
import app.imaging.util.MediaHelper;
import app.util.AppUtils;

import java.util.Calendar;

public class WeeklyReportScreenActivity extends BaseToolbarActivity {
    public ImageView minusButton;
    public ImageView plusButton;
    /**
     * Daily goal, read from MediaHelper.timeline.defaultInterval in createGoalControls and again
     * in onResume. Its value decides whether the minus or plus button is disabled.
     */
    public int goalSteps;
    public TextView goalValueView;
    public TextView summaryView;
    public TextView stepsView;
    public TextView averageView;
    public TextView distanceView;
    public TextView goalBeatenView;
    public MenuItem shareItem;
    /**
     * Date passed in as "date_extra". It must be present, because onCreate calls toCalendar on it
     * right away.
     */
    public CalendarDate selectedDate;
    /**
     * Per-day values of the week being reported. loadData sums them for the totals and uses the
     * array as the chart's main data set.
     */
    public Stats currentSteps;
    /**
     * Previous week's per-day values. They are compared with currentSteps in the summary and drawn
     * as the chart's secondary bars.
     */
    public Stats previousSteps;
    /**
     * The selected date moved back one week. The goals-beaten count, the seven daily goals, the
     * chart tag and the share image all use this week.
     */
    public CalendarDate reportWeek;
    public BarChartView chartView;
    public ToggleScrollView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar is dereferenced without a check, so the base class must have
        // installed the toolbar as the action bar during super.onCreate.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.weekly_report));
        Intent intent = getIntent();
        selectedDate = (CalendarDate) intent.getParcelableExtra("date_extra");
        currentSteps = (Stats) intent.getParcelableExtra("current_steps_array_extra");
        previousSteps = (Stats) intent.getParcelableExtra("prev_steps_array_extra");
        Calendar calendar = selectedDate.toCalendar();
        // Calendar.add on WEEK_OF_YEAR rolls over month and year as needed. For example, a date in
        // the first week of January moves into the previous December.
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        reportWeek = new CalendarDate(calendar);
    }

    @Override
    public void loadData() {
        // ToggleScrollView is placed BELOW the app bar (rule 3) with full width and wrapped
        // height. Everything else hangs off the LinearLayout added to it.
        contentView = new ToggleScrollView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(3, appBar.getId());
        contentView.setLayoutParams(params);
        rootLayout.addView(contentView);
        int spacer = config.dpToPx(10);
        // The root gets the same color int as the chart bars and the goal card, so the area below
        // the white report card matches the card.
        DisplayHelper.setBackground(rootLayout, new ColorDrawable(-12285185));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        contentView.addView(content);
        LinearLayout reportView = new LinearLayout(this);
        DisplayHelper.setBackground(reportView, new ColorDrawable(-1));
        reportView.setOrientation(LinearLayout.VERTICAL);
        reportView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        content.addView(reportView);
        // Elevation only exists from API 21, so older devices simply show the card flat.
        if (DeviceInfo.getSdkVersion() >= 21) {
            reportView.setElevation(config.dpToPx(1));
        }
        summaryView = new TextView(this);
        summaryView.setTextColor(-16777216);
        summaryView.setTypeface(AppUtils.getRegularTypeface(this));
        summaryView.setMaxLines(3);
        summaryView.setEllipsize(TextUtils.TruncateAt.END);
        summaryView.setGravity(1);
        config.setTextSize(summaryView, 18);
        LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(-1, -2);
        summaryParams.topMargin = this.config.dpToPx(15);
        summaryParams.leftMargin = (summaryParams.rightMargin = this.config.dpToPx(12));
        summaryView.setLayoutParams(summaryParams);
        reportView.addView(summaryView);
        LinearLayout statsView = new LinearLayout(this);
        statsView.setOrientation(LinearLayout.HORIZONTAL);
        // Stat cells are created in the order steps (type 1), average (type 3), distance (type 2).
        // Each takes a third of the row through its 0.33 weight.
        stepsView = createStatView(1);
        statsView.addView(stepsView);
        averageView = createStatView(3);
        statsView.addView(averageView);
        distanceView = createStatView(2);
        statsView.addView(distanceView);
        LinearLayout.LayoutParams statsParams = new LinearLayout.LayoutParams(-1, -2);
        statsParams.topMargin = this.config.dpToPx(15);
        statsParams.leftMargin = (statsParams.rightMargin = this.config.dpToPx(12));
        statsView.setLayoutParams(statsParams);
        reportView.addView(statsView);
        // Bars use the accent color and the secondary (previous week) bars use a second color. The
        // crown drawable marks the goal on the chart.
        this.chartView = new BarChartView(this, 2, 2);
        this.chartView.setDrawBackgroundBarsEnabled(true);
        this.chartView.setBarsColor(-12285185);
        this.chartView.setSecondaryBarsColor(-14581793);
        this.chartView.setGridTextOffset(-this.config.dpToPx(5));
        this.chartView.setBarMargin(this.config.dpToPx(2));
        this.chartView.setGoalDrawable(this.config.getDrawable(R.drawable.weekly_crown));
        // Taller chart on elongated screens
        int chartHeight = (float) ScreenMetrics.screenHeight / (float) ScreenMetrics.screenWidth >= 1.9f ? 200 : 150;
        chartHeight = this.config.dpToPx(chartHeight);
        LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(-1, chartHeight);
        chartParams.leftMargin = (chartParams.rightMargin = this.config.dpToPx(12));
        this.chartView.setLayoutParams(chartParams);
        reportView.addView(this.chartView);
        goalBeatenView = new TextView(this);
        goalBeatenView.setTextColor(-16777216);
        goalBeatenView.setTypeface(AppUtils.getLightTypeface(this));
        goalBeatenView.setMaxLines(3);
        goalBeatenView.setEllipsize(TextUtils.TruncateAt.END);
        goalBeatenView.setGravity(1);
        config.setTextSize(goalBeatenView, 18);
        LinearLayout.LayoutParams goalBeatenParams = new LinearLayout.LayoutParams(-1, -2);
        goalBeatenParams.topMargin = (goalBeatenParams.bottomMargin = this.config.dpToPx(15));
        goalBeatenParams.leftMargin = (goalBeatenParams.rightMargin = this.config.dpToPx(12));
        goalBeatenView.setLayoutParams(goalBeatenParams);
        reportView.addView(goalBeatenView);
        // Second section, the goal card: a title, the goal controls from createGoalControls, then
        // a row with the save and "never show" buttons.
        LinearLayout controlsView = new LinearLayout(this);
        controlsView.setOrientation(LinearLayout.VERTICAL);
        DisplayHelper.setBackground(controlsView, new ColorDrawable(-12285185));
        controlsView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        content.addView(controlsView);
        TextView cardTitleView = new TextView(this);
        cardTitleView.setTextColor(-1);
        cardTitleView.setTypeface(AppUtils.getRegularTypeface(this));
        cardTitleView.setText(getString(R.string.adjust_daily_goal));
        cardTitleView.setMaxLines(1);
        cardTitleView.setEllipsize(TextUtils.TruncateAt.END);
        cardTitleView.setGravity(1);
        config.setTextSize(cardTitleView, 18);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        titleParams.gravity = 1;
        titleParams.topMargin = spacer;
        cardTitleView.setLayoutParams(titleParams);
        controlsView.addView(cardTitleView);
        controlsView.addView(createGoalControls());
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
        buttonParams.gravity = 1;
        buttonParams.topMargin = spacer;
        buttonParams.leftMargin = (buttonParams.rightMargin = this.config.dpToPx(12));
        buttons.setLayoutParams(buttonParams);
        // The save button's text colors and background both come from pressed-state helpers, so it
        // changes look while touched. SaveGoalClickListener gets the activity to act on.
        TextView saveButton = new TextView(this);
        saveButton.setId(DeviceInfo.generateViewId());
        saveButton.setTypeface(AppUtils.getRegularTypeface(this));
        saveButton.setMaxLines(1);
        saveButton.setEllipsize(TextUtils.TruncateAt.END);
        saveButton.setGravity(17);
        config.setTextSize(saveButton, 18);
        saveButton.setPadding(config.dpToPx(10), 0, config.dpToPx(10), 0);
        saveButton.setText(getString(R.string.label_set_new_goal));
        saveButton.setTextColor(AppUtils.createColorStateList(-13456132, -1));
        DisplayHelper.setBackground(saveButton, AppUtils.createPressedStateDrawable(this.config.getDrawable(R.drawable.button_crop_photo), this.config.getDrawable(R.drawable.button_crop_photo_pressed)));
        saveButton.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        saveButton.setOnClickListener(new SaveGoalClickListener(this));
        buttons.addView(saveButton);
        // An empty 20dp-wide View spaces the two buttons in the horizontal row.
        View gap = new View(this);
        LinearLayout.LayoutParams paramsGap = new LinearLayout.LayoutParams(config.dpToPx(20), 1);
        gap.setLayoutParams(paramsGap);
        buttons.addView(gap);
        TextView noButton = new TextView(this);
        noButton.setId(DeviceInfo.generateViewId());
        noButton.setTypeface(AppUtils.getLightTypeface(this));
        noButton.setMaxLines(1);
        noButton.setEllipsize(TextUtils.TruncateAt.END);
        noButton.setGravity(17);
        config.setTextSize(noButton, 16);
        noButton.setPadding(config.dpToPx(10), 0, config.dpToPx(10), 0);
        noButton.setText(getString(R.string.never_show_reports));
        noButton.setTextColor(AppUtils.createColorStateList(-1, -9342607));
        noButton.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        // The "never show reports" label is wired to CloseClickListener, not to a goal listener.
        noButton.setOnClickListener(new CloseClickListener(this));
        buttons.addView(noButton);
        controlsView.addView(buttons);
        // The summary compares the two weekly totals. With 52000 walked against 48000 before, the
        // "more" string gets formatNumber(4000). Equal sums choose the "as previous week" text.
        // The difference is truncated to int before formatting.
        float walked = currentSteps.sumValues();
        float prev = previousSteps.sumValues();
        String summary;
        if (walked == prev) {
            summary = getString(R.string.report_walked_as_previous_week);
        } else if (walked > prev) {
            summary = getString(R.string.report_walked_more, AppUtils.formatNumber((int) (walked - prev)));
        } else {
            summary = getString(R.string.report_walked_less, AppUtils.formatNumber((int) (prev - walked)));
        }
        summaryView.setText(summary);
        StringBuilder sb = new StringBuilder();
        // Each stat cell is one text with the number, a newline, then a label. sLen marks where
        // the label starts, so the spans shrink to half size and recolor only the label. For
        // example, if the number plus newline is 6 characters, the spans cover index 6 to the end.
        sb.append(AppUtils.formatNumber(currentSteps.sumValues()))
                .append('\n');
        String s = "";
        int sLen = sb.length();
        sb.append(getString(R.string.x_steps, s));
        SpannableString span = new SpannableString(sb.toString());
        span.setSpan(new RelativeSizeSpan(0.5f), sLen, sb.length(), 0);
        span.setSpan(new ForegroundColorSpan(-9342607), sLen, sb.length(), 0);
        stepsView.setText(span);
        // The builder is cleared and reused for each of the three cells. sLen is recomputed each
        // time, so the spans never pick up the previous cell's text.
        sb.setLength(0);
        float[] values = currentSteps.values;
        float total = 0.0f;
        // The average divides the week's sum by the array length, including days with zero steps.
        // An empty array gives NaN from the float division, and the int cast turns that into 0.
        for (int i = 0; i < values.length; i++) {
            total += values[i];
        }
        sb.append(AppUtils.formatNumber((int) (total / (float) values.length)))
                .append('\n');
        sLen = sb.length();
        sb.append(getString(R.string.average_steps));
        span = new SpannableString(sb.toString());
        span.setSpan(new RelativeSizeSpan(0.5f), sLen, sb.length(), 0);
        span.setSpan(new ForegroundColorSpan(-9342607), sLen, sb.length(), 0);
        averageView.setText(span);
        sb.setLength(0);
        // Distance comes from sumWeights, not sumValues. It is formatted with one decimal place
        // through AppUtils.formatDistance.
        sb.append(AppUtils.formatDistance(this, this.currentSteps.sumWeights(), true, 1, false))
                .append('\n');
        sLen = sb.length();
        sb.append(getString(R.string.x_distance, s));
        span = new SpannableString(sb.toString());
        span.setSpan(new RelativeSizeSpan(0.5f), sLen, sb.length(), 0);
        span.setSpan(new ForegroundColorSpan(-9342607), sLen, sb.length(), 0);
        distanceView.setText(span);
        // The count of goals beaten covers reportWeek, the week before the selected date, not the
        // selected date's week.
        goalBeatenView.setText(getString(R.string.report_goal_beaten, MediaHelper.calendarSource.countGoalsBeaten(reportWeek)));
        long startWeek = reportWeek.toCalendar().getTimeInMillis();
        int[] goals = new int[7];
        // Each goal is looked up at the week start plus i whole days. i * 86400000 is computed as
        // an int before the cast, and the largest value, for i = 6, is 518,400,000, well below the
        // int limit.
        for (int i = 0; i < 7; i++) {
            goals[i] = MediaHelper.timeline.getIntervalAt(startWeek + ((long) (i * 86400000)));
        }
        // The chart is tagged with reportWeek's week-of-year number. The goals are set before the
        // data sets, so the chart already has them when the bars arrive.
        chartView.setTag(reportWeek.toCalendar().get(Calendar.WEEK_OF_YEAR));
        chartView.goalValues = goals;
        chartView.setDataSet(currentSteps.values);
        chartView.setSecondaryDataSet(previousSteps.values);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item always shows as a toolbar action (showAsAction 2). Clicks are taken
        // through the app bar's own listener rather than onOptionsItemSelected.
        shareItem = menu.add(0, R.id.app_bar_share_weekly_report, 0, getString(R.string.share));
        shareItem.setShowAsAction(2);
        shareItem.setIcon(config.getDrawable(R.drawable.icon_share));
        appBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.app_bar_share_weekly_report) {
                    // Sharing first unlocks the achievement with id -4. It then fetches the week's
                    // bounds and a fresh Stats for reportWeek from calendarSource, instead of
                    // reusing the intent's currentSteps.
                    MediaHelper.achievements.unlockAchievement(-4);
                    long[] goals = MediaHelper.calendarSource.getBounds(reportWeek, 2);
                    // refreshWeekOfYear is called twice, once for the week-year and once as the
                    // week argument. The month is passed minus one.
                    Stats currentValues = MediaHelper.calendarSource.getStats(2, 1L, AppUtils.getWeekYear(reportWeek.year, reportWeek.month - 1, reportWeek.refreshWeekOfYear()), 0, reportWeek.refreshWeekOfYear());
                    Bitmap map = ShareHelper.drawShareImage(WeeklyReportScreenActivity.this, currentValues.sumValues(), currentValues.sumWeights(), goals);
                    // A null bitmap skips sharing, but the click still reports as handled by
                    // returning true.
                    if (map != null) {
                        ShareHelper.shareImage(WeeklyReportScreenActivity.this, map);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * type must be 1 (steps), 2 (distance) or 3 (goal) so that icon is set before the color
     * filter. mutate keeps the tint from spreading to other users of the same drawable.
     */
    public final TextView createStatView(int type) {
        Drawable icon = null;
        switch (type) {
            case 1:
                icon = this.config.getDrawable(R.drawable.icon_steps).mutate();
                break;
            case 2:
                icon = this.config.getDrawable(R.drawable.icon_distance).mutate();
                break;
            case 3:
                icon = this.config.getDrawable(R.drawable.icon_goal).mutate();
                break;
        }
        icon.setColorFilter(-12285185, PorterDuff.Mode.MULTIPLY);
        TextView view = new TextView(this);
        view.setTextColor(-16777216);
        view.setGravity(1);
        view.setTypeface(AppUtils.getLightTypeface(this));
        view.setCompoundDrawablePadding(config.dpToPx(1));
        // The icon sits above the text and is centered horizontally with gravity 1, so each cell
        // stacks the icon, the number and the label.
        view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        config.setTextSize(view, 22);
        view.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 0.33f));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The goal is read again on resume. The bounds are only applied to disable buttons here;
        // nothing in this method re-enables one. The null checks cover a resume before
        // createGoalControls has built the buttons.
        goalSteps = MediaHelper.timeline.defaultInterval;
        if (minusButton != null && (float) goalSteps <= 2000.0f) {
            minusButton.setEnabled(false);
            minusButton.setAlpha(0.75f);
        }
        if (plusButton != null && (float) goalSteps >= 22000.0f) {
            plusButton.setEnabled(false);
            plusButton.setAlpha(0.75f);
        }
    }

    @Override
    public void onBackPressed() {
        // The dispatcher handles the back press first. The transition override then plays no enter
        // animation (0) and the slide-out animation on exit.
        getOnBackPressedDispatcher().onBackPressed();
        overridePendingTransition(0, R.anim.activity_exit_slide);
    }

    public final View createGoalControls() {
        // The value is centered on both axes (rules 14 and 15). The minus button sits LEFT_OF it
        // (rule 0) and the plus button RIGHT_OF it (rule 1), each with a 20dp gap. These rules
        // need the value's generated id, so it is set first.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        goalSteps = MediaHelper.timeline.defaultInterval;
        goalValueView = new TextView(this);
        goalValueView.setTextColor(-1);
        goalValueView.setId(DeviceInfo.generateViewId());
        goalValueView.setTypeface(AppUtils.getThinTypeface(this));
        goalValueView.setText(AppUtils.formatNumber(goalSteps));
        goalValueView.setMaxLines(1);
        goalValueView.setEllipsize(TextUtils.TruncateAt.END);
        goalValueView.setGravity(1);
        config.setTextSize(goalValueView, 55);
        RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(-2, -2);
        valueParams.addRule(14);
        valueParams.addRule(15);
        goalValueView.setLayoutParams(valueParams);
        relativeLayout.addView(goalValueView);
        // Both ovals come from color ints, one for the pressed state and one for the normal state,
        // and they are combined into a single state drawable for the button background.
        Drawable minusPressed = AppUtils.createOvalDrawable(1056964608);
        Drawable minusNormal = AppUtils.createOvalDrawable(Integer.MIN_VALUE);
        minusButton = new ImageView(this);
        minusButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        minusButton.setImageDrawable(config.getDrawable(R.drawable.minus));
        DisplayHelper.setBackground(minusButton, AppUtils.createPressedStateDrawable(minusPressed, minusNormal));
        RelativeLayout.LayoutParams minusParams = new RelativeLayout.LayoutParams(
                config.dpToPx(35),
                config.dpToPx(35));
        minusParams.addRule(15);
        minusParams.addRule(0, goalValueView.getId());
        minusParams.rightMargin = config.dpToPx(20);
        minusButton.setLayoutParams(minusParams);
        // The minus button decreases the goal through DecreaseGoalClickListener. A goal at or
        // below 2000 starts with the button disabled and dimmed to 0.75 alpha.
        minusButton.setOnClickListener(new DecreaseGoalClickListener(this));
        relativeLayout.addView(minusButton);
        if ((float) goalSteps <= 2000.0f) {
            minusButton.setEnabled(false);
            minusButton.setAlpha(0.75f);
        }
        Drawable plusButtonPressed = AppUtils.createOvalDrawable(1056964608);
        Drawable plusButtonNormal = AppUtils.createOvalDrawable(Integer.MIN_VALUE);
        plusButton = new ImageView(this);
        plusButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        plusButton.setImageDrawable(config.getDrawable(R.drawable.plus));
        DisplayHelper.setBackground(plusButton, AppUtils.createPressedStateDrawable(plusButtonPressed, plusButtonNormal));
        RelativeLayout.LayoutParams plusParams = new RelativeLayout.LayoutParams(
                config.dpToPx(35),
                config.dpToPx(35));
        plusParams.addRule(15);
        plusParams.addRule(1, goalValueView.getId());
        plusParams.leftMargin = config.dpToPx(20);
        plusButton.setLayoutParams(plusParams);
        // The plus button uses WeeklyReportClickListener. A goal at or above 22000 starts with it
        // disabled and dimmed the same way.
        plusButton.setOnClickListener(new WeeklyReportClickListener(this));
        relativeLayout.addView(plusButton);
        if ((float) goalSteps >= 22000.0f) {
            plusButton.setEnabled(false);
            plusButton.setAlpha(0.75f);
        }
        return relativeLayout;
    }
}
