/*
 * Seeds a first-launch date three days back and 3,500 steps two days back, then starts from the
 * splash screen. It expects the Coral badge to show its banner text, be unlocked, be recorded with
 * that day's date, and appear in the feed, while Snail stays locked. After that, 4,100 live steps
 * unlock Snail while the app runs. Two helpers read the achievement_records table and the shared
 * feed list.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.drabevik.treadmill.screens.activities.SplashScreenActivity;
import com.google.android.gms.fitness.FitnessStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import app.calendar.model.CalendarDate;
import app.imaging.util.MediaHelper;
import app.model.entry.Entry;
import app.model.entry.SpeedEntry;
import app.treadmill.db.DatabaseManager;
import app.util.AppUtils;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class AchievementTest {
    /**
     * Ids as taken by findAchievement and stored in the achievement_id column.
     */
    private static final int CORAL = 3, SNAIL = 4;

    @Test
    public void stepsReachingABadgeUnlockItWithBannerAndFeedEvent() {
        // Installed three days ago; two days ago the day's steps passed the 3,000 step badge.
        Calendar day = AppUtils.getStartOfToday();
        day.add(Calendar.DATE, -3);
        // One hour past midnight, three days ago.
        MediaHelper.session.setFirstLaunchDate(AppHost.app(), day.getTimeInMillis() + 3600000);
        day.add(Calendar.DATE, 1);
        // A one-minute interval two hours into the following day, which is two days ago.
        FitnessStore.addSteps(day.getTimeInMillis() + 7200000, day.getTimeInMillis() + 7260000, 3500);

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> AppHost.texts(splash).contains("Coral"), 10000));
        assertTrue(MediaHelper.achievements.findAchievement(CORAL).unlocked);
        assertFalse(MediaHelper.achievements.findAchievement(SNAIL).unlocked);
        // Both sides go through CalendarDate strings, so only the day has to match, not the time
        // of the record.
        assertEquals(new CalendarDate(day).toString(), new CalendarDate(recordDate(CORAL)).toString());
        assertTrue(feedHas(CORAL));

        // Live steps reaching the next badge while the app runs unlock it too.
        AppHost.launch(AppHost.nextStarted(5000));
        long now = System.currentTimeMillis();
        // Live steps over the last 30 s, enough for the next badge.
        FitnessStore.addSteps(now - 30000, now, 4100);
        assertTrue(AppHost.waitFor(() -> MediaHelper.achievements.findAchievement(SNAIL).unlocked, 10000));
        assertTrue(recordDate(SNAIL) > 0);
    }

    /**
     * Returns the date of the first achievement_records row for user 1 and the given id, or 0 when
     * there is none. The finally block pairs every acquire with a release, even if the query
     * throws.
     */
    private static long recordDate(int achievementId) {
        try (Cursor cursor = DatabaseManager.getInstance().acquire().getReadableDatabase().query("achievement_records",
                new String[]{"date"}, "user_id = 1 AND achievement_id = ?", new String[]{String.valueOf(achievementId)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    private static boolean feedHas(int achievementId) {
        // Iterates while holding MediaHelper.steps.lock, so code that changes the list under the
        // same lock cannot do so in the middle of the loop.
        synchronized (MediaHelper.steps.lock) {
            for (Entry entry : MediaHelper.steps.steps) {
                // A badge's feed entry is a SpeedEntry whose value equals the achievement id.
                if (entry instanceof SpeedEntry && ((SpeedEntry) entry).value == achievementId) {
                    return true;
                }
            }
        }
        return false;
    }
}
