/*
 * Checks that an owned product other than the no-ads one never triggers onPurchased, even after
 * the manager has finished connecting.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    /**
     * Number of onPurchased calls; it stays 0 if the other product is ignored.
     */
    private int purchased;
    /** Held here: the manager holds its listener only weakly. */
    private final PurchaseManager.PurchaseListener listener = new PurchaseManager.PurchaseListener() {
        public void onSkuDetails(SkuDetails details) {
        }

        public void onPurchased() {
            purchased++;
        }

        public void onPurchaseFailed() {
        }
    };

    @Test
    public void onlyTheNoAdsProductCountsAsBought() {
        BillingClientImpl.testOwnedProducts.add("com.drabevik.treadmill.other");
        PurchaseManager manager = new PurchaseManager(AppHost.app(), listener);
        // Waits up to 2000 ms for the connection attempt to end, so the count below is read after
        // any purchase could have been reported.
        assertTrue(AppHost.waitFor(() -> !manager.connecting, 2000));
        assertEquals(0, purchased);
    }
}
