/*
 * A date-range picker overlay: the constructor builds a centered white card holding a range label,
 * a month header with arrows, a ViewPager of month grids, and Cancel/Filter buttons. Every
 * DayGridView reads and mutates the shared startDate and endDate objects, with selectingStart
 * deciding which one the next tap sets. Filter writes the ordered range into MediaHelper.session,
 * tells the hosting screen to refresh, then calls dismiss. dismiss acts only while showing is
 * true, re-selects the tab matching the session's rankingMode and removes the view from its
 * parent.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.ViewProfileScreenActivity;
import com.drabevik.treadmill.screens.main.MainActivity;

import java.util.Calendar;
import java.util.Locale;

import app.calendar.model.CalendarDate;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.review.listeners.TabController;
import app.display.DisplayHelper;
import app.util.AppUtils;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CalendarPopupView extends FrameLayout implements View.OnClickListener {

    /**
     * Guard for dismiss. It is only ever cleared in the shown code, so whoever attaches the popup
     * must set it to true, or dismiss returns early and the popup stays.
     */
    public boolean showing;

    public Context context;
    public final ViewPager pager;
    public final TextView monthLabel;
    /**
     * Seven one-letter uppercase weekday names, starting at the session's startOfWeek. Each
     * DayGridView reads them by column index to draw its header row.
     */
    public String[] weekdayLabels;

    /**
     * Grids change these objects in place through setMonth, setDay and copyFrom. All pages and the
     * range label therefore see one shared selection.
     */
    public CalendarDate startDate;
    public CalendarDate endDate;

    /**
     * True means the next tap sets the start date and collapses the end onto it. False means the
     * next tap sets the end date.
     */
    public boolean selectingStart;
    /**
     * Supplies dp conversion, text sizing and drawables for every view built here.
     */
    public DisplayHelper displayHelper = AppNavigator.getInstance().imageCache;

    public TabBar tabBar;

    public final View scrim;
    public final TextView cancelButton, filterButton, rangeLabel;

    public CalendarPopupView(Context ctx) {
        super(ctx);
        context = ctx;

        startDate = new CalendarDate();
        // This default only survives when rankingMode is not 1 to 4, because the switch below
        // replaces both dates in those modes.
        startDate.setMonth(startDate.month - 1); //默认取当前日期前一个月
        endDate = new CalendarDate();

        setOnClickListener(this);

        // Localized weekday labels
        int firstDayOfWeek = MediaHelper.session.startOfWeek;
        // Each step takes the short display name at the current day, keeps its first character
        // uppercased, then moves one day on. For example, a Monday start gives the labels for
        // Monday through Sunday in order.
        String[] labels = new String[7];
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(firstDayOfWeek);
        cal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
        Locale loc = Locale.getDefault();
        for (int i = 0; i < 7; i++) {
            labels[i] = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, loc).substring(0, 1).toUpperCase();
            cal.add(Calendar.DATE, 1);
        }
        weekdayLabels = labels;

        // Start selecting start date first
        selectingStart = true;

        // Initial range ends today and spans one period of the current ranking mode
        switch (MediaHelper.session.rankingMode) {
            // Each mode ends the range today and starts it one period back: mode 1 a day, mode 2 a
            // week, mode 3 a month, mode 4 a year. With end on the 15th in mode 2, start is the
            // 8th.
            case 1: {
                endDate = new CalendarDate();
                Calendar calendar = endDate.toCalendar();
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                startDate = new CalendarDate(calendar);
                break;
            }

            case 2: {
                endDate = new CalendarDate();
                Calendar calendar = endDate.toCalendar();
                calendar.add(Calendar.WEEK_OF_YEAR, -1);
                startDate = new CalendarDate(calendar);
                break;
            }

            case 3: {
                endDate = new CalendarDate();
                Calendar calendar = endDate.toCalendar();
                calendar.add(Calendar.MONTH, -1);
                startDate = new CalendarDate(calendar);
                break;
            }

            case 4: {
                endDate = new CalendarDate();
                Calendar calendar = endDate.toCalendar();
                calendar.add(Calendar.YEAR, -1);
                startDate = new CalendarDate(calendar);
                break;
            }
        }

        // === Main container ===
        LinearLayout content = new LinearLayout(ctx);
        content.setOrientation(LinearLayout.VERTICAL);
        DisplayHelper.setBackground(content, new ColorDrawable(0xffffffff));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The card fills the width minus 25dp on each
        // side and sits vertically centered in this FrameLayout.
        LayoutParams lp = new LayoutParams(-1, -2);
        lp.gravity = Gravity.CENTER;
        lp.setMargins(displayHelper.dp(25), 0, displayHelper.dp(25), 0);
        content.setLayoutParams(lp);

        // === Range selection label ===

        {
            rangeLabel = new TextView(ctx);
            rangeLabel.setTextColor(0xffffffff);
            DisplayHelper.setBackground(rangeLabel, new ColorDrawable(0xff32acfc));
            displayHelper.setTextSize(rangeLabel, 25);
            rangeLabel.setGravity(Gravity.LEFT);
            rangeLabel.setPadding(displayHelper.dp(10), displayHelper.dp(10), displayHelper.dp(10), displayHelper.dp(10));
            rangeLabel.setTypeface(AppUtils.getMediumTypeface(ctx));
            rangeLabel.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            rangeLabel.setLayoutParams(new LinearLayout.LayoutParams(-1, displayHelper.dp(78)));
            // Registering a listener makes the label consume taps so they do not reach the
            // background. onClick has no branch for it, so a tap on the label neither dismisses
            // nor filters.
            rangeLabel.setOnClickListener(this);

            content.addView(rangeLabel);
        }

        // === Header row: month label + navigation arrows ===
        LinearLayout header = new LinearLayout(ctx);
        header.setOrientation(LinearLayout.HORIZONTAL);
        DisplayHelper.setBackground(header, new ColorDrawable(0xffffffff));
        LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(-1, displayHelper.dp(48));
        header.setLayoutParams(headerLp);

        // Left arrow
        ImageView leftArrow = new ImageView(ctx);
        leftArrow.setScaleType(ImageView.ScaleType.CENTER);
        leftArrow.setImageDrawable(displayHelper.getDrawable(R.drawable.arrow_left));
        // Weights 0.18, 0.64 and 0.18 add up to 1. The arrows share the header width evenly around
        // the month label.
        LinearLayout.LayoutParams larr = new LinearLayout.LayoutParams(0, -1);
        larr.weight = 0.18f;
        leftArrow.setLayoutParams(larr);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击时跳转到上一个月份
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        header.addView(leftArrow);

        // Month label
        monthLabel = new TextView(ctx);
        monthLabel.setTextColor(0xff212121);
        displayHelper.setTextSize(monthLabel, 18);
        monthLabel.setGravity(Gravity.CENTER);
        monthLabel.setTypeface(AppUtils.getRegularTypeface(ctx));
        LinearLayout.LayoutParams midLp = new LinearLayout.LayoutParams(0, -1);
        midLp.weight = 0.64f;
        monthLabel.setLayoutParams(midLp);
        // This only stops the tap from reaching the background, since onClick ignores the month
        // label.
        monthLabel.setOnClickListener(this);
        header.addView(monthLabel);

        // Right arrow
        ImageView rightArrow = new ImageView(ctx);
        rightArrow.setScaleType(ImageView.ScaleType.CENTER);
        rightArrow.setImageDrawable(displayHelper.getDrawable(R.drawable.arrow_right));
        LinearLayout.LayoutParams rarr = new LinearLayout.LayoutParams(0, -1);
        rarr.weight = 0.18f;
        rightArrow.setLayoutParams(rarr);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击时跳转到下一个月份
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        header.addView(rightArrow);

        content.addView(header);

        // === ViewPager for months ===
        pager = new ViewPager(ctx); {
            // Attached pages are the ones a tap invalidates. Pages further away are rebuilt by
            // instantiateItem and draw the shared dates fresh.
            pager.setOffscreenPageLimit(1);
            // The adapter spans from the app start time up to now, with its last page being the
            // current month.
            MonthPagerAdapter adapter = new MonthPagerAdapter(ctx, AppUtils.getAppStartTime(), System.currentTimeMillis());
            pager.setAdapter(adapter);

            DisplayHelper.setBackground(pager, new ColorDrawable(0xffffffff));
            pager.setPadding(displayHelper.dp(10), 0, displayHelper.dp(10), 0);
            pager.setPageMargin(displayHelper.dp(10));
            pager.setLayoutParams(new LinearLayout.LayoutParams(-1, displayHelper.dp(280)));

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                @Override
                public void onPageScrollStateChanged(int state) {}
                @Override
                public void onPageSelected(int p) {
                    // Month label at top
                    CalendarDate d = adapter.monthAt(p);
                    Calendar c = d.toCalendar();
                    String monthName = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
                    String year = String.valueOf(c.get(Calendar.YEAR));
                    monthLabel.setText(monthName + " " + year);
                }
            });

            content.addView(pager);

            // Default to current month
            int idx = adapter.monthCount - 1;
            // Max guards against a count of 0, which would give -1. The month label normally comes
            // from onPageSelected.
            pager.setCurrentItem(Math.max(0, idx));
            // When there is only one month, the pager stays at item 0 and no selection event
            // arrives, so the label is filled in here instead.
            if (idx == 0) {
                Calendar c = adapter.monthAt(0).toCalendar();
                monthLabel.setText(c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + c.get(Calendar.YEAR));
            }
        }

        // === Buttons row: Cancel / Filter ===
        LinearLayout buttons = new LinearLayout(ctx); {
            DisplayHelper.setBackground(buttons, new ColorDrawable(0xffffffff));
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(-1, displayHelper.dp(50));
            lpb.gravity = Gravity.RIGHT;
            // The row consumes taps in the gaps between buttons, so those taps do not dismiss the
            // popup.
            buttons.setOnClickListener(this);
            buttons.setLayoutParams(lpb);

            scrim = new View(ctx);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, -1); {
                // Weight 1 on the empty view takes up all spare width, pushing Cancel and Filter
                // to the right edge.
                llp.weight = 1f;
                scrim.setLayoutParams(llp);
                scrim.setOnClickListener(this);

                buttons.addView(scrim);
            }

            // Cancel button
            cancelButton = new TextView(ctx); {
                cancelButton.setTypeface(AppUtils.getMediumTypeface(ctx));
                // Uses the platform's localized Cancel text, uppercased to match Filter.
                cancelButton.setText(ctx.getString(android.R.string.cancel).toUpperCase());
                cancelButton.setTextColor(AppUtils.createColorStateList(0xff2d9ee7, 0xff1b88c1));
                displayHelper.setTextSize(cancelButton, 15);
                cancelButton.setGravity(Gravity.CENTER);
                cancelButton.setPadding(displayHelper.dp(15), 0, displayHelper.dp(15), 0);
                cancelButton.setClickable(true);
                cancelButton.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
                cancelButton.setOnClickListener(this);
                buttons.addView(cancelButton);
            }

            // Filter button
            filterButton = new TextView(ctx); {
                filterButton.setTypeface(AppUtils.getMediumTypeface(ctx));
                filterButton.setText(ctx.getString(R.string.filter).toUpperCase());
                filterButton.setTextColor(AppUtils.createColorStateList(0xff2d9ee7, 0xff1b88c1));
                displayHelper.setTextSize(filterButton, 15);
                filterButton.setGravity(Gravity.CENTER);
                filterButton.setPadding(displayHelper.dp(15), 0, displayHelper.dp(25), 0);
                filterButton.setClickable(true);
                filterButton.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
                filterButton.setOnClickListener(this);
                buttons.addView(filterButton);
            }

            content.addView(buttons);
        }

        addView(content);
        // Shows the initial range before the first tap.
        updateRangeLabel();
    }
    public void dismiss() {
        // A second call, for example from a background tap after Filter, returns here without
        // touching the tab bar or the parent.
        if (!showing) {
            return;
        }

        showing = false;
        if (null != tabBar) {
            // Modes 1 to 4 map to tabs 0 to 3, so closing leaves the tab bar on the current mode.
            // Any other mode leaves the tab bar as it is.
            switch (MediaHelper.session.rankingMode) {
                case 1: {
                    tabBar.selectTab(0, false);
                    break;
                }

                case 2: {
                    tabBar.selectTab(1, false);
                    break;
                }

                case 3: {
                    tabBar.selectTab(2, false);
                    break;
                }

                case 4: {
                    tabBar.selectTab(3, false);
                    break;
                }
            }
        }

        // 移除calendar的布局
        ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public void onClick(View v) {
        // 点击背景时关闭dialog
        if (v == this) {
            dismiss();

        } else if (v == cancelButton) {
            // 点击取消按钮
            dismiss();

        } else if (v == filterButton) {
            // 点击完成按钮, 更新时间周期及数据显示
            long startTS = startDate.toCalendar().getTimeInMillis();
            long endTS = endDate.toCalendar().getTimeInMillis();
            // Stores the earlier timestamp as pendingTime. For example, start 10 March and end 3
            // March give pendingTime 3 March and resumeTime 10 March. Equal values take the else
            // branch with the same result.
            if (startTS < endTS) {
                MediaHelper.session.pendingTime = startTS;
                MediaHelper.session.resumeTime= endTS;
            } else {
                MediaHelper.session.pendingTime = endTS;
                MediaHelper.session.resumeTime = startTS;
            }

            // Only these two hosts are refreshed. On the main screen, only tabs 4 and 5 react.
            // Other tabs and hosts get the new session times without any refresh call.
            if (getContext() instanceof ViewProfileScreenActivity) {

                ProfileHeaderView headerView = ((ViewProfileScreenActivity) getContext()).comparisonView;
                if (null != headerView) {
                    headerView.syncActiveSection();
                }

            } else if (getContext() instanceof MainActivity) {
                TabController screenController = ((MainActivity) context).screenController;
                switch (screenController.currentTab) {
                    case 4: {
                        screenController.dashboardScreen.showCurrentPeriod();
                        break;
                    }

                    case 5: {
                        screenController.timelineScreen.selectTab();
                        break;
                    }
                }

            }

            // Closing also re-selects the tab for the current rankingMode.
            dismiss();
        }
    }


    // Shows the selected range in the header label
    public final void updateRangeLabel() {
        // Both dates go through toCalendar millis. This runs once at the end of the constructor
        // and again after every accepted tap.
        String fmt = AppUtils.formatDateRange(startDate.toCalendar().getTimeInMillis(), endDate.toCalendar().getTimeInMillis());
        rangeLabel.setText(fmt);
    }

    // 每个月的日期选择布局
    public class DayGridView extends View {
        public Paint normalPaint, selectedPaint, outsidePaint, headerPaint, rangePaint;
        public CalendarDate month;
        /**
         * firstDayOffset is the cell of day 1. todayIndex is today's cell in the current month, or
         * -1 elsewhere.
         */
        public int daysInMonth, firstDayOffset, todayIndex;
        public int width, height, cellWidth, cellHeight;
        public float padding; public RectF rangeRect;

        public DayGridView(Context ctx, CalendarDate month) {
            super(ctx);
            this.month = month;
            normalPaint = new Paint(); normalPaint.setColor(0xff000000); normalPaint.setTextAlign(Paint.Align.CENTER); normalPaint.setTextSize(displayHelper.dp(13));
            selectedPaint = new Paint(); selectedPaint.setColor(0xffffffff); selectedPaint.setTextAlign(Paint.Align.CENTER); selectedPaint.setTextSize(displayHelper.dp(13));
            outsidePaint = new Paint(); outsidePaint.setColor(0xff9e9e9e); outsidePaint.setTextAlign(Paint.Align.CENTER); outsidePaint.setTextSize(displayHelper.dp(13));
            headerPaint = new Paint(); headerPaint.setColor(0xff717171); headerPaint.setTextAlign(Paint.Align.CENTER); headerPaint.setTextSize(displayHelper.dp(13));
            rangePaint = new Paint(); rangePaint.setColor(0xff32acfc); rangePaint.setAntiAlias(true); rangePaint.setStyle(Paint.Style.FILL);
            rangeRect = new RectF();

            Calendar calendar = month.toCalendar();
            daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            month.setDay(1);
            // Adding 7 skips the header row. If getWeekdayOffset returns 3, day 1 lands in cell
            // 10, which is row 1, column 3.
            firstDayOffset = AppUtils.getWeekdayOffset(month) + 7; // 留一行放置当月日历的横向标记

            CalendarDate now = new CalendarDate();
            if (this.month.year == now.year && this.month.month == now.month) {
                // In the current month, days after today are disabled
                todayIndex = (firstDayOffset + now.day - 1);
            } else {
                todayIndex = -1;
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            // draw headers
            for (int i = 0; i < 7; i++) {
                canvas.drawText(weekdayLabels[i], i*cellWidth + cellWidth/2, cellHeight/2, headerPaint);
            }

            // draw background range
            int sIdx, eIdx;
            // These branches clip the selection to this month. Both dates inside gives start to
            // end. Only the start inside runs to the last day. Only the end inside runs from day
            // 1. A month lying between the two dates is filled whole. Otherwise there is no band.
            if (startDate.isInMonth(month.year, month.month) && endDate.isInMonth(month.year, month.month)) {
                sIdx = firstDayOffset + startDate.day - 1;
                eIdx = firstDayOffset + endDate.day - 1;
            } else if (startDate.isInMonth(month.year, month.month)) {
                sIdx = firstDayOffset + startDate.day - 1;
                eIdx = firstDayOffset + daysInMonth - 1;
            } else if (endDate.isInMonth(month.year, month.month)) {
                sIdx = firstDayOffset;
                eIdx = firstDayOffset + endDate.day - 1;
            } else if (month.compareTo(startDate) >= 0 && month.compareTo(endDate) <= 0) {
                sIdx = firstDayOffset;
                eIdx = firstDayOffset + daysInMonth - 1;
            } else {
                sIdx = eIdx = -1;
            }

            // we have a range
            if (sIdx != -1 && eIdx != -1) {
                // The radius is half the band height, which gives pill-shaped ends. For sIdx 12
                // and eIdx 24, the bands are row 1 from column 5 to the edge, row 2 full width,
                // and row 3 from the left to column 3.
                float radius = (cellHeight - padding*2) / 2f;
                int sRow = sIdx/7; int eRow = eIdx/7;
                if (sRow == eRow) {
                    rangeRect.set((sIdx%7) * cellWidth, sRow * cellHeight + padding, ((eIdx%7)+1)*cellWidth, (sRow+1) * cellHeight - padding);
                    canvas.drawRoundRect(rangeRect, radius, radius, rangePaint);
                } else {
                    for (int row = sRow; row <= eRow; row++) {
                        if (row == sRow) {
                            rangeRect.set((sIdx%7)*cellWidth, row*cellHeight + padding, width, (row+1)*cellHeight - padding);
                            canvas.drawRoundRect(rangeRect, radius, radius, rangePaint);
                        } else if (row == eRow) {
                            rangeRect.set(0, row*cellHeight + padding, ((eIdx%7)+1)*cellWidth, (row+1)*cellHeight - padding);
                            canvas.drawRoundRect(rangeRect, radius, radius, rangePaint);
                        } else {
                            rangeRect.set(0, row*cellHeight + padding, width, (row+1)*cellHeight - padding);
                            canvas.drawRoundRect(rangeRect, radius, radius, rangePaint);
                        }
                    }
                }
            }

            // Draw days
            for (int d = 0; d < daysInMonth; d++) {
                int col = (firstDayOffset + d) % 7;
                float cx = col * cellWidth + cellWidth/2;
                int row = (firstDayOffset + d) / 7;
                float cy = row * cellHeight + cellHeight / 2;
                Paint p;
                // Days after today are grey whether or not they are selected. Days inside the band
                // are white on blue. When there is no band, sIdx is -1 and no cell matches.
                if (todayIndex != -1 && firstDayOffset + d > todayIndex) p = outsidePaint;
                else {
                    if (firstDayOffset + d >= sIdx && firstDayOffset + d <= eIdx) p = selectedPaint;
                    else p = normalPaint;
                }
                // All paints share a 13dp size, so normalPaint's descent centers any of them.
                canvas.drawText(String.valueOf(d + 1), cx, cy + normalPaint.descent(), p);
            }
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Integer division leaves any remainder pixels unused. For example, h = 280 gives
            // cellHeight 40 and padding 2, the gap above and below the range band.
            width = w; height = h; cellWidth=w/7; cellHeight=h/7; padding=cellHeight*0.05f; super.onSizeChanged(w,h,oldw,oldh);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true for every event keeps the gesture, so ACTION_UP arrives. Only the
            // lift is treated as a tap.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX(); int y = (int) event.getY();
                int col = x / cellWidth;
                int row = y / cellHeight;
                int idx = row * 7 + col;
                // Taps on the header row or on empty cells before day 1 or after the last day fall
                // outside this span and are ignored.
                if (idx >= firstDayOffset && idx < firstDayOffset + daysInMonth) {
                    // 选中日期不是今天之后的日期
                    if (todayIndex == -1 || idx <= todayIndex) {
                        // The first tap sets start and end to the same day. The second sets the
                        // end and swaps if it is earlier. For example, tapping the 20th then the
                        // 5th gives the 5th to the 20th.
                        if (selectingStart) {
                            // now selecting end
                            selectingStart = false;
                            startDate.year = month.year; startDate.setMonth(month.month); startDate.setDay(idx - firstDayOffset + 1);
                            endDate.copyFrom(startDate);
                        } else {
                            selectingStart = true;
                            endDate.year = month.year; endDate.setMonth(month.month); endDate.setDay(idx - firstDayOffset + 1);
                            if (startDate.compareTo(endDate) > 0) {
                                CalendarDate tmp = new CalendarDate(); tmp.copyFrom(startDate);
                                startDate.copyFrom(endDate);
                                endDate.copyFrom(tmp);
                            }
                        }

                        updateRangeLabel();

                        // refresh all pages to update selection visuals
                        for (int i = 0; i < pager.getChildCount(); i++) {
                            View v = pager.getChildAt(i); v.invalidate();
                        }
                    }
                }
            }
            return true;
        }
    }

    // PagerAdapter for months
    public class MonthPagerAdapter extends PagerAdapter {

        public Context context;
        public int monthCount;

        public MonthPagerAdapter(Context context, long startUtc, long endUtc) {
            this.context = context;

            CalendarDate start = new CalendarDate(startUtc), end = new CalendarDate(endUtc);
            monthCount = AppUtils.monthsBetween(start.year, start.month, end.year, end.month);
        }

        @Override
        public int getCount() { return monthCount; }
        @Override
        public boolean isViewFromObject(View view, Object o) { return view == o; }
        /**
         * Counts back from the current month, not from the adapter's start time. With monthCount
         * 5, position 2 is two months ago.
         */
        public CalendarDate monthAt(int position) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, -(monthCount - 1 - position));
            return new CalendarDate(c);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The grid itself is the key returned by instantiateItem, which matches the identity
            // check in isViewFromObject.
            container.removeView((DayGridView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DayGridView gv = new DayGridView(context, monthAt(position));
            gv.setTag(position);
            container.addView(gv);
            return gv;
        }
    }

    /**
     * dismiss uses the bar to re-select the mode's tab. It skips that step if no bar was set.
     */
    public void setTabBar(TabBar tabBar) {
        this.tabBar = tabBar;
    }
}
