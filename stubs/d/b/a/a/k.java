// Stand-in for the billing library's SkuDetailsResponseListener under the obfuscated name the app uses (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface k {
    void a(g_2 billingResult, List<SkuDetails> skuDetailsList);
}
