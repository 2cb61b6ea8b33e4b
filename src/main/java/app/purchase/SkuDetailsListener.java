/*
 * Scans the returned product details for the product id the manager also checks. It stores the
 * first match on the manager and hands it to the weakly held listener. The billing result itself
 * is not checked, and nothing happens when no entry matches.
 */
package app.purchase;

import com.android.billingclient.api.SkuDetails;

import java.util.Iterator;
import java.util.List;

/**
 * Stores the details of the ad removal product and passes them on.
 */

public class SkuDetailsListener implements d.b.a.a.k {
    public final PurchaseManager manager;

    public SkuDetailsListener(PurchaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(d.b.a.a.g_2 billingResult, List<SkuDetails> skuDetailsList) {
        Iterator<SkuDetails> iterator = skuDetailsList.iterator();
        while (iterator.hasNext()) {
            SkuDetails skuDetails = iterator.next();
            if ("com.drabevik.treadmill.noads".equals(skuDetails.a())) {
                manager.skuDetails = skuDetails;
                PurchaseManager.PurchaseListener listener = manager.listenerRef.get();
                if (listener != null) {
                    listener.onSkuDetails(skuDetails);
                }
                // Stops at the first match, so any later entry with the same id is ignored.
                break;
            }
        }
    }
}
