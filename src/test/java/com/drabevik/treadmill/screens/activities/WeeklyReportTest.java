/*
 * Tests the weekly report opened from the history feed, with the app backdated about three weeks
 * by SinceThreeWeeks. It stores 22 days of steps and works out the two previous full weeks' totals
 * itself. It then checks the report's comparison, total and average texts, the share intent,
 * raising the goal, and the never-show option. openLatestWeek finds the first feed item of view
 * type 2 and opens its report, and tapAction clicks toolbar items by menu id.
 */
package com.drabevik.treadmill.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;
import com.google.android.gms.fitness.FitnessStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import app.imaging.util.MediaHelper;
import app.util.AppUtils;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = WeeklyReportTest.SinceThreeWeeks.class)
public class WeeklyReportTest {
    /** The app in use for a bit over three weeks. */
    public static class SinceThreeWeeks extends AppHost.SetUp {
        @Override
        public void onCreate() {
            // Written with commit before super.onCreate, so the timestamp 23 days back is already
            // stored when the base setup runs.
            getSharedPreferences("prefs", MODE_PRIVATE).edit().putLong("fld", System.currentTimeMillis() - 23 * 86400000L).commit();
            super.onCreate();
        }
    }

    static WeeklyReportScreenActivity openLatestWeek(MainActivity main) {
        RecyclerView feed = main.screenController.historyScreen.recyclerView;
        int week = 0;
        // Scans positions from 0 up to the first item of view type 2, which is taken as the latest
        // week's card.
        while (feed.getAdapter().getItemViewType(week) != 2) {
            week++;
        }
        // The holder at that position is only non-null once it has been scrolled into view and
        // laid out.
        feed.scrollToPosition(week);
        AppHost.idle(500);
        feed.findViewHolderForAdapterPosition(week).itemView.performClick();
        Intent report = AppHost.nextStarted(3000);
        assertEquals(WeeklyReportScreenActivity.class.getName(), report.getComponent().getClassName());
        return AppHost.launch(report);
    }

    static void tapAction(View view, int id) {
        // Like tapText, it walks the whole tree and clicks every action item with that menu id.
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tapAction(((ViewGroup) view).getChildAt(i), id);
            }
        }
    }

    @Test
    public void weeklyReportFromTheFeed() {
        // Day i before today walked i thousand steps.
        Calendar day = AppUtils.getStartOfToday();
        int[] weeks = new int[2];
        Calendar thisWeek = AppUtils.getStartOfToday();
        for (int i = 1; i <= 22; i++) {
            day.add(Calendar.DATE, -1);
            // Day i before today gets 1000 × i steps, logged between 01:00 and 02:00 of that day,
            // for 22 days in all.
            FitnessStore.addSteps(day.getTimeInMillis() + 3600000L, day.getTimeInMillis() + 7200000L, 1000 * i);
        }
        MainActivity main = (MainActivity) AppHost.startMain();
        AppHost.idle(2000);
        // The week before this one, and the one before that.
        thisWeek.setFirstDayOfWeek(MediaHelper.session.startOfWeek);
        thisWeek.set(Calendar.DAY_OF_WEEK, MediaHelper.session.startOfWeek);
        day = AppUtils.getStartOfToday();
        for (int i = 1; i <= 22; i++) {
            day.add(Calendar.DATE, -1);
            long ago = thisWeek.getTimeInMillis() - day.getTimeInMillis();
            // Days with ago above 0 and up to 7 days form last week (weeks[0]), and days up to 14
            // days form the one before (weeks[1]); this week's days are skipped. On a Wednesday,
            // with weeks starting Monday, days 3 to 9 give 42,000 and days 10 to 16 give 91,000.
            if (ago > 0 && ago <= 14 * 86400000L) {
                weeks[ago <= 7 * 86400000L ? 0 : 1] += 1000 * i;
            }
        }

        WeeklyReportScreenActivity report = openLatestWeek(main);
        List<String> texts = AppHost.texts(report);
        // Older days carry more steps, so weeks[1] always exceeds weeks[0]. In the Wednesday
        // example the report states 49,000 fewer, a total of 42,000 and an average of 42,000 / 7 =
        // 6,000.
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.report_walked_less, AppUtils.formatNumber(weeks[1] - weeks[0]))));
        assertTrue(texts.toString(), texts.contains(AppUtils.formatNumber(weeks[0]) + "\n" + main.getString(R.string.x_steps, "")));
        assertTrue(texts.toString(), texts.contains(AppUtils.formatNumber(weeks[0] / 7) + "\n" + main.getString(R.string.average_steps)));

        // Its share: the week's card image, sent to a chooser.
        tapAction(report.appBar, R.id.app_bar_share_weekly_report);
        Intent chooser = AppHost.nextStarted(3000);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.drabevik.treadmill.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // A new goal from the report: one step up, set.
        report.plusButton.performClick();
        assertEquals("10,500", report.goalValueView.getText().toString());
        AppHost.tap(report, main.getString(R.string.label_set_new_goal));
        assertTrue(report.isFinishing());
        assertEquals(10500, MediaHelper.timeline.defaultInterval);

        // "Never show reports" turns the weekly report setting off.
        report = openLatestWeek(main);
        // The reopened report starts from the goal set above, 10,500.
        assertEquals("10,500", report.goalValueView.getText().toString());
        AppHost.tap(report, main.getString(R.string.never_show_reports));
        assertTrue(report.isFinishing());
        // Never-show must leave trackingWasRequested false.
        assertFalse(MediaHelper.session.trackingWasRequested);
    }
}
