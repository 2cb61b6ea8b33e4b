/*
 * Starts the app from the splash screen into MainActivity and waits until every ready state holds.
 * It then stops each activity in turn and checks the alarm manager. Stopping the splash screen
 * leaves no alarm, stopping MainActivity schedules one two hours ahead, and coming back cancels
 * it. Finally 9 live steps are added, and the step total must rise by exactly 9.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.drabevik.treadmill.screens.activities.SplashScreenActivity;
import com.drabevik.treadmill.screens.main.MainActivity;
import com.google.android.gms.fitness.FitnessStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class SyncAlarmSchedulerTest {
    @Test
    public void leavingTheAppArmsTheSyncAlarmAndComingBackCancelsIt() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppHost.nextStarted(5000)).setup();
        assertTrue(AppHost.waitFor(() -> MediaHelper.readyState.allStatesReady(), 10000));
        splash.pause().stop();
        // The splash screen going to the background alone must not arm the alarm.
        assertNull(alarms.getNextScheduledAlarm());

        main.pause().stop();
        long now = System.currentTimeMillis();
        // 2 × 60 × 60 × 1000 = 7,200,000 ms after now, with 5 s of slack for the time between the
        // stop and the clock read.
        assertEquals(now + 2 * 60 * 60 * 1000, alarms.getNextScheduledAlarm().getTriggerAtMs(), 5000);

        // restart, start and resume mirror the app coming back from the background.
        main.restart().start().resume();
        assertNull(alarms.getNextScheduledAlarm());
        // A live point after the return is counted once.
        AppHost.idle(1000);
        // The baseline is taken after a second of idling, so any sync started by the return has
        // settled first.
        int steps = MediaHelper.calendarSource.getSteps();
        FitnessStore.addSteps(now, now + 1000, 9);
        AppHost.idle(1000);
        // Exactly +9; a point counted twice would give +18.
        assertEquals(steps + 9, MediaHelper.calendarSource.getSteps());
    }
}
