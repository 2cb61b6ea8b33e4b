// Stand-in for the billing library's buy-intent request (a Callable) under the obfuscated name the app uses: no purchase can be made, so the answer is BILLING_UNAVAILABLE (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class l implements Callable<Bundle> {
    public l(BillingClientImpl client, SkuDetails sku, String skuType) {
    }

    @Override
    public Bundle call() {
        return BillingClientImpl.unavailable();
    }
}
