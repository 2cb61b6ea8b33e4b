/*
 * Puts 4,321 steps into the last hour of today and starts the main screen. It checks that the home
 * header, the leaderboard row and today's feed card all show those steps, and that the home tab,
 * index 3, is current.
 */
package com.drabevik.treadmill.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabevik.treadmill.R;
import com.google.android.gms.fitness.FitnessStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.calendar.HomeScreenView;
import app.util.AppUtils;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class HomeTabTest {
    @Test
    public void homeShowsTodaysSteps() {
        long now = System.currentTimeMillis();
        FitnessStore.addSteps(Math.max(AppUtils.getStartOfToday().getTimeInMillis(), now - 3600000L), now, 4321);
        MainActivity main = (MainActivity) AppHost.startMain();
        HomeScreenView header = main.screenController.historyScreen.headerView;
        // Polls for up to 5 seconds until the header's planet view targets the seeded step count,
        // instead of reading it once at start.
        assertTrue(AppHost.waitFor(() -> header.planetView.toSpeed == 4321, 5000));
        // The leaderboard row: this week's steps, the user alone and first.
        assertTrue(AppHost.texts(main).contains("4,321 steps"));
        // The feed: today's title, then today's card with its steps and share of the 10,000 goal.
        main.screenController.historyScreen.recyclerView.scrollToPosition(2);
        // Waits after scrolling so the card at position 2 is bound before its texts are read.
        AppHost.idle(500);
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("4,321\n" + main.getString(R.string.daily_steps)));
        // 4,321 of 10,000 is 43.21%, shown as 43%.
        assertTrue(texts.toString(), texts.contains("43%\n" + main.getString(R.string.goal)));
        assertEquals(3, main.screenController.currentTab);
    }
}
