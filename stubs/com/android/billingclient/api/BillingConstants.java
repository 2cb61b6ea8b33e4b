// Stand-in for the billing library's ready-made BillingResults under the readable name
// NavItemListener uses (Google Play Billing; billing is not rebuilt and answers unpaid).
package com.android.billingclient.api;

public final class BillingConstants {
    public static final BillingResult NOT_READY = d.b.a.a.t.l;
    public static final BillingResult EMPTY_SKU_TYPE = d.b.a.a.t.f;

    private BillingConstants() {
    }
}
