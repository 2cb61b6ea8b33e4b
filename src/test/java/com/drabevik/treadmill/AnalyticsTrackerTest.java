/*
 * Starts the app with analytics consent already recorded as given, then checks that the navigator
 * reports analytics as enabled within the 2000 limit.
 */
package com.drabevik.treadmill;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.navigation.AppNavigator;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AnalyticsTrackerTest.Allowed.class)
public class AnalyticsTrackerTest {
    /** A start after the consent dialog was answered yes. */
    public static class Allowed extends AppHost.Started {
        @Override
        public void onCreate() {
            // Written before super.onCreate so the values are in place when startup reads them;
            // commit stores them synchronously.
            getSharedPreferences("prefs", MODE_PRIVATE).edit().putInt("analytics_consent_launch_count", 4)
                    .putBoolean("analytics_consent_requested", true).putBoolean("analytics_enabled_by_user", true).commit();
            super.onCreate();
        }
    }

    @Test
    public void allowedConsentStartsTheTracker() {
        assertTrue(AppHost.waitFor(() -> AppNavigator.getInstance().getAnalyticsEnabled(), 2000));
    }
}
