// Stand-in for the billing library's SKU details timeout (a Runnable) under the readable name
// NavItemListener uses (Google Play Billing; billing is not rebuilt and answers unpaid).
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingTimeoutCallback implements Runnable {
    private final d.b.a.a.k listener;

    public BillingTimeoutCallback(d.b.a.a.k listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(d.b.a.a.t.m, new ArrayList<SkuDetails>());
    }
}
