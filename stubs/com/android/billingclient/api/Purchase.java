// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing; billing is not rebuilt
// and answers unpaid), with the members the app's copy of the library reads.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    /** The purchase's parsed JSON. */
    public final JSONObject c;

    public Purchase(String originalJson) throws JSONException {
        this.c = new JSONObject(originalJson);
    }

    /** The purchase token. */
    public String a() {
        return c.optString("token", c.optString("purchaseToken"));
    }

    /** PurchasesResult: a query's result code and purchases. */
    public static class a {
        public final List<Purchase> a;

        public a(d.b.a.a.g_2 billingResult, List<Purchase> purchases) {
            this.a = purchases;
        }
    }
}
