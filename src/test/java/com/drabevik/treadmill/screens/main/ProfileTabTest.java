/*
 * Seeds an hour of today and an hour three days back with steps and distance, then opens the
 * profile tab and checks the lifetime totals and badges shown. It then checks that back returns to
 * home and that back again finishes the main activity.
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

import app.util.AppUtils;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class ProfileTabTest {
    @Test
    public void profileShowsBadgesAndTotals() {
        long now = System.currentTimeMillis();
        // At most an hour before now and never before midnight, so the first block counts as
        // today's.
        long today = Math.max(AppUtils.getStartOfToday().getTimeInMillis(), now - 3600000L);
        FitnessStore.addSteps(today, now, 4321);
        FitnessStore.addDistance(today, now, 3200f);
        // 86,400,000 ms is a day, so this hour begins three days before today's block.
        FitnessStore.addSteps(today - 86400000L * 3, today - 86400000L * 3 + 3600000L, 12000);
        FitnessStore.addDistance(today - 86400000L * 3, today - 86400000L * 3 + 3600000L, 9000f);
        MainActivity main = (MainActivity) AppHost.startMain();
        main.findViewById(R.id.action_profile).performClick();
        // All the steps and distance, and today's 4,321 steps earning the 3,000 steps badge.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(main).contains("3,000 steps"), 5000));
        List<String> texts = AppHost.texts(main);
        // Steps are 4,321 + 12,000 = 16,321; distance is 3,200 + 9,000 = 12,200 m, about 7.58 mi,
        // shown as 7 mi.
        assertTrue(texts.toString(), texts.contains("16,321\nsteps") && texts.contains("7 mi\ndistance"));
        assertTrue(texts.toString(), texts.contains("Coral") && texts.contains("10,000"));
        // Index 6 is the profile tab; 3, reached after back, is home.
        assertEquals(6, main.screenController.currentTab);
        // Back from a tab shows home; back from home leaves.
        main.onBackPressed();
        assertEquals(3, main.screenController.currentTab);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
