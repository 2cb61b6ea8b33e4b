// Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing; billing is not
// rebuilt and answers unpaid), with the members the app's copy of the library reads.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    /** The original JSON. */
    public final String a;
    /** The parsed JSON. */
    public final JSONObject b;

    public SkuDetails(String originalJson) throws JSONException {
        this.a = originalJson;
        this.b = new JSONObject(originalJson);
    }

    /** The product id. */
    public String a() {
        return b.optString("productId");
    }

    public String getSku() {
        return b.optString("productId");
    }

    public String getType() {
        return b.optString("type");
    }

    /** The package name the product belongs to. */
    public String c() {
        return b.optString("skuPackageName");
    }
}
