// Stand-in for the billing library's buy-intent request replacing an old SKU (a Callable) under the obfuscated name the app uses: no purchase can be made, so the answer is BILLING_UNAVAILABLE (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class l0 implements Callable<Bundle> {
    public l0(BillingClientImpl client, BillingFlowParams params, SkuDetails sku) {
    }

    @Override
    public Bundle call() {
        return BillingClientImpl.unavailable();
    }
}
