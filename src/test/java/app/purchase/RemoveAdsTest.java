package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class RemoveAdsTest {
    @Test
    public void purchaseAnsweredUnpaidKeepsAds() {
        // From the fourth launch on, with the consent asked, settings offers the purchase.
        AppHost.app().getSharedPreferences("prefs", 0).edit()
                .putInt("analytics_consent_launch_count", 4).putBoolean("analytics_consent_requested", true).commit();
        MainActivity main = (MainActivity) AppHost.startMain();
        main.findViewById(R.id.action_settings).performClick();
        // A tap before the product's details have come does nothing.
        AppHost.tap(main, main.getString(R.string.remove_ads));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        AppHost.idle(500);
        assertNotNull(main.helper.skuDetails);

        // The store answers that billing is unavailable: the purchase failed, nothing is bought.
        AppHost.tap(main, main.getString(R.string.remove_ads));
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.inapp_failed_title), Shadows.shadowOf(failed).getTitle());
        assertFalse(main.inAppBought);
        assertFalse(main.getSharedPreferences("prefs", 0).getBoolean("in_app_bought", false));
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.remove_ads)));
        // Ads stay: the leaderboard row has asked for its ad.
        assertTrue(main.screenController.historyScreen.headerView.leaderboardView.adLoading);
    }
}
