/*
 * Seeds seven past days of history, each with more steps than the day before and 6,100 m of
 * distance. It then starts the app and checks which badges the fetched days unlock: Marathon but
 * not Ultramarathon, and the five-day streak but not the three-week one.
 */
package app.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drabevik.treadmill.screens.activities.SplashScreenActivity;
import com.google.android.gms.fitness.FitnessStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import app.imaging.util.MediaHelper;
import app.util.AppUtils;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class HistoryBadgesTest {
    /**
     * Ids as findAchievement takes them; the one-off badges use negative ids.
     */
    private static final int MARATHON = 13, ULTRAMARATHON = 14, FIVE_DAYS_BEATEN = -2, THREE_WEEKS_BEATEN = -3;

    @Test
    public void fetchedDaysUnlockTheDistanceAndOneOffBadges() {
        // Installed eight days ago; each of the next seven days beat the one before, 42.7 km in all.
        Calendar day = AppUtils.getStartOfToday();
        day.add(Calendar.DATE, -8);
        MediaHelper.session.setFirstLaunchDate(AppHost.app(), day.getTimeInMillis() + 3600000);
        for (int i = 1; i <= 7; i++) {
            day.add(Calendar.DATE, 1);
            // Steps run 1,000, 2,000, up to 7,000, so every day beats the previous one.
            FitnessStore.addSteps(day.getTimeInMillis() + 7200000, day.getTimeInMillis() + 7260000, 1000 * i);
            // 7 × 6,100 m = 42,700 m, just past a marathon's 42.195 km.
            FitnessStore.addDistance(day.getTimeInMillis() + 7200000, day.getTimeInMillis() + 7260000, 6100f);
        }

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AchievementManager achievements = MediaHelper.achievements;
        assertTrue(AppHost.waitFor(() -> MediaHelper.readyState.ready, 10000));
        assertTrue(achievements.findAchievement(MARATHON).unlocked);
        assertFalse(achievements.findAchievement(ULTRAMARATHON).unlocked);
        assertTrue(achievements.findAchievement(FIVE_DAYS_BEATEN).unlocked);
        assertFalse(achievements.findAchievement(THREE_WEEKS_BEATEN).unlocked);
    }
}
