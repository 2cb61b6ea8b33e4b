/*
 * Gives the user 4,321 steps today and a last-known location, then registers a second device
 * through the backend calls with the name Dan and 9,000 steps today. For the first two spinner
 * entries and the day, month and year periods, it checks that Dan is listed above the user. The
 * third entry must show only the user and the add-friends row. Last, it checks that back with the
 * calendar popup open keeps the leaderboards tab, index 5, current.
 */
package com.drabevik.treadmill.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.drabevik.treadmill.R;
import com.google.android.gms.fitness.FitnessStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.util.AppUtils;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class LeaderboardsTabTest {
    @Test
    public void leaderboardsShowRankings() throws Exception {
        long now = System.currentTimeMillis();
        FitnessStore.addSteps(Math.max(AppUtils.getStartOfToday().getTimeInMillis(), now - 3600000L), now, 4321);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2);
        fix.setLongitude(16.37);
        fix.setTime(now);
        // The other device later reports 48.21, 16.38, within 0.01 degrees of this fix in each
        // coordinate.
        Shadows.shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        JSONObject other = AppHost.call("device/registerDevice");
        String id = other.getString("dID");
        String at = other.getString("at");
        AppHost.call("device/updateDevice", "dID", id, "at", at, "cu", "Dan");
        // The history entry is dated today in yyyyMMdd form, so its 9,000 steps count in the day,
        // month and year periods alike.
        AppHost.call("steps/updateSteps", "dID", id, "at", at, "l", "48.21", "ln", "16.38",
                "hs", "[{\"sdk\":\"" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\",\"sk\":9000,\"mk\":6.5}]");
        MainActivity main = (MainActivity) AppHost.startMain();
        main.findViewById(R.id.action_leaderboards).performClick();
        // Top 25, then nearby (with its map), each for a day to a year: the other user first.
        for (int type = 0; type < 2; type++) {
            main.appBar.accountSpinner.setSelection(type);
            for (int period : new int[]{R.string.tab_title_this_day, R.string.tab_title_this_month, R.string.tab_title_this_year}) {
                AppHost.tap(main, main.getString(period));
                // The user's row reads 0.00mi because this test adds no distance.
                assertTrue(AppHost.waitFor(() -> ranks(main, "Dan", "9,000", "Outwalker robolectric", "4,321\n0.00mi"), 5000));
            }
        }
        // Checked after the loop, whose last spinner entry was 1.
        assertEquals(View.VISIBLE, main.screenController.timelineScreen.dataLoader.mapView.getVisibility());
        // Friends: the user alone, and the row that finds friends.
        main.appBar.accountSpinner.setSelection(2);
        assertTrue(AppHost.waitFor(() -> ranks(main, "Outwalker robolectric", main.getString(R.string.add_friends)), 5000));
        assertFalse(AppHost.texts(main).contains("Dan"));
        // Back with the calendar popup open only closes the popup.
        main.screenController.timelineScreen.calendarButton.performClick();
        main.onBackPressed();
        assertFalse(main.tabBar.showing);
        assertEquals(5, main.screenController.currentTab);
    }

    /** Whether the texts are shown in this order. */
    private static boolean ranks(MainActivity main, String... texts) {
        List<String> shown = AppHost.texts(main);
        // at holds the index in shown of the last match, and each search starts just past it. A
        // text already matched can't satisfy a later one, so repeated texts need repeated entries
        // in shown.
        int at = -1;
        for (String text : texts) {
            int next = shown.subList(at + 1, shown.size()).indexOf(text);
            if (next < 0) {
                return false;
            }
            // Turns the offset within the sublist into an index in shown: with at = 1 and next =
            // 1, the match sits at index 3.
            at += next + 1;
        }
        // Also true when no texts are given.
        return true;
    }
}
