/*
 * Draws a bar chart with one float per entry, plus an optional second series behind it, goal icons
 * on bars that reach their goal, a scale label at the top right and axis labels along the bottom
 * that depend on the mode. Callers supply data through setDataSet and, if needed,
 * setSecondaryDataSet. Each of these resets the scale and calls computeLayout, which onSizeChanged
 * also runs, so the geometry fields match the last size and data. A long press starts dragging;
 * onTouchEvent then moves selectedIndex with the finger, and onDraw shows a tooltip whose date
 * text comes from getDescriptionString. While dragging, the host screen's paging or touch
 * interception is switched off, and it is switched back on when the finger lifts.
 */
package app.calendar;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;

import app.calendar.model.CalendarDate;
import app.display.DisplayHelper;
import app.imaging.ImageMath;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.layout.LayoutHelper;
import app.util.AppUtils;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.WeeklyReportScreenActivity;
import com.drabevik.treadmill.screens.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BarChartView extends View {
    public final String noDataText;
    public Bitmap iconBitmap;
    public Bitmap goalBitmap;
    /**
     * Primary series. Once set, its length sets entryCount and the slot width. onDraw reads
     * secondaryValues and goalValues at the same indexes, so those arrays must be at least as
     * long.
     */
    public float[] values;
    public float[] secondaryValues;
    public int[] goalValues;

    public Paint barPaint;
    public Paint backgroundBarPaint;
    public Paint valuePaint;
    public Paint gridTextPaint;
    public Paint labelPaint;
    public Paint selectedBarPaint;
    public Paint emptyTextPaint;
    public Paint valueTextPaint;
    public Paint selectedGoalPaint;
    public Paint iconPaint;
    public Paint tooltipPaint;
    public Paint secondaryBarPaint;
    public Paint goalPaint;

    public Rect chartRect;
    public RectF barRect;
    public Rect valueTextBounds;
    public Rect labelTextBounds;
    public Rect iconRect;
    public RectF tooltipRect;
    public Path arrowPath;

    public int viewWidth;
    public int viewHeight;
    /**
     * Number of bar slots. It is 30 until setDataSet replaces it with the data length. It also
     * drives the axis-label loops and the thin base bars.
     */
    public int entryCount;
    /**
     * Top of the value scale, built by ImageMath.roundUpToMultiple from dataMax with 100. valueToY
     * divides by it.
     */
    public int scaleMax;
    public float baselineY;
    public float padding;
    public float labelY;
    public int barMargin;
    public int barWidth;
    public int dataMax;

    public int downX;
    public int downY;
    /**
     * Index of the highlighted bar, or -1 for none. A long press or a drag sets it; releasing the
     * finger and setDataSet clear it.
     */
    public int selectedIndex = -1;
    public float touchX;
    /**
     * Screen x range, from 70% to 80% across the chart, over which the scale label fades out while
     * dragging.
     */
    public int fadeStart, fadeEnd;
    public int barSlotWidth;
    public float innerPadding;
    public float tooltipWidth;
    public float barBaseHeight;
    public int chartMode;
    public float arrowWidth;
    public float arrowHeight;
    public int iconSize;
    public boolean is24Hour;
    public SimpleDateFormat hourLabelFormat;
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat hourFormat;
    public SimpleDateFormat hourNumberFormat;
    public boolean hasData;
    public Context hostContext;
    public int source;
    /**
     * True from a long press until the finger lifts or the gesture is cancelled. Touch moves only
     * change the selection while it is set.
     */
    public boolean dragging = false;
    public boolean backgroundBarsEnabled;
    /**
     * Vertical shift added to the weekday labels. setGridTextOffset stores it negated.
     */
    public float gridTextOffset = 0f;

    public BarChartView(Context context, int chartMode, int source) {
        super(context);
        hostContext = context;

        DisplayHelper displayHelper = AppNavigator.getInstance().imageCache;
        this.chartMode = chartMode;

        dragging = false;

        hasData = false;
        backgroundBarsEnabled = false;
        // Gap on each side of a bar inside its slot, so barWidth = barSlotWidth - 2 * barMargin.
        barMargin = displayHelper.scale(3);
        this.source = source;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_profile_steps);
        // Keeps the icon's proportions when it is scaled to a fixed width. A 30×40 source has a
        // ratio of 1.333, so a width of 45 px gives a height of 60 px; the int cast truncates.
        double aspectRatio = (double) bitmap.getHeight() / bitmap.getWidth();
        int scaledIconWidth = AppNavigator.getInstance().imageCache.scale(15);
        iconBitmap = Bitmap.createScaledBitmap(bitmap, scaledIconWidth, (int)(scaledIconWidth * aspectRatio), false);
        iconSize = displayHelper.scale(30);
        barPaint = new Paint();
        barPaint.setColor(0xff448aff);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setAntiAlias(true);

        selectedBarPaint = new Paint();
        selectedBarPaint.setColor(0xff0257cd);
        selectedBarPaint.setStyle(Paint.Style.FILL);
        selectedBarPaint.setAntiAlias(true);

        goalPaint = new Paint();
        goalPaint.setFilterBitmap(true);
        goalPaint.setDither(true);
        goalPaint.setColor(0xffff8400);
        goalPaint.setStyle(Paint.Style.FILL);
        goalPaint.setAntiAlias(true);

        selectedGoalPaint = new Paint();
        selectedGoalPaint.setColor(0xffe89814);
        selectedGoalPaint.setStyle(Paint.Style.FILL);
        selectedGoalPaint.setAntiAlias(true);

        backgroundBarPaint = new Paint();
        backgroundBarPaint.setColor(0xffefefef);
        backgroundBarPaint.setStyle(Paint.Style.FILL);
        backgroundBarPaint.setAntiAlias(true);

        secondaryBarPaint = new Paint();
        secondaryBarPaint.setColor(0xffefefef);
        secondaryBarPaint.setStyle(Paint.Style.FILL);
        secondaryBarPaint.setAntiAlias(true);

        valuePaint = new Paint();
        valuePaint.setTypeface(AppUtils.getRegularTypeface(context));
        valuePaint.setColor(0xff4d89dc);
        valuePaint.setTextSize(displayHelper.scale(33));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setAntiAlias(true);

        tooltipPaint = new Paint();
        tooltipPaint.setColor(0xffffffff);
        tooltipPaint.setStyle(Paint.Style.FILL);
        tooltipPaint.setAntiAlias(true);

        iconPaint = new Paint();
        iconPaint.setColorFilter(new PorterDuffColorFilter(0xff4d89dc, PorterDuff.Mode.SRC_ATOP));

        valuePaint.setAntiAlias(true);

        gridTextPaint = new Paint();
        gridTextPaint.setTypeface(AppUtils.getRegularTypeface(context));
        gridTextPaint.setColor(0xff404040);
        gridTextPaint.setTextSize(displayHelper.scale(11));
        gridTextPaint.setTextAlign(Paint.Align.CENTER);
        gridTextPaint.setStyle(Paint.Style.FILL);
        gridTextPaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setTypeface(AppUtils.getRegularTypeface(context));
        labelPaint.setColor(0xff404040);
        labelPaint.setTextSize(displayHelper.scale(11));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);

        emptyTextPaint = new Paint();
        emptyTextPaint.setColor(0xff404040);
        emptyTextPaint.setTextSize(displayHelper.scale(27));
        emptyTextPaint.setTextAlign(Paint.Align.CENTER);

        valueTextPaint = new Paint();
        valueTextPaint.setColor(0xff404040);
        valueTextPaint.setTextSize(displayHelper.scale(15));
        valueTextPaint.setTextAlign(Paint.Align.RIGHT);
        valueTextPaint.setStyle(Paint.Style.FILL);
        valueTextPaint.setAntiAlias(true);
        valueTextPaint.setFilterBitmap(true);

        chartRect = new Rect();
        barRect = new RectF();
        valueTextBounds = new Rect();
        labelTextBounds = new Rect();
        tooltipRect = new RectF();
        arrowPath = new Path();

        // Placeholder slot count, so the empty chart still draws base bars before any data
        // arrives.
        entryCount = 30;
        noDataText = getContext().getString(R.string.no_data);

        // The 24-hour setting picks the patterns below. "k" counts hours 1–24, so midnight at the
        // end of a day prints as 24 rather than 0.
        is24Hour = DateFormat.is24HourFormat(getContext());

        hourLabelFormat = new SimpleDateFormat(is24Hour ? "H:mm " : "h aa");
        timeFormat = new SimpleDateFormat("kk:mm");
        hourFormat = new SimpleDateFormat(is24Hour ? "H" : "h aa");
        hourNumberFormat = new SimpleDateFormat("k");

        // Long presses are on by default; setLongClickEnabled can detach the listener.
        setOnLongClickListener(longClickListener);
    }
    public OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Setting this here is what lets onTouchEvent move the selection; touch moves are
            // ignored until then.
            dragging = true;

            // source 1: main feed, source 2: weekly report
            if (source == 1) {
                ((MainActivity)hostContext).screenController.dashboardScreen.viewPager.setPagingEnabled(false);
            }

            if (source == 2) {
                ((WeeklyReportScreenActivity)hostContext).contentView.interceptEnabled = false;
            }

            // Picks the bar under the press point recorded at ACTION_DOWN. For example, chart left
            // 37, 30 px slots and downX 100 give index 2. A press left of the chart, or a zero
            // slot width, keeps the current selection.
            if (barSlotWidth > 0 && downX >= chartRect.left) {
                int selectedIndex = (downX - chartRect.left) / barSlotWidth;

                if (values != null && selectedIndex != BarChartView.this.selectedIndex && selectedIndex < values.length) {
                    BarChartView.this.selectedIndex = selectedIndex;
                }
            }

            // Redraws even when the index is unchanged, so the tooltip appears for the existing
            // selection.
            invalidate();
            return true;
        }
    };

    /**
     * Builds the tooltip label for selectedIndex according to chartMode. Any mode outside 1 to 7
     * returns an empty string.
     */
    private String getDescriptionString() {
        CalendarDate consecutiveCalculateDate = null;


        // Every mode except the hourly one needs the period's date. The view's tag must then hold
        // an Integer, which is passed with chartMode and 1L to calendarSource.getDate; otherwise
        // the cast fails.
        if (chartMode != 1) {
            int consecutiveUpdateInterval = (Integer) getTag();
            consecutiveCalculateDate = MediaHelper.calendarSource.getDate(chartMode, consecutiveUpdateInterval, 1L);
        }

        switch (chartMode) {
            case 1: // hours of today
                Date endDate = new Date();
                StringBuilder consecutiveNotificationBuilder = new StringBuilder();
                // Hourly range from the start of today. Index 13 gives start + 13 h to start + 14
                // h, printed as "1 PM - 2 PM" in 12-hour mode or "13 - 14" in 24-hour mode.
                endDate.setTime(AppUtils.getStartOfToday().getTimeInMillis() + (selectedIndex * AlarmManager.INTERVAL_HOUR));
                consecutiveNotificationBuilder.append(hourFormat.format(endDate)).append(" - ");
                endDate.setTime(AppUtils.getStartOfToday().getTimeInMillis() + ((selectedIndex + 1) * AlarmManager.INTERVAL_HOUR));
                // For the last hour in 24-hour mode the end is midnight of the next day, which "H"
                // would print as 0; "k" prints 24 instead.
                consecutiveNotificationBuilder.append((is24Hour && selectedIndex + 1 == 24 ? hourNumberFormat : hourFormat).format(endDate));
                return consecutiveNotificationBuilder.toString();
            case 2: // days of the week
                // Sunday = 1, Monday = 2
                Calendar weekSecondCalendar = Calendar.getInstance();
                // The week's first day follows the user's setting before the weekday is set, so
                // the chosen day lands in the same week as the period date.
                weekSecondCalendar.setFirstDayOfWeek(MediaHelper.session.startOfWeek);

                weekSecondCalendar.setTimeInMillis(consecutiveCalculateDate.toCalendar().getTimeInMillis());
                // The weekday comes from AppUtils.mapWeekdayToIndex applied to the bar index.
                weekSecondCalendar.set(Calendar.DAY_OF_WEEK, AppUtils.mapWeekdayToIndex(selectedIndex));

                CalendarDate weekEntryDate = new CalendarDate(weekSecondCalendar);
                return weekEntryDate.getMonthName() + " " + weekEntryDate.day;
            case 3: // days of the month
                // The day of the month is the index plus one, e.g. index 0 gives day 1.
                return consecutiveCalculateDate.getMonthName() + " " + (selectedIndex + 1);
            case 4: // months of the year
                // Changes the month on the date fetched above, using index plus one, then reads
                // the year from that same date.
                consecutiveCalculateDate.setMonth(selectedIndex + 1);
                return consecutiveCalculateDate.getMonthName() + " " + consecutiveCalculateDate.year;
            case 5: // days since the start date
                Calendar allWeeksSecondCalendar = Calendar.getInstance();
                allWeeksSecondCalendar.setTimeInMillis(MediaHelper.session.pendingTime);
                // Counts whole days from the session's pendingTime, so index 0 is the start day
                // itself.
                allWeeksSecondCalendar.add(Calendar.DAY_OF_YEAR, selectedIndex);
                CalendarDate allWeeksEntryDate = new CalendarDate(allWeeksSecondCalendar);
                return allWeeksEntryDate.getMonthName() + " " + allWeeksEntryDate.day;
            case 6: // months since the start date
                // get calendar of month from first day, then add month to it
                Calendar allMonthsFirstSecondCalendar = Calendar.getInstance();
                allMonthsFirstSecondCalendar.setTimeInMillis(MediaHelper.session.pendingTime);
                allMonthsFirstSecondCalendar.add(Calendar.MONTH, selectedIndex);
                return allMonthsFirstSecondCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + allMonthsFirstSecondCalendar.get(Calendar.YEAR);
            case 7: // years since the start date
                Calendar allYearCalendar = Calendar.getInstance();
                allYearCalendar.setTimeInMillis(MediaHelper.session.pendingTime);
                allYearCalendar.add(Calendar.YEAR, selectedIndex);
                return String.valueOf(allYearCalendar.get(Calendar.YEAR));
        }

        return "";
    }

    @Override
    public void onSizeChanged(int viewWidth, int viewHeight, int oldw, int oldh) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        // Layout depends on the new size, so it is rebuilt before the next draw.
        computeLayout(viewWidth, viewHeight);

        super.onSizeChanged(viewWidth, viewHeight, oldw, oldh);
    }

    /**
     * Derives all drawing geometry as fixed fractions of the given width and height, plus the
     * current data. It must run again after any size or data change.
     */
    public final void computeLayout(int width, int height) {

        // For a 1000×800 view: edges 37 px, top 158 px, bottom 96 px, so the chart spans x 37–963
        // and y 158–704.
        int edgePadding = (int) (0.037f * width);
        int topPadding = (int)(0.198f * height);
        int bottomPadding = (int)(0.12f * height);

        chartRect.set(edgePadding, topPadding, width - edgePadding, height - bottomPadding);

        baselineY = 0.955f * height;
        labelY = 0.137f * height;

        padding = 0.04f * height;
        innerPadding = 0.03f * width;

        valuePaint.setTextSize(0.08f * height);

        arrowWidth = 0.021f * width;
        arrowHeight = 0.021f * height;

        // Integer division leaves the remainder unused at the right: a 926 px chart with 30 values
        // gives 30 px slots. Without data the placeholder entryCount sets the slot count.
        barSlotWidth = (values != null) ? chartRect.width() / Math.max(1, values.length) : chartRect.width() / entryCount;
        // With 30 px slots and a 3 px margin a bar is 24 px wide. A margin of half the slot or
        // more leaves zero or negative width.
        barWidth = barSlotWidth - (barMargin * 2);

        barBaseHeight = 0.015f * height;

        // Fade range for the scale label. For a 926 px chart starting at 37 it runs from 685 to
        // 777.
        fadeEnd = (int)(chartRect.left + chartRect.width() * 0.8f);
        fadeStart = (int)(chartRect.left + chartRect.width() * 0.7f);

        // Sizes the value column for the widest expected number: the real maximum when data
        // exists, otherwise a four-digit placeholder.
        String maxValueString = (values != null) ? String.valueOf(dataMax) : "9999";
        valuePaint.getTextBounds(maxValueString, 0, maxValueString.length(), valueTextBounds);

        // Measure a wide sample label to size the tooltip
        Calendar calendar;
        StringBuilder stringBuilder;
        String bestStringSample;
        // Each case measures its sample in valuePaint into labelTextBounds. A mode with no case
        // keeps the previous measurement.
        switch (chartMode) {
            case 1:
                Date date = new Date();
                stringBuilder = new StringBuilder();
                date.setTime(AppUtils.getStartOfToday().getTimeInMillis() + 75600000L);
                stringBuilder.append(hourFormat.format(date));
                stringBuilder.append(" - ");
                date.setTime(AppUtils.getStartOfToday().getTimeInMillis() + 79200000L);
                stringBuilder.append(hourFormat.format(date));
                bestStringSample = stringBuilder.toString();
                valuePaint.getTextBounds(bestStringSample, 0, bestStringSample.length(), labelTextBounds);
                break;
            case 2:
            case 5:
            case 3:
                calendar = Calendar.getInstance();
                // The fixed day 23 gives a two-digit day number, matching the "month day" labels
                // that modes 2, 3 and 5 produce.
                calendar.set(2017, 4, 23);
                stringBuilder = new StringBuilder();
                stringBuilder.append(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
                stringBuilder.append(" ");
                stringBuilder.append(23);
                bestStringSample = stringBuilder.toString();
                valuePaint.getTextBounds(bestStringSample.toString(), 0, bestStringSample.length(), labelTextBounds);
                break;
            case 4:
            case 6:
                calendar = Calendar.getInstance();
                calendar.set(2017, 4, 1);
                stringBuilder = new StringBuilder();
                stringBuilder.append(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
                stringBuilder.append(" ");
                stringBuilder.append(2017);
                bestStringSample = stringBuilder.toString();
                valuePaint.getTextBounds(bestStringSample.toString(), 0, bestStringSample.length(), labelTextBounds);
                break;
            case 7:
                valuePaint.getTextBounds("2023", 0, 4, labelTextBounds);
                break;
        }


        // The tooltip width is the sum of its columns: a 1.75 × padding margin on each side, the
        // date label, the icon between two innerPadding gaps, and the value text. With padding 32,
        // innerPadding 30 and contents of 150, 45 and 80 px: 56 + 150 + 30 + 45 + 30 + 80 + 56 =
        // 447 px.
        tooltipWidth = (1.75f * padding) + labelTextBounds.width() + innerPadding + iconBitmap.getWidth() + innerPadding + valueTextBounds.width() + (1.75f * padding);
    }

    @Override
    public void onDraw(Canvas canvas) {
        String n;

        // With no data, only the centered no-data text, the base bars and the axis labels are
        // drawn.
        if (hasData) {
            String scaleMaxStr = " " + AppUtils.formatNumber(scaleMax);
            // valueTextPaint is right-aligned, so the text ends at chartRect.right and the icon
            // sits just left of the text's measured width.
            canvas.drawBitmap(iconBitmap, chartRect.right - iconBitmap.getWidth() - valueTextPaint.measureText(scaleMaxStr, 0, scaleMaxStr.length()), labelY - iconBitmap.getHeight(), valueTextPaint);
            canvas.drawText(scaleMaxStr, chartRect.right, labelY, valueTextPaint);

            // Draw chart
            for (int i = 0; i < values.length; i++) {
                // barRect is one shared object. Each layer below overwrites only its top, so
                // background, secondary and primary bars are drawn in that order over the same
                // slot.
                barRect.left = barMargin + chartRect.left + (i * barSlotWidth);
                barRect.right = barRect.left + barWidth;
                barRect.top = chartRect.top;
                barRect.bottom = chartRect.bottom;

                if (backgroundBarsEnabled) {
                    canvas.drawRoundRect(barRect, 15, 15, backgroundBarPaint);
                }

                // Secondary bars are drawn before the primary ones, so a taller primary bar covers
                // them.
                if (secondaryValues != null && secondaryValues[i] > 0) {
                    // valueToY can return a y above the chart, so bars are clamped to the chart
                    // top.
                    barRect.top = Math.max(chartRect.top, valueToY(secondaryValues[i]));
                    canvas.drawRoundRect(barRect, 15, 15, secondaryBarPaint);
                }

                if (values[i] > 0) {
                    // Without goal values the goal is 0, so when a goal bitmap is set, every
                    // positive bar counts as reaching it.
                    int goalPoint = (goalValues != null) ? goalValues[i] : 0;

                    barRect.top = Math.max(chartRect.top, valueToY(values[i]));

                    // Exactly one of these two branches runs. A missing goal bitmap or a value
                    // under the goal gives the normal color; otherwise the bar gets the goal color
                    // plus the icon.
                    if (values[i] < goalPoint || goalBitmap == null) {
                        canvas.drawRoundRect(barRect, 15, 15, i == selectedIndex ? selectedBarPaint : barPaint);
                    }
                    if (values[i] >= goalPoint && goalBitmap != null) {
                        canvas.drawRoundRect(barRect, 15, 15, i == selectedIndex ? selectedGoalPaint : goalPaint);

                        if (iconRect == null) {
                            iconRect = new Rect();
                        }

                        // The icon is an iconSize square centered horizontally on the bar and
                        // vertically on its top edge, so half of it sits above the bar.
                        float centerX = barRect.left + (barRect.right - barRect.left) / 2f;
                        int left = (int)(centerX - iconSize / 2f);
                        int top = (int)(barRect.top - iconSize / 2f);
                        int right = left + iconSize;
                        int bottom = top + iconSize;

                        iconRect.left = left;
                        iconRect.top = top;
                        iconRect.right = right;
                        iconRect.bottom = bottom;


                        canvas.drawBitmap(goalBitmap, null, iconRect, goalPaint);
                    }
                }
            }

            // Draw dragging
            if (dragging && selectedIndex >= 0) {
                float tooltipLeftTarget = 0;
                float tooltipRightTarget = 0;

                // Keep tooltip centered in graph as much as possible, don't allow it to go off screen
                if (touchX < tooltipWidth / 2) {
                    tooltipLeftTarget = 0;
                    tooltipRightTarget = tooltipWidth;
                } else if (viewWidth - touchX < tooltipWidth / 2) {
                    tooltipLeftTarget = viewWidth - tooltipWidth;
                    tooltipRightTarget = viewWidth;
                } else {
                    tooltipLeftTarget = touchX - tooltipWidth / 2;
                    tooltipRightTarget = touchX + tooltipWidth / 2;
                }

                // The height covers the value text height plus padding above and below the text
                // baseline labelY.
                tooltipRect.set(tooltipLeftTarget, labelY - valueTextBounds.height() - padding, tooltipRightTarget, labelY + padding);
                canvas.drawRoundRect(tooltipRect, tooltipRect.height() / 3, tooltipRect.height() / 3, tooltipPaint);

                // valuePaint is shared with the value text, so its color is switched for the date
                // label and restored right after.
                valuePaint.setColor(0xff8da6c4);
                // valuePaint centers text, so this x is the middle of the label column.
                canvas.drawText(getDescriptionString(), tooltipRect.left + padding * 1.75f + labelTextBounds.width() / 2, labelY, valuePaint);
                valuePaint.setColor(0xff4d89dc);

                canvas.drawBitmap(iconBitmap, tooltipRect.left + (padding * 1.75f) + labelTextBounds.width() + innerPadding, tooltipRect.top + (tooltipRect.height() - iconBitmap.getHeight()) / 2, iconPaint);

                // The value is truncated to a whole number before formatting, then centered in the
                // value column at the right edge.
                canvas.drawText(AppUtils.formatNumber((long)values[selectedIndex]), tooltipRect.right - 1.75F * padding - valueTextBounds.width() / 2, labelY, valuePaint);

                arrowPath.reset();
                // The arrow starts 5 px inside the box so its base overlaps the rounded edge. It
                // points down to arrowHeight below the box at the finger's x, which is not clamped
                // like the box.
                arrowPath.moveTo(touchX, tooltipRect.bottom - 5);
                arrowPath.lineTo(touchX - arrowWidth / 2, tooltipRect.bottom - 5);
                arrowPath.lineTo(touchX, tooltipRect.bottom + arrowHeight);
                arrowPath.lineTo(touchX + arrowWidth / 2, tooltipRect.bottom - 5);
                arrowPath.close();

                canvas.drawPath(arrowPath, tooltipPaint);
            }
        } else {
            canvas.drawText(noDataText, chartRect.centerX(), chartRect.centerY(), emptyTextPaint);
        }

        // Draw a thin base bar for every entry without a value
        for (int i = 0; i < entryCount; i++) {
            // This runs whether or not there is data, so an empty or all-zero chart shows a full
            // row of thin base bars. After setDataSet, entryCount equals values.length.
            if (values == null || values[i] == 0) {
                barRect.left = barMargin + chartRect.left + (i * barSlotWidth);
                barRect.right = barRect.left + barWidth;
                barRect.top = chartRect.bottom - barBaseHeight;
                barRect.bottom = chartRect.bottom;

                canvas.drawRoundRect(barRect, 15, 15, barPaint);
            }
        }


        switch (chartMode) {
            case 1:
                Date date = new Date();
                // Mode 1 labels hours 0, 6, 12, 18 and 24, each placed by its fraction of the
                // chart width.
                float incrementPerHour = chartRect.width() / 24F;
                for (int i = 0; i <= 24; i += 6) {
                    date.setTime(AppUtils.getStartOfToday().getTimeInMillis()  + (i * AlarmManager.INTERVAL_HOUR));
                    n = (is24Hour && i == 24 ? timeFormat : hourLabelFormat).format(date);
                    // Labels longer than 12 characters are shortened by LayoutHelper.ellipsize
                    // with a "..." suffix.
                    String label = (n.length() > 12) ? LayoutHelper.ellipsize(n, 0, 10, new StringBuilder(), "...") : n;
                    float hourIndicatorLeft = (i * incrementPerHour) + chartRect.left;
                    float hourTextWidth = labelPaint.measureText(label, 0, label.length());
                    // labelPaint is left-aligned. The label moves left by half its width to center
                    // it on the hour mark, then right by half of barRect's width, which still
                    // holds the last bar laid out.
                    float toDraw = hourIndicatorLeft - hourTextWidth / 2;
                    float hourIndicatorCenter = toDraw + (barRect.width() / 2);
                    if (i == 24) {
                        // if last label, keep inside view
                        hourIndicatorCenter = Math.min(hourIndicatorCenter, getWidth() - hourTextWidth - chartRect.left);
                    }
                    // No label may start left of the chart.
                    canvas.drawText(label, Math.max(chartRect.left, hourIndicatorCenter), baselineY, labelPaint);
                }
                break;
            case 5:
                // get calendar of the first day, then add a day for each entry
                Calendar allWeeksFirstSecondCalendar = Calendar.getInstance();
                allWeeksFirstSecondCalendar.setTimeInMillis(MediaHelper.session.pendingTime);

                for (int i = 0; i < entryCount; i++) {
                    // With 25 or more days only even indexes get a label, halving the count. The
                    // calendar still advances for every entry, so each label matches its bar.
                    if (entryCount >= 25) {
                        if (i % 2 == 0) {
                            // x is the slot center: chart left + slot width × (i + 0.5).
                            canvas.drawText(String.valueOf(allWeeksFirstSecondCalendar.get(Calendar.DAY_OF_MONTH)), chartRect.left + (barSlotWidth * (i + 0.5f)), baselineY, gridTextPaint);
                        }
                    } else {
                        canvas.drawText(String.valueOf(allWeeksFirstSecondCalendar.get(Calendar.DAY_OF_MONTH)), chartRect.left + (barSlotWidth * (i + 0.5f)), baselineY, gridTextPaint);
                    }
                    allWeeksFirstSecondCalendar.add(Calendar.DAY_OF_YEAR, 1);
                }
                break;
            case 3:
                for (int i = 0; i < entryCount; i++) {
                    // Odd indexes label days 2, 4, 6 and so on, since each label is the index plus
                    // one.
                    if (i % 2 != 0) {
                        canvas.drawText(String.valueOf(i + 1), chartRect.left + (barSlotWidth * (i + 0.5f)), baselineY, gridTextPaint);
                    }
                }
                break;
            case 2:
                // Sunday = 1, Monday = 2
                Calendar weekSecondCalendar = Calendar.getInstance();
                // Starts at the configured first weekday of the current week and steps one day per
                // slot.
                weekSecondCalendar.set(Calendar.DAY_OF_WEEK, MediaHelper.session.startOfWeek);

                for (int i = 0; i < entryCount; i++) {
                    // gridTextOffset is stored negated, so a positive value passed to
                    // setGridTextOffset lifts the labels.
                    float yAdjust = gridTextOffset;
                    canvas.drawText(weekSecondCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()), chartRect.left + (barSlotWidth * (i + 0.5f)), baselineY + yAdjust, gridTextPaint);
                    weekSecondCalendar.add(Calendar.DAY_OF_WEEK, 1);
                }
                break;
            case 4:
                Calendar thisYearSecondCalendar = Calendar.getInstance();
                // Starts at January of the current year and steps one month per slot.
                thisYearSecondCalendar.set(Calendar.MONTH, Calendar.JANUARY);

                for (int i = 0; i < entryCount; i++) {
                    canvas.drawText(thisYearSecondCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()), chartRect.left + (barSlotWidth * (i + 0.5f)), baselineY, gridTextPaint);
                    thisYearSecondCalendar.add(Calendar.MONTH, 1);
                }
                break;
            case 7:
                // get calendar of year from first day, then add year to it
                Calendar allYearsFirstSecondCalendar = Calendar.getInstance();
                allYearsFirstSecondCalendar.setTimeInMillis(MediaHelper.session.pendingTime);

                for (int i = 0; i < entryCount; i++) {
                    n = String.valueOf(allYearsFirstSecondCalendar.get(Calendar.YEAR));
                    canvas.drawText(n, chartRect.left + (barSlotWidth * (i + 0.5f)), baselineY, gridTextPaint);
                    allYearsFirstSecondCalendar.add(Calendar.YEAR, 1);
                }
                break;
            case 6:
                // get calendar of month from first day, then add month to it
                Calendar allMonthsFirstSecondCalendar = Calendar.getInstance();
                allMonthsFirstSecondCalendar.setTimeInMillis(MediaHelper.session.pendingTime);
                Locale currentLocale2 = Locale.getDefault();
                for (int i = 0; i < entryCount; i++) {
                    n = allMonthsFirstSecondCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, currentLocale2);
                    canvas.drawText(n, chartRect.left + (barSlotWidth * (i + 0.5f)), baselineY, gridTextPaint);
                    allMonthsFirstSecondCalendar.add(Calendar.MONTH, 1);
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Recorded for every event, so the tooltip and arrow in onDraw follow the finger.
        touchX = e.getX();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Remembered for the long-click listener, which picks the first bar from this
                // point. There is no break, so the down event also runs the move handling.
                downX = (int)e.getX();
                downY = (int)e.getY();
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (touchX >= chartRect.left && touchX <= chartRect.right) {
                        float localTouchX = touchX - chartRect.left;
                        // Truncation maps the finger to a slot: localTouchX 95 with 30 px slots
                        // gives index 3.
                        int selectedIndex = (int) (localTouchX / barSlotWidth);

                        if (selectedIndex != BarChartView.this.selectedIndex && values != null && selectedIndex < values.length) {
                            BarChartView.this.selectedIndex = selectedIndex;

                            // The scale label fades as the finger nears it: full opacity at
                            // fadeStart, none from fadeEnd on. With range 685–777, touchX 731
                            // gives 1 - 46/92 = 0.5 and alpha 127. Alpha is only recomputed when
                            // the index changes.
                            if (touchX >= fadeStart) {
                                float percentage = 1f - (touchX - fadeStart) / (fadeEnd - fadeStart);

                                valueTextPaint.setAlpha((int)(255 * Math.max(0, percentage)));
                            } else {
                                valueTextPaint.setAlpha(255);
                            }
                        }

                        // Redraws on every in-chart move, even without a new index, so the tooltip
                        // follows touchX.
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Release clears the selection and restores full opacity, then gives scrolling
                    // back to the host screen that the long press disabled.
                    selectedIndex = -1;
                    dragging = false;
                    valueTextPaint.setAlpha(255);
                    invalidate();

                    if (source == 1) {
                        ((MainActivity)hostContext).screenController.dashboardScreen.viewPager.setPagingEnabled(true);
                    }
                    if (source == 2) {
                        ((WeeklyReportScreenActivity)hostContext).contentView.interceptEnabled = true;
                    }
                }
                break;
        }

        // Passing the event on lets View detect long presses and clicks.
        return super.onTouchEvent(e);
    }

    /**
     * Maps a value to a bar top. With chart top 158, height 546, barBaseHeight 12 and scaleMax
     * 500, value 250 gives 158 - 12 + 273 = 419. Values at or near scaleMax land above
     * chartRect.top, which onDraw clamps.
     */
    public final float valueToY(float value) {
        return chartRect.top - barBaseHeight + (int)(chartRect.height() * (1f - value / scaleMax));
    }

    /**
     * Replaces the primary series and rebuilds the scale and layout. Values are stored before
     * computeLayout because the slot width and the value-column width read them. An all-zero set
     * still sets the bar count but draws the no-data text.
     */
    public void setDataSet(float[] dataSet) {
        this.values = dataSet;
        hasData = !ImageMath.allZero(dataSet);
        entryCount = dataSet.length;

        // The scale top comes from ImageMath.roundUpToMultiple of the truncated maximum with 100.
        float dataMax = ImageMath.maxOrDefault(dataSet);
        this.dataMax = (int)dataMax;
        scaleMax = ImageMath.roundUpToMultiple(this.dataMax, 100);

        computeLayout(viewWidth, viewHeight);

        // The old selection may not exist in the new data, so it is cleared.
        selectedIndex = -1;

        invalidate();
    }

    /**
     * Only ever raises dataMax and the scale, so it belongs after setDataSet, which rebuilds both
     * from the primary series alone. Its length is not used for layout, so it needs at least as
     * many entries as values.
     */
    public void setSecondaryDataSet(float[] dataSet) {
        this.secondaryValues = dataSet;

        float dataMax = ImageMath.maxOrDefault(dataSet);

        if (dataMax > this.dataMax) {
            this.dataMax = (int)dataMax;
            scaleMax = ImageMath.roundUpToMultiple(dataMax, 100);

            computeLayout(viewWidth, viewHeight);
        }

        invalidate();
    }

    public void setBarsColor(int color) {
        barPaint.setColor(color);
    }

    public void setSecondaryBarsColor(int color) {
        secondaryBarPaint.setColor(color);
    }

    public void setBackgroundBarsColor(int color) {
        backgroundBarPaint.setColor(color);
    }

    public void setTextColor(int color) {
        gridTextPaint.setColor(color);
    }

    /**
     * Takes effect at the next computeLayout, after a size change or setDataSet; barWidth keeps
     * its old value until then.
     */
    public void setBarMargin(int margin) {
        barMargin = margin;
    }

    public void setDrawBackgroundBarsEnabled(boolean enabled) {
        backgroundBarsEnabled = enabled;
    }

    /**
     * Needs a BitmapDrawable for the cast. Null turns off goal colors and icons.
     */
    public void setGoalDrawable(Drawable goalDrawable) {
        goalBitmap = goalDrawable == null ? null : ((BitmapDrawable)goalDrawable).getBitmap();
    }

    /**
     * Negated here so onDraw can add it to the baseline.
     */
    public void setGridTextOffset(float gridTextOffset) {
        this.gridTextOffset = gridTextOffset * -1F;
    }

    /**
     * Null detaches the listener, so no drag or tooltip can start.
     */
    public void setLongClickEnabled(boolean enabled) {
        setOnLongClickListener(enabled ? longClickListener : null);
    }
}
