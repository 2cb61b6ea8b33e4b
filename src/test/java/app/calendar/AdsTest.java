package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.drabevik.treadmill.screens.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import d.f.b.c.h.a.pi2;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class AdsTest {
    @Test
    public void countedResumeAsksForInterstitialAndNoAdFills() {
        AppHost.app().getSharedPreferences("prefs", 0).edit().putInt("analytics_consent_launch_count", 4)
                .putBoolean("analytics_consent_requested", true).putInt("ina_app_resume_count", 6).commit();
        AppHost.launch(AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName()));
        Intent next = AppHost.nextStarted(5000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        AppHost.idle(1000);

        // The 7th counted resume: the native ad is asked for once the ads SDK is up, no interstitial.
        FriendsTimelineRow row = main.screenController.historyScreen.headerView.leaderboardView;
        assertTrue(row.adLoading);
        assertTrue(pi2.e().e);
        assertNull(row.interstitialAd);

        // The 8th: the interstitial is asked for; it never loads, so nothing is shown.
        controller.pause().resume();
        AppHost.idle(500);
        assertEquals(8, main.getSharedPreferences("prefs", 0).getInt("ina_app_resume_count", 0));
        assertNotNull(row.interstitialAd);
        assertFalse(row.interstitialAd.isLoaded());

        // No native ad ever fills: the row keeps no ad cell (alone: no left cell, "add friends" right).
        assertFalse(row.adShowing);
        assertNull(row.nativeAd);
        assertEquals(View.INVISIBLE, row.previousCell.getVisibility());
    }
}
