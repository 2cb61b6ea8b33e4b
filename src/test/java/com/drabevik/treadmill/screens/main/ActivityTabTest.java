/*
 * Seeds today's steps, distance and two activity segments, plus an older 7,000-step hour, into the
 * fitness store, then opens the main screen's activity tab. It checks the step totals shown for
 * the day, month and year views, then adds live steps and checks the day's total, goal share and
 * the two segment durations.
 */
package com.drabevik.treadmill.screens.main;

import static org.junit.Assert.assertTrue;

import com.drabevik.treadmill.R;
import com.google.android.gms.fitness.FitnessStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import app.util.AppUtils;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class ActivityTabTest {
    @Test
    public void activityShowsEachPeriodsSteps() {
        long now = System.currentTimeMillis();
        // Starts the data at most 30 minutes back but never before midnight, so every seeded
        // interval stays within today: at 00:10 it starts at midnight, otherwise 30 minutes before
        // now.
        long today = Math.max(AppUtils.getStartOfToday().getTimeInMillis(), now - 1800000L);
        // Two thirds of the span goes to the first segment: for a 30-minute span that is 20
        // minutes, leaving 10 for the second.
        long walked = (now - today) * 2 / 3;
        FitnessStore.addSteps(today, now, 4321);
        FitnessStore.addDistance(today, now, 3000f);
        FitnessStore.addActivitySegment(today, today + walked, 7);
        FitnessStore.addActivitySegment(today + walked, now, 8);
        // 40 days back: never this week or month, this year unless the year has just begun.
        Calendar earlier = AppUtils.getStartOfToday();
        earlier.add(Calendar.DATE, -40);
        FitnessStore.addSteps(earlier.getTimeInMillis(), earlier.getTimeInMillis() + 3600000L, 7000);
        // Picks the yearly expectation: 4,321 + 7,000 = 11,321 when the older hour falls in this
        // year, otherwise only today's 4,321.
        boolean sameYear = earlier.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        MainActivity main = (MainActivity) AppHost.startMain();
        main.findViewById(R.id.action_activity).performClick();
        AppHost.idle(1000);
        List<String> texts = AppHost.texts(main);
        // 3,000 m is about 1.86 mi, shown to one decimal as 1.9mi; the full text list serves as
        // the failure message.
        assertTrue(texts.toString(), texts.contains("4,321\nsteps") && texts.contains("1.9mi\ndistance"));
        AppHost.tap(main, main.getString(R.string.tab_title_monthly));
        assertTrue(AppHost.texts(main).contains("4,321\nsteps"));
        AppHost.tap(main, main.getString(R.string.tab_title_yearly));
        assertTrue(AppHost.texts(main).contains(sameYear ? "11,321\nsteps" : "4,321\nsteps"));
        // The day: steps, share of the goal, and (after the next live steps) walking and running time.
        AppHost.tap(main, main.getString(R.string.tab_title_daily));
        // Nine more steps make 4,330, which is 43.3% of the 10,000 goal and is shown as 43%.
        FitnessStore.addSteps(now, now + 1000, 9);
        AppHost.idle(2000);
        texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("4,330\nsteps") && texts.contains("43%\nGoal 10,000"));
        // The two durations compared are those of the seeded segments: walked, and the rest of the
        // span.
        assertTrue(texts.toString(), texts.contains(AppUtils.formatDuration(walked)) && texts.contains(AppUtils.formatDuration(now - today - walked)));
    }
}
