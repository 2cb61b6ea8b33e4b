// Stand-in for the billing library's SKU list item under the readable name NavItemListener uses
// (Google Play Billing; billing is not rebuilt and answers unpaid).
package com.android.billingclient.api;

public final class Sku {
    final String id;

    public Sku(String id) {
        this.id = id;
    }
}
