// Stand-in for the billing library's SKU details query (a Callable) under the readable name
// NavItemListener uses (Google Play Billing; billing is not rebuilt and answers unpaid): the store
// lists each product asked for, with no price.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SkuDetailsRequest implements Callable<Void> {
    private final BillingClientImpl client;
    private final String skuType;
    private final List<Sku> skus;
    private final d.b.a.a.k listener;

    public SkuDetailsRequest(BillingClientImpl client, String skuType, List<Sku> skus, d.b.a.a.k listener) {
        this.client = client;
        this.skuType = skuType;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() throws JSONException {
        final List<SkuDetails> details = new ArrayList<>();
        for (Sku sku : skus) {
            details.add(new SkuDetails(new JSONObject().put("productId", sku.id).put("type", skuType).toString()));
        }
        client.post(new Runnable() {
            @Override
            public void run() {
                listener.a(d.b.a.a.t.k, details);
            }
        });
        return null;
    }
}
