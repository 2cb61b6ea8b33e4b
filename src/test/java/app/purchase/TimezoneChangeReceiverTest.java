/*
 * Starts the app normally under UTC, with 2,600 steps logged a minute earlier. It then moves the
 * default zone to GMT+05:00 and broadcasts a time-zone change. The test expects the resync toast,
 * a session offset of 5, the day's steps still at 2,600, and the offset saved under "dbgmt".
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.drabevik.treadmill.screens.activities.SplashScreenActivity;
import com.google.android.gms.fitness.FitnessStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class TimezoneChangeReceiverTest {
    @Test
    public void timezoneChangeResyncsTheDaysInTheNewZone() {
        // A fixed starting zone makes the later move to +5 hours a real shift.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        long now = System.currentTimeMillis();
        // One interval ending 30 s before now; after the resync it must still be counted exactly
        // once, giving 2,600 and not 5,200.
        FitnessStore.addSteps(now - 60000, now - 30000, 2600);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Launches the activity that the splash screen started.
        AppHost.launch(AppHost.nextStarted(5000));
        assertTrue(AppHost.waitFor(() -> MediaHelper.readyState.allStatesReady(), 10000));

        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        AppHost.idle(100);
        assertEquals("Timezone changed. Resyncing steps data...", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.debugTime == 5f, 20000));
        assertEquals(2600, MediaHelper.calendarSource.getSteps());
        // The 5 hours is read back as a float, compared with zero tolerance.
        assertEquals(5f, AppHost.app().getSharedPreferences("prefs", 0).getFloat("dbgmt", 0), 0);
    }
}
