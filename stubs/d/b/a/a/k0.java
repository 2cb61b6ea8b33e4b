// Stand-in for the billing library's buy-intent request with extra parameters (a Callable) under the obfuscated name the app uses: no purchase can be made, so the answer is BILLING_UNAVAILABLE (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class k0 implements Callable<Bundle> {
    public k0(BillingClientImpl client, int apiVersion, SkuDetails sku, String skuType, BillingFlowParams params, Bundle extras) {
    }

    @Override
    public Bundle call() {
        return BillingClientImpl.unavailable();
    }
}
