// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing; billing is not
// rebuilt and answers unpaid).
package com.android.billingclient.api;

public abstract class BillingClient {
}
