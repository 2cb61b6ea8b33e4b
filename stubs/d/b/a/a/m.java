// Stand-in for the billing library's purchases query (a Callable) under the obfuscated name the app uses (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.concurrent.Callable;

public class m implements Callable<Purchase.a> {
    private final d_2 client;

    public m(d_2 client, String skuType) {
        this.client = client;
    }

    @Override
    public Purchase.a call() {
        return new Purchase.a(t.k, client.ownedPurchases());
    }
}
