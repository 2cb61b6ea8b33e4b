// Stand-in for the billing library's BillingClient under the obfuscated name the app uses (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

import com.android.billingclient.api.BillingClient;

public abstract class c extends BillingClient {
    /** startConnection. */
    public abstract void a(e_2 listener);
}
