/*
 * Puts steps, distance and activity segments in the fitness store, starts the app from the splash
 * screen, and reads the app's SQLite tables to check what it saved. The checks cover daily history
 * rows, today's hourly row, the walking and running times read when the day chart opens, and a
 * later segment picked up after switching tabs. The default time zone is replaced first, so every
 * date worked out afterwards in the test and the app uses it.
 */
package app.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.SplashScreenActivity;
import com.google.android.gms.fitness.FitnessStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.calendar.model.Track;
import app.imaging.util.MediaHelper;
import app.treadmill.db.DatabaseManager;
import app.util.AppUtils;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class FitDataTest {
    @Test
    public void fitHistoryHoursAndSegmentsFillTheStepData() {
        // Summer time on 1 September (where each year of the history read starts) and not today:
        // the day buckets start an hour before local midnight, and still land on their own days.
        TimeZone.setDefault(new SimpleTimeZone(0, "Test", Calendar.AUGUST, 31, 0, 0, Calendar.SEPTEMBER, 2, 0, 0));
        long today = AppUtils.getStartOfToday().getTimeInMillis();
        Calendar twoDaysAgo = AppUtils.getStartOfToday();
        twoDaysAgo.add(Calendar.DATE, -2);
        long now = System.currentTimeMillis();
        // Rounds down to the start of the hour, for example 10:47:30 to 10:00:00, so the seeded
        // data sits at the start of the current hour.
        long hourStart = now - now % 3600000;
        // 2,200 steps in the hour's first minute, the only steps seeded for today, so they are
        // also today's whole total.
        FitnessStore.addSteps(hourStart, hourStart + 60000, 2200);
        FitnessStore.addDistance(hourStart, hourStart + 60000, 1500f);
        // These segments last 60000 ms and 30000 ms, the walking and running times checked further
        // on.
        FitnessStore.addActivitySegment(hourStart, hourStart + 60000, 7);
        FitnessStore.addActivitySegment(hourStart + 60000, hourStart + 90000, 8);
        // 5,100 steps one hour into the day two days back, the only steps on that day.
        FitnessStore.addSteps(twoDaysAgo.getTimeInMillis() + 3600000, twoDaysAgo.getTimeInMillis() + 3660000, 5100);

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash screen starts the next activity, which the helper then launches.
        Activity main = AppHost.launch(AppHost.nextStarted(5000));
        // Daily history: one row a day in daily_steps.
        assertTrue(AppHost.waitFor(() -> query("SELECT steps FROM daily_steps WHERE user_id = 1 AND unix_date = " + today).equals("2200"), 10000));
        assertEquals("5100", query("SELECT steps FROM daily_steps WHERE user_id = 1 AND unix_date = " + twoDaysAgo.getTimeInMillis()));

        // The day chart reads today's hours into hourly_steps and the walking and running times.
        main.findViewById(R.id.action_activity).performClick();
        AppHost.tap(main, main.getString(R.string.tab_title_daily));
        // The hour is read in the same default zone as today's start.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertTrue(AppHost.waitFor(() -> query("SELECT steps FROM hourly_steps WHERE unix_date = " + today + " AND hour = " + hour).equals("2200"), 10000));
        Track day = MediaHelper.calendarSource.current;
        assertTrue(AppHost.waitFor(() -> day.activityTime != null, 10000));
        assertEquals(60000, day.activityTime.walkingMillis);
        assertEquals(30000, day.activityTime.runningMillis);

        // Treadmill walking comes in a bucket of its own and adds to the walking time.
        FitnessStore.addActivitySegment(hourStart + 90000, hourStart + 120000, 95);
        // Switching to the weekly tab and back makes the day chart read again.
        AppHost.tap(main, main.getString(R.string.tab_title_weekly));
        AppHost.tap(main, main.getString(R.string.tab_title_daily));
        // 60000 + 30000 = 90000.
        assertTrue(AppHost.waitFor(() -> day.activityTime.walkingMillis == 90000, 10000));
    }

    private static String query(String sql) {
        // acquire is paired with release in finally, so the manager's count stays balanced even if
        // the query throws.
        SQLiteDatabase db = DatabaseManager.getInstance().acquire().getReadableDatabase();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            // An empty string when no row exists lets waitFor keep polling instead of failing on
            // null.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            DatabaseManager.getInstance().release();
        }
    }
}
