// Stand-in for the billing library's PurchasesUpdatedListener under the obfuscated name the app uses (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface j {
    void a(g_2 billingResult, List<Purchase> purchases);
}
