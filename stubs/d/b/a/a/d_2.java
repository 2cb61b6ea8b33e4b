// Stand-in for the billing library's BillingClientImpl under the obfuscated name the app uses (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

import android.content.Context;

import com.android.billingclient.api.BillingClientImpl;

public class d_2 extends BillingClientImpl {
    public d_2(String version, Context context, j listener) {
        super(context, listener);
    }
}
