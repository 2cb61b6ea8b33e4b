/*
 * Shows step statistics by day, week, month, year or a custom period in a pager with summary
 * labels and a chart. Tab selections, page changes and onHide call the show methods, which set the
 * shared session rankingMode, set the pager adapter's data, move the pager and fill the steps,
 * goal and distance labels through updateSummary. Day mode shows the summary row and goal label;
 * the other modes hide them and show a chart whose data loadChart fetches on the sync handler's
 * executor. Week, month and year lists are cached in fields once built.
 */
package app.friends;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import app.calendar.TabBar;
import app.calendar.TileRowView;
import app.ui.pager.TabbedPager;
import app.feed.ModePagerAdapter;
import app.imaging.ImageMath;
import app.imaging.util.MediaHelper;
import app.sync.AchievementIdsLoadTask;
import app.sync.CalendarSource;
import app.sync.PrefStore;
import app.sync.ResultCallback;
import app.sync.StepSyncHandler;
import app.calendar.model.CalendarDate;
import app.calendar.model.Stats;
import app.calendar.model.Track;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class StatsPanel extends BasePanel {
    public TextView primaryText;
    public TextView distanceText;
    public TextView goalText;
    public TextView secondaryText;
    public TextView stepsText;
    public LinearLayout summaryLayout;
    public TabBar tabs;
    public ModePagerAdapter modeModel;
    /**
     * Start-of-week value weekItems was built with; showWeekMode rebuilds the list when the
     * session value differs.
     */
    public int lastFirstDay;
    /**
     * Week lists, like monthItems and yearItems, are built when null and reused on later switches
     * to their mode.
     */
    public ArrayList<Stats> weekItems;
    public ArrayList<Stats> monthItems;
    public TileRowView chartView;
    public TabbedPager viewPager;
    public ArrayList<Stats> yearItems;

    public StatsPanel(MainActivity activity, LinearLayout container) {

        super(activity, container);

    }

    /**
     * The span offset is the length of the formatted distance plus newline before it goes into
     * R.string.x_distance, so from that offset to the end of the final string the text is drawn at
     * 0.6 size in the fixed colour.
     */
    public static SpannableString buildDistanceLabel(Context ctx, float distance) {

        StringBuilder sb = new StringBuilder();
        sb.append(AppUtils.formatDistance(ctx, distance, true, 1, false)).append('\n');
        int artIndex = sb.length();

        String fullText = ctx.getString(R.string.x_distance, sb.toString());
        SpannableString result = new SpannableString(fullText);

        result.setSpan(new RelativeSizeSpan(0.6f), artIndex, fullText.length(), 0);
        result.setSpan(new ForegroundColorSpan(-9671572), artIndex, result.length(), 0);
        return result;

    }

    @Override
    public void scrollToTop() {
    }

    /**
     * For 45 and 10000 the text is "45%", a newline, the goal string, a space and 10000 formatted
     * by AppUtils; atLength is 4, so only "45%" keeps full size and default colour.
     */
    public final SpannableString buildGoalLabel(int percent, int goalTotal) {

        StringBuilder sb = new StringBuilder();
        sb.append(percent).append("%");
        sb.append('\n');

        int atLength = sb.length();

        String realGoalText = activity.getString(R.string.goal);
        sb.append(realGoalText).append(" ")
                .append(AppUtils.formatNumber(goalTotal));

        SpannableString result = new SpannableString(sb.toString());
        result.setSpan(new RelativeSizeSpan(0.6f), atLength, sb.length(), 0);
        result.setSpan(new ForegroundColorSpan(-9671572), atLength, result.length(), 0);

        return result;

    }

    public final SpannableString buildStepsLabel(int steps) {

        StringBuilder sb = new StringBuilder();
        sb.append(AppUtils.formatNumber(steps));
        // artLength is taken before the newline, so the newline and everything after the formatted
        // count in R.string.x_steps get the smaller size and the colour.
        int artLength = sb.length();
        sb.append('\n');

        String prefixedText = activity.getString(R.string.x_steps, sb.toString());
        SpannableString result = new SpannableString(prefixedText);

        result.setSpan(new RelativeSizeSpan(0.6f), artLength, prefixedText.length(), 0);
        result.setSpan(new ForegroundColorSpan(-9671572), artLength, result.length(), 0);

        return result;

    }

    /**
     * With an empty adapter getCount() - 1 is -1, so this reports true.
     */
    public final boolean isLastPage() {
        // With 5 pages, page 4 gives 4 >= 4, so true; pages 0 to 3 give false.
        return viewPager.getCurrentItem() >= modeModel.getCount() - 1;
    }

    /**
     * Hides the summary row and goal label and shows the chart, changing each view only when it is
     * in the opposite state.
     */
    public final void showChartView() {

        if (summaryLayout.getVisibility() == View.VISIBLE) {
            summaryLayout.setVisibility(View.GONE);
        }
        if (goalText.getVisibility() == View.VISIBLE) {
            goalText.setVisibility(View.GONE);
        }
        if (chartView.getVisibility() == View.GONE) {
            chartView.setVisibility(View.VISIBLE);
        }

    }

    public final void showDate(CalendarDate date) {

        Track info = MediaHelper.calendarSource.findTrack(date);

        // Moving the date's calendar forward one day and back one millisecond reads the interval
        // at the last instant before the next day; that value becomes the goal passed to
        // updateSummary.
        Calendar c = date.toCalendar();
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.add(Calendar.MILLISECOND, -1);

        int achievementIndex = MediaHelper.timeline.getIntervalAt(c.getTimeInMillis());

        if (info != null) {

            updateSummary(info.steps, info.distance, achievementIndex);

            Track.Range pendingTime = info.activityTime;
            // Without activity time, primaryText and secondaryText keep whatever they showed
            // before; the no-track branch leaves them unchanged too.
            if (pendingTime != null) {

                primaryText.setText(AppUtils.formatDuration(pendingTime.walkingMillis));
                secondaryText.setText(AppUtils.formatDuration(pendingTime.runningMillis));

            }

        } else {

            updateSummary(0, 0, achievementIndex);

        }

    }

    public final void showDayMode(int dateIndex) {

        // The pager data is replaced only on a change into day mode, with a null list; the page
        // move and labels below run every time.
        if (modeModel.mode != 1) {

            MediaHelper.session.rankingMode = 1;

            modeModel.setData(1, null);

        }

        if (dateIndex >= 0) {

            viewPager.setCurrentItem(dateIndex, false);

        } else {

            viewPager.scrollToLast();

        }


        // The date is derived from the pager position after the move, so the labels match the page
        // actually shown.
        CalendarDate cal = MediaHelper.calendarSource.getDate(1, viewPager.getCurrentItem(), 1L);
        showDate(cal);

        if (summaryLayout.getVisibility() == View.GONE) {
            summaryLayout.setVisibility(View.VISIBLE);
        }

        if (goalText.getVisibility() == View.GONE) {
            goalText.setVisibility(View.VISIBLE);
        }

        if (chartView.getVisibility() == View.VISIBLE) {
            chartView.setVisibility(View.GONE);
        }

    }

    public final void showEntry(int position) {

        Stats entry = modeModel.items.get(position);

        // Summed values are shown unless every value is zero; the -1 goal leaves goalText as it
        // was.
        if (!ImageMath.allZero(entry.values)) {

            updateSummary(entry.sumValues(), entry.sumWeights(), -1);

        } else {

            updateSummary(0, 0, -1);

        }

    }

    public final void loadChart(int position) {

        StepSyncHandler handler = MediaHelper.syncHandler;

        CalendarSource tintBitmap = MediaHelper.calendarSource;
        CalendarDate date = tintBitmap.getDate(
                MediaHelper.session.rankingMode, position, 1L);

        // The callback casts the task's result to int[] and hands it to the chart; the task gets
        // the date for the current rankingMode and page.
        StepSyncHandler.Request request = new StepSyncHandler.Request(new ResultCallback() {
            @Override
            public void onResult(Object value) {

                int[] result = (int[]) value;
                chartView.setData(result);
            }
        });

        handler.executor.submit(new AchievementIdsLoadTask(
                handler, date, MediaHelper.session.rankingMode, request));

    }

    @Override
    public void onHide() {

        // Rebuilds the view for the stored rankingMode and selects its tab; modes 5 to 7 share the
        // custom period tab 4, and any other value changes nothing.
        switch (MediaHelper.session.rankingMode) {
            case 1:

                showDayMode(-1);
                tabs.selectTabInstant(0, false);
                return;
            case 2:

                showWeekMode();
                tabs.selectTabInstant(1, false);
                return;
            case 3:

                showMonthMode(-1);
                tabs.selectTabInstant(2, false);
                return;
            case 4:

                showYearMode();
                tabs.selectTabInstant(3, false);
                return;
            case 5:
            case 6:
            case 7:

                showCurrentPeriod();
                tabs.selectTabInstant(4, false);
                return;
        }

    }

    public void showCurrentPeriod() {

        PrefStore stats = MediaHelper.session;
        long daysGoalTime = MediaHelper.session.resumeTime;
        long totalSteps = stats.pendingTime;

        // The mode comes from the day count between the session's pendingTime and resumeTime,
        // mapped by AppUtils.mapDayCountToRows; one Stats covering that same range is the only
        // page.
        int mode = AppUtils.mapDayCountToRows(
                AppUtils.daysBetween(totalSteps, daysGoalTime));

        // rankingMode must be set before setData, since page listeners read it.
        MediaHelper.session.rankingMode = mode;

        ArrayList<Stats> items = new ArrayList<>();

        CalendarSource source = MediaHelper.calendarSource;
        PrefStore stats2 = MediaHelper.session;

        Stats item = source.getRangeStats(
                stats2.pendingTime,
                stats2.resumeTime,
                1L);

        items.add(item);

        modeModel.setData(mode, items);

        showEntry(viewPager.getCurrentItem());
        showChartView();

    }

    public final void showMonthMode(int month) {

        // The month list and pager data are set up only when entering month mode; a later call in
        // month mode only moves the page.
        if (modeModel.mode != 3) {

            MediaHelper.session.rankingMode = 3;

            if (monthItems == null) {

                CalendarSource source = MediaHelper.calendarSource;

                ArrayList<Stats> items = new ArrayList<>();

                // With no tracks or a zero start time the empty list is cached too, and is not
                // rebuilt while monthItems holds it.
                if (source.tracks.size() > 0) {

                    source.refresh();
                    Calendar current = new GregorianCalendar();

                    // One Stats per calendar month, stepping a month at a time from the first
                    // track start up to monthBounds[1]; e.g. a first track on 10 March with the
                    // bound on 31 May gives pages for March, April and May.
                    long[] monthBounds = source.getBounds(new CalendarDate(), 3);
                    long maxLimit = monthBounds[1];

                    long firstTime = source.getStartMillis(1L);

                    if (firstTime != 0L) {

                        current.setTimeInMillis(firstTime);
                        // All getStats calls run while holding source.lock, so other code locking
                        // it waits until the list is complete.
                        synchronized (source.lock) {

                            while (current.getTimeInMillis() <= maxLimit) {

                                items.add(source.getStats(3, 1L,
                                        current.get(Calendar.YEAR),
                                        current.get(Calendar.MONTH),
                                        0));

                                current.add(Calendar.MONTH, 1);

                            }
                        }
                    }
                }

                monthItems = items;
            }

            modeModel.setData(3, monthItems);

        }

        // A negative month shows the last page; otherwise the value is used as the page index.
        if (month >= 0) {

            viewPager.setCurrentItem(month, false);

        } else {

            viewPager.scrollToLast();

        }


        showEntry(viewPager.getCurrentItem());

        showChartView();

    }

    public final void showWeekMode() {

        int startDayOfWeek2 = MediaHelper.session.startOfWeek;

        // A changed start of week also counts as a mode change, and weekItems is built again for
        // it.
        if (modeModel.mode != 2 ||
                startDayOfWeek2 != lastFirstDay) {

            MediaHelper.session.rankingMode = 2;

            if (weekItems == null || startDayOfWeek2 != lastFirstDay) {

                CalendarSource source = MediaHelper.calendarSource;

                ArrayList<Stats> items = new ArrayList<>();

                if (source.tracks.size() > 0) {

                    source.refresh();
                    Calendar current = new GregorianCalendar();
                    // Setting the first day of week makes WEEK_OF_YEAR follow the session's start
                    // of week, so each page matches the stored setting.
                    current.setFirstDayOfWeek(MediaHelper.session.startOfWeek);

                    long[] weekBounds = source.getBounds(new CalendarDate(), 2);
                    long maxLimit = weekBounds[1];

                    long firstTime = source.getStartMillis(1L);

                    if (firstTime != 0L) {

                        current.setTimeInMillis(firstTime);
                        synchronized (source.lock) {

                            while (current.getTimeInMillis() <= maxLimit) {

                                items.add(source.getStats(2, 1L,
                                        AppUtils.getWeekYear(current), 0,
                                        current.get(Calendar.WEEK_OF_YEAR)));

                                current.add(Calendar.WEEK_OF_YEAR, 1);

                            }
                        }
                    }
                }

                weekItems = items;
            }

            // Recorded after any rebuild, so the next call sees no change unless the setting moves
            // again.
            this.lastFirstDay = startDayOfWeek2;

            modeModel.setData(2, weekItems);

        }

        // Week mode always moves to the last page, whether or not the data changed.
        viewPager.scrollToLast();

        showEntry(viewPager.getCurrentItem());

        showChartView();

    }

    public final void showYearMode() {

        if (modeModel.mode != 4) {

            MediaHelper.session.rankingMode = 4;

            if (yearItems == null) {

                CalendarSource source = MediaHelper.calendarSource;

                ArrayList<Stats> items = new ArrayList<>();

                if (source.tracks.size() > 0) {

                    source.refresh();
                    Calendar current = Calendar.getInstance();

                    // dayTotals[1] is the upper limit here, as in the other modes; the loop adds
                    // one Stats per calendar year up to it.
                    long[] dayTotals = source.getBounds(new CalendarDate(), 4);
                    long minLimit = dayTotals[1];

                    long firstTime = source.getStartMillis(1L);

                    if (firstTime != 0L) {

                        current.setTimeInMillis(firstTime);
                        synchronized (source.lock) {

                            while (true) {

                                long value = current.getTimeInMillis();
                                if (value > minLimit) {
                                    break;
                                }

                                int year = current.get(Calendar.YEAR);
                                Stats t = source.getStats(4, 1L, year, 0, 0);
                                items.add(t);

                                current.add(Calendar.YEAR, 1);

                            }
                        }
                    }
                }

                yearItems = items;
            }

            modeModel.setData(4, yearItems);

        }

        viewPager.scrollToLast();

        showEntry(viewPager.getCurrentItem());
        showChartView();

    }

    public final void updateSummary(int stepsCount, float distance, int goalSteps) {

        // Steps label
        stepsText.setText(buildStepsLabel(stepsCount));

        // Goal % label
        if (goalSteps > 0) {

            // Computed in float and truncated toward zero: 7500 of 10000 gives 75 and 12000 of
            // 10000 gives 120, with no cap; a goal of 0 or less leaves goalText unchanged.
            int percentage = (int) (((float) stepsCount / goalSteps) * 100);
            goalText.setText(buildGoalLabel(percentage, goalSteps));

        }

        // Distance label
        distanceText.setText(buildDistanceLabel(activity, distance));

    }
}
