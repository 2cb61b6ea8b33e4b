/*
 * Checks what happens when BillingClientImpl.testOwnedProducts lists the no-ads product. The main
 * activity must record the purchase both on itself and under "in_app_bought" in "prefs". The
 * leaderboard row must neither load nor hold an interstitial, and settings must drop the
 * remove-ads entry. The prefs are seeded before the activity starts so that this launch is one on
 * which an unpaid app would show ads.
 */
package app.purchase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClientImpl;
import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.calendar.FriendsTimelineRow;
import d.f.b.c.h.a.pi2;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class PaidRemoveAdsTest {
    @Test
    public void ownedProductHidesRowAndStopsAds() {
        // A launch on which an unpaid app would show the interstitial (the 8th counted resume).
        AppHost.app().getSharedPreferences("prefs", 0).edit().putInt("analytics_consent_launch_count", 4)
                .putBoolean("analytics_consent_requested", true).putInt("ina_app_resume_count", 7).commit();
        // Added before startMain so that anything start-up reads from BillingClientImpl already
        // sees the product as owned.
        BillingClientImpl.testOwnedProducts.add("com.drabevik.treadmill.noads");
        MainActivity main = (MainActivity) AppHost.startMain();
        assertTrue(main.inAppBought);
        // The purchase must be persisted as well as held on the activity, so a later launch can
        // see it too.
        assertTrue(main.getSharedPreferences("prefs", 0).getBoolean("in_app_bought", false));

        FriendsTimelineRow row = main.screenController.historyScreen.headerView.leaderboardView;
        assertFalse(row.adLoading);
        assertNull(row.interstitialAd);
        assertFalse(pi2.e().e || pi2.e().d_4);

        // Opening settings and idling 500 ms lets the list render before its texts are collected.
        main.findViewById(R.id.action_settings).performClick();
        AppHost.idle(500);
        List<String> texts = AppHost.texts(main);
        assertFalse(texts.contains(main.getString(R.string.remove_ads)));
        // The consent row then asks about analytics, not personalised ads.
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.settings_label_analytics)));
    }
}
